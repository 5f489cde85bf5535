/*
 * Exercises favourites through the UI and checks what SharedPrefUtil keeps under
 * essence_user_events. Favourites are added from an artist's detail screen or a schedule row, and
 * removal is confirmed in the Remove Favorite dialog. start() seeds that set and launches the main
 * screen; tab() and view() then work against the activity it returns. Other tests check the empty
 * My Schedule layout, the calendar rows added and removed with a favourite, row removal in
 * UserScheduleListAdapter and the e-mail intent built from the schedule.
 */
package com.alralor.appbuilder.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alralor.appbuilder.android.util.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ui.adapters.UserScheduleListAdapter;
import ui.fragments.UserScheduleFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.alralor.appbuilder.android.AppHost.idle;
import static org.robolectric.Shadows.shadowOf;

/** My Schedule: favourites added and removed from every screen, the list, e-mail, device calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MyScheduleTest {
    /**
     * Indices of the main screen's tabs.
     */
    private static final int MY_SCHEDULE_TAB = 1;
    private static final int ARTISTS_TAB = 2;

    private Activity mActivity;

    @Test
    public void itemDetailPlusIconAddsKeptAfterARestartAndYesRemoves() {
        start();
        tab(ARTISTS_TAB);
        ListView artists = (ListView) view(R.id.listView);
        // Opens the first artist's detail screen.
        artists.performItemClick(artists.getChildAt(0), 0, artists.getItemIdAtPosition(0));
        idle();
        assertTrue(AppHost.visibleText(mActivity.getWindow().getDecorView())
                .contains("Alice Monroe\nAbout\nSchedule\nThursday July 2\n7:00PM\nMAIN STAGE\nSaturday July 4\n"));
        // The first schedule row's icon adds the artist, whose id is 1.
        detailIcon();
        assertEquals("You've added Alice Monroe to My Schedule", ShadowToast.getTextOfLatestToast());
        assertEquals(set("1"), favourites());

        ((HostedApp) RuntimeEnvironment.getApplication()).relaunch();
        // After a relaunch, the favourite is read back from preferences.
        start();
        tab(MY_SCHEDULE_TAB);
        ExpandableListView list = (ExpandableListView) view(R.id.userScheduleList);
        // Expects one day group header followed by the favourite's row; any SPONSORED text is
        // removed before comparing.
        assertEquals("THU JUL 2\nAlice Monroe\n7:00PM\nMain Stage\n", AppHost.visibleText(list).replace("SPONSORED\n", ""));
        // Position 0 is the group header, so position 1 is the favourite's row.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        idle();
        detailIcon();
        // Answering no keeps the favourite, and answering yes afterwards removes it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(set("1"), favourites());
        detailIcon();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(set(), favourites());
    }

    @Test
    public void emptyScheduleAddEventsOpensAllDaysAndTheRowIconAddsToTheCalendar() {
        start();
        tab(MY_SCHEDULE_TAB);
        // With no favourites, the empty layout shows and the e-mail button is hidden.
        assertEquals(View.VISIBLE, view(R.id.emptyListLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.btnEmailToFriend).getVisibility());

        view(R.id.tvAddEvents).performClick();
        idle();
        // Add events opens the festival schedule with the all-dates filter checked.
        assertEquals(R.id.all_dates, ((RadioGroup) view(R.id.days_filter)).getCheckedRadioButtonId());
        ExpandableListView list = (ExpandableListView) view(R.id.festival_schedule_listview);
        // Row 1: the first event of the first day, Marketplace on 2 July at noon (US Central).
        list.getChildAt(1).findViewById(R.id.ivActionImage).performClick();
        assertEquals("You've added Marketplace to My Schedule", ShadowToast.getTextOfLatestToast());
        assertEquals(set("23"), favourites());
        // Adding also writes a calendar event whose end is 3,600,000 ms, one hour, after its
        // start.
        assertEquals(Arrays.asList("Marketplace 1783011600000 1783015200000"), calendarEvents());

        // Idles before the second tap so that the first add has finished.
        idle();
        list.getChildAt(1).findViewById(R.id.ivActionImage).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(set(), favourites());
        // A confirmed removal drops both the favourite and its calendar event.
        assertEquals(new ArrayList<String>(), calendarEvents());
    }

    @Test
    public void removingTheLastFavouriteFromMyScheduleShowsTheEmptyLayout() {
        start("3");
        tab(MY_SCHEDULE_TAB);
        ExpandableListView list = (ExpandableListView) view(R.id.userScheduleList);

        list.getChildAt(1).findViewById(R.id.ivActionImage).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(set(), favourites());
        // Removing the last favourite leaves no day groups.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, view(R.id.emptyListLayout).getVisibility());
        assertEquals(View.GONE, view(R.id.btnEmailToFriend).getVisibility());
    }

    @Test
    public void aConfirmedRemovalTakesTheRowOffTheList() {
        start("1", "3");
        tab(MY_SCHEDULE_TAB);
        // Builds a separate adapter and list over the fragment's data so that both groups can be
        // expanded and counted.
        UserScheduleListAdapter adapter = new UserScheduleListAdapter(mActivity,
                ((UserScheduleFragment) AppHost.screen((FragmentActivity) mActivity)).createData(), R.layout.row_with_thumb_and_action);
        ExpandableListView list = new ExpandableListView(mActivity);
        list.setAdapter(adapter);
        list.expandGroup(0);
        list.expandGroup(1);
        // With two groups expanded, 4 rows means one header and one favourite in each group.
        assertEquals(4, list.getCount());

        // A row built with no convertView; clicking its icon asks to remove that favourite.
        adapter.getChildView(0, 0, true, null, list).findViewById(R.id.ivActionImage).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);

        // Removing group 0's only child takes its header with it: 4 − 2 = 2 rows.
        assertEquals(2, list.getCount());
    }

    @Test
    public void emailToAFriendSendsTheScheduleInAChooser() {
        start("24", "11");
        tab(MY_SCHEDULE_TAB);

        view(R.id.btnEmailToFriend).performClick();

        // The mail is wrapped in a chooser intent, and the SEND intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(mActivity.getString(R.string.email_friend_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body text, a newline, then one 'name - date - time' line per favourite, each ending
        // in a newline.
        assertEquals(mActivity.getString(R.string.email_friend_body) + "\n"
                        + "Marketplace - 3-Jul-26 - 12:00PM\nJames Carter - 4-Jul-26 - 10:00AM\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The main screen of a later start, with the favourites that an earlier run stored. */
    private void start(String... favourites) {
        // Setting firstRun to false makes the splash open the main screen.
        SharedPrefUtil.getInstance().putValue("firstRun", false);
        if (favourites.length > 0) {
            // The splash drops favourites stored by another version of the app.
            SharedPrefUtil.getInstance().putValue("app_schedule_version", "1.1.5");
            // Stores the build version read from resources, alongside the schedule version.
            SharedPrefUtil.getInstance().putValue("prev_event_last_build_version",
                    RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.prev_event_last_build_version));
            // Favourites are stored as a set, so the order they are passed in is not kept.
            SharedPrefUtil.getInstance().putValue("essence_user_events", set(favourites));
        }
        // Committed before launching so that the splash reads these values.
        SharedPrefUtil.getInstance().commit();
        mActivity = AppHost.launch();
    }

    private void tab(int index) {
        AppHost.tab(mActivity, index);
    }

    private View view(int id) {
        return mActivity.findViewById(id);
    }

    /** The +/- icon of the item detail's first schedule row. */
    private void detailIcon() {
        ((ListView) view(R.id.scheduleList)).getChildAt(0).findViewById(R.id.ivActionImage).performClick();
    }

    private void answer(int button) {
        // Every removal must ask first: the latest alert must be titled Remove Favorite.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove Favorite", shadowOf(dialog).getTitle().toString());
        dialog.getButton(button).performClick();
        // Idles so that list and preference updates after the click have run.
        idle();
    }

    private static Set<String> set(String... ids) {
        return new HashSet<String>(Arrays.asList(ids));
    }

    private Set<String> favourites() {
        // Returns an empty set when nothing is stored.
        return SharedPrefUtil.getInstance().getValue("essence_user_events", set());
    }

    /** Each event in the device calendar: title, start and end. */
    private static List<String> calendarEvents() {
        List<String> events = new ArrayList<String>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND}, null, null, null);
        // One line per row: the title, then the start and end as epoch milliseconds.
        while (cursor.moveToNext()) {
            events.add(cursor.getString(0) + " " + cursor.getLong(1) + " " + cursor.getLong(2));
        }
        cursor.close();
        return events;
    }
}
