/*
 * Holds two pieces of state for the calendar helper: the id of the app's own local calendar, kept
 * in app-wide preferences through SharedPrefUtil, and a map from feed event id to calendar event
 * row id, kept in a private preferences file. The constructor looks up that calendar at once and
 * creates it if absent, so building this object queries and may write to the calendar provider.
 * Mapping edits use apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import com.alralor.appbuilder.android.util.SharedPrefUtil;

class EssenceCalendarPrefsHelper {

    Context context;

    public EssenceCalendarPrefsHelper(Context context) {
        this.context = context;
        createNewCalendarIfNotExistsAndSetId();
    }

    /**
     * The file is fetched by name on each call; Android returns the same SharedPreferences object
     * for a given name within the process.
     */
    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("essence_local_calendar", Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences().edit();
    }

    public void associateEventIdWithIdInCalendar(String eventId, long eventIdInCalendar) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putLong(eventId, eventIdInCalendar);
        editor.apply();
    }

    public void disassociateCalendarIdWithEventId(String eventId) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove(eventId);
        editor.apply();
    }

    public long getCalendarIdForEvent(String eventId) {
        // -1 means no mapping; the helper treats only values above 0 as an existing row on add.
        return getSharedPreferences().getLong(eventId, -1);
    }

    public long getCalendarId(){
        // -1L means the calendar id has not been stored yet.
        return SharedPrefUtil.getInstance().getValue("essence_calendar_id", -1L);
    }

    private void setCalendarId(long calendarId){
        SharedPrefUtil.getInstance().putValue("essence_calendar_id", calendarId);
    }

    private long createNewCalendarIfNotExistsAndSetId(){
        long newCalId = getEssenceCalendarIdIfExists();
        // Reusing a calendar that is already there keeps each construction of this class from
        // creating another one.
        if (newCalId != -1) {//If it was found, save it then
            setCalendarId(newCalId);
        }else {//If it wasn't found, create a new one
            ContentValues cv = new ContentValues();
            cv.put(CalendarContract.Calendars.ACCOUNT_NAME, "Essence Festival 2015");
            cv.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            cv.put(CalendarContract.Calendars.NAME, "ESSENCE_FESTIVAL_2015");
            cv.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "My Events");
            cv.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            cv.put(CalendarContract.Calendars.CALENDAR_COLOR, 6299489);
            cv.put(CalendarContract.Calendars.OWNER_ACCOUNT, "calendar-owner@mail.example");
            cv.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, "US/Central");
            cv.put(CalendarContract.Calendars.SYNC_EVENTS, 1);

            //Insert as a sync adapter for the local account
            Uri.Builder builder = CalendarContract.Calendars.CONTENT_URI.buildUpon();
            // The provider allows inserts into the calendars table only from a sync adapter, so
            // the URI names the local account and marks the caller as one.
            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "Essence Festival 2015");
            builder.appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
            builder.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true");
            Uri calUriResult = context.getContentResolver().insert(builder.build(), cv);
            // The insert URI ends with the new calendar's row id.
            newCalId = Long.parseLong(calUriResult.getLastPathSegment());
            setCalendarId(newCalId);
        }
        return newCalId;
    }

    private long getEssenceCalendarIdIfExists(){
        final String[] CAL_PROJECTION = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.OWNER_ACCOUNT
        };
        final ContentResolver cr = context.getContentResolver();
        final Uri uri = CalendarContract.Calendars.CONTENT_URI;
        // Every calendar is read with no filter; the match is done in the loop, and column indexes
        // 0 to 3 follow the order of CAL_PROJECTION.
        Cursor cur = cr.query(uri, CAL_PROJECTION, null, null, null);
        while (cur.moveToNext()) {
            // Column 3 is OWNER_ACCOUNT, compared with the same owner value written when the
            // calendar is created; the first match wins.
            if("calendar-owner@mail.example".equals(cur.getString(3))) {
                Log.d("EssenceCalPrefsHelper", "getEssenceCalendarIdIfExists(): Essence Calendar Found ==> " + cur.getString(1) + " with ID " + Long.parseLong(cur.getString(0)));
                long foundId = Long.parseLong(cur.getString(0));
                // The cursor is closed before the early return as well as after the loop.
                cur.close();
                return foundId;
            }
        }
        cur.close();
        Log.d("EssenceCalPrefsHelper", "getEssenceCalendarIdIfExists(): Essence calendar NOT found in calendars database.");
        return -1;
    }
}
