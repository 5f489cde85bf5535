package util;

import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.alralor.appbuilder.android.util.StringUtils;

import java.util.HashSet;

import model.MainContentFeed;

//This class provides static methods that handle users adding events to their MySchedule, including
//putting the event in the phone's official calendar, adding it to the SharedPrefs, and removing
//events, etc.
public final class UserScheduleUtil {

    public static void addEventToSchedule(MainContentFeed.Items event) {
        final SharedPrefUtil sharedPrefs= SharedPrefUtil.getInstance();
        // Edits a copy of the stored id set, then writes it back. Ids are kept as strings.
        final HashSet<String> userEvents = new HashSet<>(sharedPrefs.getValue(SharedPrefUtil.ESSENCE_USER_EVENTS, new HashSet<String>()));
        userEvents.add(StringUtils.toStr(event.getId()));
        sharedPrefs.putValue(SharedPrefUtil.ESSENCE_USER_EVENTS, userEvents);
        sharedPrefs.apply();
        // Runs after the prefs save, and its false result is ignored. An event whose date fails to
        // parse stays in the schedule but not in the calendar.
        EssenceCalendarHelper.getInstance().addEventToCalendarOrUpdate(event);
    }

    public static void removeEventFromSchedule(MainContentFeed.Items event) {
        final SharedPrefUtil sharedPrefs= SharedPrefUtil.getInstance();
        final HashSet<String> userEvents = new HashSet<>(sharedPrefs.getValue(SharedPrefUtil.ESSENCE_USER_EVENTS, new HashSet<String>()));
        userEvents.remove(StringUtils.toStr(event.getId()));
        sharedPrefs.putValue(SharedPrefUtil.ESSENCE_USER_EVENTS, userEvents);
        sharedPrefs.apply();
        // Needs EssenceCalendarHelper.init() to have run, or getInstance() throws.
        EssenceCalendarHelper.getInstance().removeEventFromCalendar(event);
    }
}
