/*
 * Tests how UserScheduleFragment groups favourites and how UserScheduleUtil writes events to the
 * device calendar. Both run against a small feed put into FeedModelCache before each test.
 * Favourite ids are stored through SharedPrefUtil under essence_user_events. Calendar effects are
 * read back with ContentResolver queries whose columns are joined into strings, so each assertion
 * checks ids, titles, times, time zone and calendar id together. EssenceCalendarHelper.init runs
 * before any event is added, because adding needs the app's calendar to exist.
 */
package com.alralor.appbuilder.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.util.LongSparseArray;

import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.model.ExpandableListGroup;
import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import model.MainContentFeed;
import ui.fragments.UserScheduleFragment;
import util.EssenceCalendarHelper;
import util.UserScheduleUtil;

import static org.junit.Assert.assertEquals;

/** The rules under My Schedule: favourites grouped by day, and the device calendar rows kept for them. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest {
    /**
     * Lenient JSON with single quotes and unquoted values. Ids 1 and 2 share a day at different
     * times. Id 4 is late on the day before. Id 5 has TBD for both date and time.
     */
    private static final String FEED = "{items:["
            + "{id:1,name:'Late Show',type:Artist,date:'3-Jul-26',time:'9:00PM',event_location_name:Stage,description:late},"
            + "{id:2,name:Breakfast,type:Event,date:'3-Jul-26',time:'10:00AM',event_location_name:Hall},"
            + "{id:3,name:Talk,type:Speaker,date:'4-Jul-26',time:'1:00PM',event_location_name:Hall,description:talk},"
            + "{id:4,name:'Night Before',type:Event,date:'2-Jul-26',time:'11:30PM',event_location_name:Hall},"
            + "{id:5,name:Someday,type:Event,date:TBD,time:TBD,event_location_name:Hall}]}";

    private MainContentFeed mFeed;

    @Before
    public void feed() {
        mFeed = new Gson().fromJson(FEED, MainContentFeed.class);
        // Called for its effect on the parsed feed before the cache hands the feed to the code
        // under test; the returned items are not used.
        mFeed.getItems(true);
        FeedModelCache.getInstance().setmMainContentFeed(mFeed);
    }

    @Test
    public void favouritesAreGroupedByDayInTimeOrderWithoutUnscheduledOrUnknownIds() {
        // Id 5 has no date and id 99 is not in the feed. Both must be left out, leaving three day
        // groups.
        SharedPrefUtil.getInstance().putValue("essence_user_events", new HashSet<String>(Arrays.asList("1", "2", "3", "4", "5", "99")));
        SharedPrefUtil.getInstance().commit();

        // Keys are 0-based group indexes in date order. Each title joins the group's first item's
        // date and time with an underscore. Within a day, children follow time order: the 10:00AM
        // item comes before the 9:00PM one.
        LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> groups = new UserScheduleFragment().createData();

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < groups.size(); i++) {
            text.append(groups.keyAt(i)).append(' ').append(groups.valueAt(i).groupTitle);
            for (MainContentFeed.Items item : groups.valueAt(i).children) {
                text.append(" | ").append(item.getName());
            }
            text.append('\n');
        }
        assertEquals("0 2-Jul-26_11:30PM | Night Before\n"
                + "1 3-Jul-26_10:00AM | Breakfast | Late Show\n"
                + "2 4-Jul-26_1:00PM | Talk\n", text.toString());
    }

    @Test
    public void oneLocalCalendarWhereEachAddInsertsOrUpdatesAOneHourEventAndRemoveDeletesIt() {
        // Each start looks for the app's calendar and creates it only when it is absent.
        EssenceCalendarHelper.init(RuntimeEnvironment.getApplication());
        // This second init must not create another calendar, which the single calendars row
        // asserted below confirms.
        EssenceCalendarHelper.init(RuntimeEnvironment.getApplication());
        MainContentFeed.Items late = mFeed.getEvent(1);
        MainContentFeed.Items talk = mFeed.getEvent(3);

        // Adding an item that is already in the calendar updates its row instead of inserting one,
        // so three adds leave two event rows. Each spans one hour, for example 1783134000000 -
        // 1783130400000 = 3600000 ms.
        UserScheduleUtil.addEventToSchedule(late);
        UserScheduleUtil.addEventToSchedule(talk);
        UserScheduleUtil.addEventToSchedule(late);
        // The only calendar is the app's local one with id 1, named My Events.
        assertEquals(Arrays.asList("1 My Events " + CalendarContract.ACCOUNT_TYPE_LOCAL), rows(CalendarContract.Calendars.CONTENT_URI,
                CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.ACCOUNT_TYPE));
        // US Central summer time is UTC-5: 3 July 2026 9 PM there is 1783130400000.
        assertEquals(Arrays.asList(
                "2 Late Show late 1783130400000 1783134000000 US/Central 1",
                "3 Talk talk 1783188000000 1783191600000 US/Central 1"), events());

        // The second remove finds nothing to delete and changes nothing.
        UserScheduleUtil.removeEventFromSchedule(late);
        UserScheduleUtil.removeEventFromSchedule(late);
        assertEquals(Arrays.asList("3 Talk talk 1783188000000 1783191600000 US/Central 1"), events());

        // Re-adding after a remove inserts a new row with the next id (4) rather than bringing
        // back id 2.
        UserScheduleUtil.addEventToSchedule(late);
        assertEquals(Arrays.asList(
                "3 Talk talk 1783188000000 1783191600000 US/Central 1",
                "4 Late Show late 1783130400000 1783134000000 US/Central 1"), events());
    }

    @Test
    public void aGermanPhoneWithAnotherCalendarFirstGetsTheEventAgainAfterItWasDeletedInTheCalendarApp() {
        // Another calendar is inserted before init, so the app's calendar becomes id 2, as the
        // CALENDAR_ID column below shows.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues phone = new ContentValues();
        phone.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Phone");
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, phone);
        Locale locale = Locale.getDefault();
        // With a German default locale, the start must still be the same epoch milliseconds as in
        // the test above, so date parsing does not depend on the locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            EssenceCalendarHelper.init(RuntimeEnvironment.getApplication());
            MainContentFeed.Items late = mFeed.getEvent(1);
            UserScheduleUtil.addEventToSchedule(late);
            assertEquals(Arrays.asList("3 Late Show late 1783130400000 1783134000000 US/Central 2"), events());

            // Every event row is deleted outside the app. The next add must insert a new row (id
            // 4) instead of updating one that is gone.
            resolver.delete(CalendarContract.Events.CONTENT_URI, null, null);
            UserScheduleUtil.addEventToSchedule(late);
            assertEquals(Arrays.asList("4 Late Show late 1783130400000 1783134000000 US/Central 2"), events());
        } finally {
            // Restored so later tests in the same JVM run with the original default locale.
            Locale.setDefault(locale);
        }
    }

    /**
     * Columns in the order of the expected strings: id, title, description, start, end, zone and
     * calendar id.
     */
    private List<String> events() {
        return rows(CalendarContract.Events.CONTENT_URI, CalendarContract.Events._ID, CalendarContract.Events.TITLE,
                CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND,
                CalendarContract.Events.EVENT_TIMEZONE, CalendarContract.Events.CALENDAR_ID);
    }

    /** The device calendar's rows at that uri, the columns joined by spaces. */
    private static List<String> rows(Uri uri, String... columns) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        List<String> rows = new ArrayList<String>();
        // Null selection and sort return every row at the uri in the provider's order. getString
        // renders numeric columns as text, which the expected strings rely on.
        Cursor cursor = resolver.query(uri, columns, null, null, null);
        while (cursor.moveToNext()) {
            // The first column starts the string, and each later column is appended after one
            // space.
            StringBuilder row = new StringBuilder(cursor.getString(0));
            for (int i = 1; i < columns.length; i++) {
                row.append(' ').append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }
}
