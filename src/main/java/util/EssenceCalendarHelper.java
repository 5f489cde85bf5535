/*
 * Puts feed events into the device's calendar and keeps them in step with it. init must run first:
 * it stores the application context and builds the prefs helper, which finds or creates the app's
 * own local calendar, and getInstance throws until then. The static fields are shared by the
 * single instance. addEventToCalendarOrUpdate turns the event's date and time into epoch
 * milliseconds, fills a one-hour calendar row and then either updates the row already mapped to
 * the event or inserts a new row and records the mapping; removeEventFromCalendar deletes the row
 * and drops the mapping.
 */
package util;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import model.MainContentFeed;

public class EssenceCalendarHelper {
    /**
     * Set only by init; stays null until init has run, which is why getInstance guards on
     * didInitialize.
     */
    private static EssenceCalendarPrefsHelper calendarPrefsHelper;
    private static Context context;
    private static boolean didInitialize = false;

    private EssenceCalendarHelper() {

    }

    /**
     * The holder class is loaded on the first successful getInstance call, and class
     * initialisation in the JVM creates INSTANCE exactly once even if several threads race.
     */
    private static class InstanceLoader {
        static EssenceCalendarHelper INSTANCE = new EssenceCalendarHelper();
    }

    public static EssenceCalendarHelper getInstance() {
        if (!EssenceCalendarHelper.didInitialize) {
            throw new RuntimeException("EssenceCalendarHelper.init() must be called before retrieving an instance");
        } else {
            return InstanceLoader.INSTANCE;
        }
    }

    /**
     * Each further call to init replaces the context and the prefs helper, and the new helper runs
     * the calendar lookup again.
     */
    public static void init(Application app){
        // The application context is kept rather than the caller's, so this static field holds no
        // activity in memory.
        context=app.getApplicationContext();
        calendarPrefsHelper = new EssenceCalendarPrefsHelper(context);
        EssenceCalendarHelper.didInitialize = true;
    }

    //Return event date in milliseconds
    public long getEventCstTimeInMillis(MainContentFeed.Items event) {
        // The event's date and time are joined with "_" and read with this pattern, e.g. a time of
        // "7:30PM" fills the "h:mma" part. Parsing uses US Central time and English month names
        // and AM/PM whatever the device zone and language are.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yy_h:mma", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("US/Central"));
        // -1 is the failure value that addEventToCalendarOrUpdate tests with eventTime < 0.
        long result = -1;

        try {
            // A null date or time becomes the text "null" in this string, so parsing fails and -1
            // is returned.
            final String groupHeader = event.getDate() + "_" + event.getTime();
            final Date keyDate = simpleDateFormat.parse(groupHeader);
            result = keyDate.getTime();
        } catch (ParseException e) {
            // The exception is only logged; the caller learns of the failure only through the -1
            // result.
            Log.d("EssenceCalendarHelper", "getEventTimeInMillis(): Error creating date for event", e);
        }
        return result;
    }

    //Return true on success, false on failure
    public boolean addEventToCalendarOrUpdate(MainContentFeed.Items event) {
        long eventTime = getEventCstTimeInMillis(event);
        long calendarId = calendarPrefsHelper.getCalendarId();
        if (eventTime < 0) {
            Log.e("EssenceCalendarHelper", "addEventToCalendarOrUpdate(): Could not add event to phone calendar due to invalid date and time");
            return false;
        }

        final ContentResolver cr = context.getContentResolver();
        final ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        values.put(CalendarContract.Events.DTSTART, eventTime);
        // 60*60*1000 is 3,600,000 ms, so every event ends exactly one hour after it starts; the
        // int product fits and is widened to long when added.
        values.put(CalendarContract.Events.DTEND, eventTime + (60*60*1000)); //Add one-hour to start time
        values.put(CalendarContract.Events.TITLE, event.getName());
        values.put(CalendarContract.Events.DESCRIPTION, event.getDescription());
        // The calendar provider needs a time zone on timed events, and this one matches the zone
        // used to parse the start time.
        values.put(CalendarContract.Events.EVENT_TIMEZONE, "US/Central");

        // -1 when the event has never been added; the key is the event id as a string.
        final long eventIdInCalendar = calendarPrefsHelper.getCalendarIdForEvent(String.valueOf(event.getId()));
        final Uri uri;

        // If that row is gone from the calendar, rows is 0: the mapping is dropped and the event
        // is inserted afresh.
        if (eventIdInCalendar > 0) { //If event already exists, update it
            uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventIdInCalendar);
            int rows = cr.update(uri, values, null, null);
            if (rows == 0) {
                calendarPrefsHelper.disassociateCalendarIdWithEventId(String.valueOf(event.getId()));
                // Recursing once is enough: the mapping is now gone, so the second call takes the
                // insert branch.
                return addEventToCalendarOrUpdate(event);
            }
            // The id is read back from the URI built above, so it equals eventIdInCalendar.
            final long updatedEventIdInCalendar = Long.parseLong(uri.getLastPathSegment());
            Log.d("EssenceCalendarHelper", "Event " + event.getId() + " (In calendar event ID: " + updatedEventIdInCalendar + ") updated in calendar + " + calendarId + " (" + rows + " rows).");
        } else {
            uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            final long insertedEventIdInCalendar = Long.parseLong(uri.getLastPathSegment());
            Log.d("EssenceCalendarHelper", "Event " + event.getId() + " (In calendar event ID: " + insertedEventIdInCalendar + ") added to calendar + " + calendarId + ".");
            // Recording the new row id makes later calls update this row instead of inserting a
            // duplicate.
            calendarPrefsHelper.associateEventIdWithIdInCalendar(String.valueOf(event.getId()), insertedEventIdInCalendar);
        }
        return true;
    }

    public void removeEventFromCalendar(MainContentFeed.Items event) {
        long eventIdInCalendar = calendarPrefsHelper.getCalendarIdForEvent(String.valueOf(event.getId()));

        // An unmapped event reads as -1 and goes to the else branch.
        if (eventIdInCalendar >= 0) {
            final ContentResolver cr = context.getContentResolver();
            Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventIdInCalendar);
            int rows = cr.delete(deleteUri, null, null);
            if (rows > 0) {
                Log.i("EssenceCalendarHelper", "Deleted " + rows + " rows from calendar events with ID " + eventIdInCalendar + ".");
            } else {
                Log.e("EssenceCalendarHelper", "Error: Unable to delete rows from calendar events with ID " + eventIdInCalendar + ".");
            }
            // The mapping is dropped even when no row was deleted, so a row already removed
            // elsewhere does not block a later add.
            calendarPrefsHelper.disassociateCalendarIdWithEventId(String.valueOf(event.getId()));
        } else {
            Log.e("EssenceCalendarHelper", "Error: Tried to remove event with ID " + event.getId() + " that does not exist in calendar");
        }
    }

}
