/*
 * Checks how the feed models and schedule screens filter, order and group items, using small feeds
 * built from JSON text. item() formats one item object, feed() wraps them into a MainContentFeed
 * through Gson, and ids() and groups() flatten the results into values that assertEquals can
 * compare. Model rules are tested by calling MainContentFeed and MapsFeed directly. Screen tests
 * first open the main screen through mApp, then place the feed in the FeedModelCache singleton
 * before navigating, so the screens are built from it. Tests that change the default Locale
 * restore it in a finally block, because that default is shared by the whole process.
 */
package com.alralor.appbuilder.android;

import android.support.v4.util.LongSparseArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.model.ExpandableListGroup;
import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import model.MainContentFeed;
import model.MapsFeed;
import ui.adapters.ItemScheduleAdapter;
import ui.adapters.ScheduleAdapter;
import ui.adapters.UserScheduleListAdapter;
import ui.fragments.ItemDetailFragment;
import ui.fragments.ItemListFragment;

import static org.junit.Assert.assertEquals;

/** The rules the browsing jobs rest on: which items the lists hold, their order and grouping, and the location links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ScheduleRulesTest {
    private final BrowseTest mApp = new BrowseTest();

    @Test
    public void artistsAndSpeakersAreListedOnceUnlessHiddenInSortOrderText() {
        MainContentFeed feed = feed(
                item(1, "Zed", "Artist", "2-Jul-26", "7:00PM", "Main Stage", ",\"sort_order_1\":\"10\""),
                item(2, "Amy", "Artist", "TBD", "TBD", "", ",\"sort_order_1\":\"2\""),
                item(3, "ZED", "artist", "3-Jul-26", "7:00PM", "Main Stage", ",\"sort_order_1\":\"01\""),
                item(4, "Hal", "Artist", "3-Jul-26", "7:00PM", "Main Stage", ",\"sort_order_1\":\"00\",\"hide\":true"),
                item(5, "Sue", "Speaker", "3-Jul-26", "7:00PM", "Main Stage", ",\"sort_order_1\":\"1\""));

        assertEquals("Sue", feed.getSpeaker(5).getName());
        // Item 3 matches item 1 apart from case and is dropped, with item 1 kept; hidden item 4 is
        // dropped too. Zed still comes before Amy, so the list is not in name order.
        assertEquals(Arrays.asList(1, 2), ids(feed.getAllArtists()));
        assertEquals(Arrays.asList(5), ids(feed.getAllSpeakers()));
        // getItems(true) keeps the repeated name and the hidden item. Only item 2 is missing, the
        // one item with TBD date and time and no location.
        assertEquals(Arrays.asList(1, 3, 4, 5), ids(Arrays.asList(feed.getItems(true))));
    }

    @Test
    public void anItemsScheduleHoldsItsVisibleSlotsInTimeOrder() {
        String[] items = {
                item(1, "Cora", "Artist", "3-Jul-26", "7:00PM", "Main Stage", ""),
                item(2, "Cora", "Artist", "3-Jul-26", "10:00AM", "Main Stage", ""),
                item(3, "Cora", "Artist", "2-Jul-26", "12:30PM", "Main Stage", ""),
                item(4, "Cora", "Artist", "4-Jul-26", "1:00PM", "Main Stage", ",\"hide\":true"),
                item(5, "Cora", "Speaker", "3-Jul-26", "9:00AM", "Main Stage", "")};
        MainContentFeed feed = feed(items);

        // Item 4 is hidden and item 5 is a Speaker, so neither counts as a slot. The rest sort by
        // day and then by clock time, so on the shared day 10:00AM (item 2) comes before 7:00PM
        // (item 1).
        assertEquals(Arrays.asList(3, 2, 1), ids(feed.getItemSchedule(feed.getAllArtists().get(0))));
        // On a German phone too, from a feed that a refresh has just put in place.
        Locale locale = Locale.getDefault();
        // The month names in the feed are English, so the same schedule must still come out under
        // a German default.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(Arrays.asList(3, 2, 1), ids(feed(items).getItemSchedule(feed.getArtist(1))));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void hiddenLocationsAreLeftOutOfTheSortedLocations() {
        // With Dome hidden, Arena and Pier remain, and Pier at index 1 shows they are sorted by
        // name.
        MapsFeed maps = new Gson().fromJson("{items:[{name:Pier},{name:Dome,hide:true},{name:Arena}]}", MapsFeed.class);
        MapsFeed.Items[] sorted = maps.getSortedItems();
        assertEquals(2, sorted.length);
        assertEquals("Pier", sorted[1].getName());
    }

    @Test
    public void festivalScheduleGroupsByStartInTimeOrderAndKeepsTheTypeFilterAcrossDays() {
        mApp.openMainScreen();
        // Items 1 and 2 start at the same hour, written 7:00PM and 07:00PM, and are expected in
        // one group, so grouping compares times rather than text. Hidden item 5 appears in no
        // group.
        FeedModelCache.getInstance().setmMainContentFeed(feed(
                item(1, "Ann", "Artist", "2-Jul-26", "7:00PM", "Main Stage", ""),
                item(2, "Bo", "Speaker", "2-Jul-26", "07:00PM", "Hall", ""),
                item(3, "Cy", "Event", "2-Jul-26", "10:00AM", "Hall", ""),
                item(4, "Di", "Artist", "3-Jul-26", "9:00AM", "Main Stage", ""),
                item(5, "Ed", "Artist", "2-Jul-26", "8:00PM", "Main Stage", ",\"hide\":true")));
        mApp.more("Festival Schedule");

        assertEquals("[[Cy], [Ann, Bo], [Di]]", groups(R.id.festival_schedule_listview));
        mApp.click(R.id.artists);
        assertEquals("[[Ann], [Di]]", groups(R.id.festival_schedule_listview));
        mApp.click(R.id.date1);
        // Picking the first day keeps the artists filter, so only Ann remains.
        assertEquals("[[Ann]]", groups(R.id.festival_schedule_listview));
        mApp.click(R.id.all_events);
        // All events lifts the type filter but keeps the first-day choice, so Di stays out.
        assertEquals("[[Cy], [Ann, Bo]]", groups(R.id.festival_schedule_listview));
    }

    @Test
    public void everyKnownLocationOfAnItemsScheduleOpensItsOwnMap() {
        mApp.openMainScreen();
        FeedModelCache.getInstance().setmMainContentFeed(feed(
                item(1, "Vic", "Artist", "2-Jul-26", "1:00PM", "Convention Center", ""),
                item(2, "Vic", "Artist", "3-Jul-26", "1:00PM", "Riverfront Pavilion", ""),
                item(3, "Vic", "Artist", "4-Jul-26", "1:00PM", "Nowhere", "")));
        mApp.tab(BrowseTest.ARTISTS_SPEAKERS);

        List<String> opened = new ArrayList<String>();
        // Each round taps the first list row, which is the artist, then the description in
        // schedule row row, then goes back so the next round starts from the list again.
        for (int row = 0; row < 3; row++) {
            BrowseTest.click(mApp.list(), 0);
            ((ListView) mApp.view(R.id.scheduleList)).getChildAt(row).findViewById(R.id.tvDescription).performClick();
            AppHost.idle();
            // A tap that opens no map leaves the item detail on screen, so only map screens add a
            // location title.
            if (!(mApp.screen() instanceof ItemDetailFragment)) {
                opened.add(mApp.text(R.id.tvLocationTitle));
            }
            mApp.back();
        }
        assertEquals(Arrays.asList("Convention Center", "Riverfront Pavilion"), opened);
        // The slot at the unknown location shows the data-retrieval error toast instead of a map.
        assertEquals(mApp.mMain.getString(R.string.dialog_data_retrieval_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedDatesAreReadInEnglishAndShownInTheDeviceLanguage() {
        mApp.openMainScreen();
        ItemScheduleAdapter slots = new ItemScheduleAdapter(mApp.mMain, R.layout.row_with_thumb_and_action);
        slots.add(feed(item(1, "Ann", "Artist", "3-Jul-26", "7:00PM", "Main Stage", "")).getItems(true)[0]);
        LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> groups = new LongSparseArray<ExpandableListGroup<MainContentFeed.Items>>();
        groups.append(0, new ExpandableListGroup<MainContentFeed.Items>("3-Jul-26_7:00PM"));
        ViewGroup parent = new ListView(mApp.mMain);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.FRANCE);
        try {
            // The feed writes the month in English, but each adapter must show it in French: slot
            // rows in full lower case, ScheduleAdapter headers in full upper case,
            // UserScheduleListAdapter headers abbreviated, and none of them show the time.
            assertEquals("vendredi juillet 3", text(slots.getView(0, null, parent), R.id.tvTitle));
            assertEquals("VENDREDI JUILLET 3", text(new ScheduleAdapter(mApp.mMain, groups, R.layout.row_with_thumb_and_action)
                    .getGroupView(0, true, null, parent), R.id.tvGroupHeaderDate));
            assertEquals("VEN. JUIL. 3", text(new UserScheduleListAdapter(mApp.mMain, groups, R.layout.row_with_thumb_and_action)
                    .getGroupView(0, true, null, parent), R.id.tvGroupHeader));
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void schedulesReadTheFeedsEnglishDatesInAnyLanguageAndLeaveOutOnlyAnItemWhoseTimeDoesNotParse() {
        Locale language = Locale.getDefault();
        // French is set before the main screen opens, so every screen in this test is built under
        // it.
        Locale.setDefault(Locale.FRANCE);
        try {
            mApp.openMainScreen();
            FeedModelCache.getInstance().setmMainContentFeed(feed(
                    item(1, "Ann", "Artist", "2-Jul-26", "7:00PM", "Main Stage", ""),
                    item(2, "Bo", "Speaker", "2-Jul-26", "soon", "Main Stage", ""),
                    item(3, "Cy", "Event", "2-Jul-26", "10:00AM", "Main Stage", ""),
                    item(4, "Di", "Artist", "3-Jul-26", "9:00AM", "Main Stage", "")));
            // Marks all four ids as the user's events, stored as strings, and commits them before
            // any schedule screen reads them.
            SharedPrefUtil.getInstance().putValue("essence_user_events", new HashSet<String>(Arrays.asList("1", "2", "3", "4")));
            SharedPrefUtil.getInstance().commit();

            mApp.more("Festival Schedule");
            // Item 2's time, soon, does not parse, so only that item is left out and the rest of
            // its day stays.
            assertEquals("[[Cy], [Ann], [Di]]", groups(R.id.festival_schedule_listview));
            mApp.tab(1);
            // The user schedule groups by day, so Cy and Ann share the first group, and item 2 is
            // absent here too.
            assertEquals("[[Cy, Ann], [Di]]", groups(R.id.userScheduleList));
            mApp.more("Locations");
            BrowseTest.click(mApp.list(), 1);
            mApp.click(R.id.ivShowScheduleIcon);
            assertEquals("[[Cy], [Ann], [Di]]", groups(R.id.locationScheduleList));
        } finally {
            Locale.setDefault(language);
        }
    }

    @Test
    public void theEmpowerUListOfAFeedWithoutEmpowerUEventsKeepsItsTitle() {
        mApp.openMainScreen();
        FeedModelCache.getInstance().setmMainContentFeed(feed(item(1, "Cy", "Event", "2-Jul-26", "10:00AM", "Hall", "")));
        ItemListFragment list = new ItemListFragment();
        list.setListData(new Bundle());
        // An empty Bundle on a feed holding only an Event item must leave the action bar title at
        // this fixed heading.
        assertEquals("ESSENCE FESTIVAL", list.actionBarTitle());
    }

    /**
     * Collects every group's child names in adapter order and returns List.toString, e.g. [[Cy],
     * [Ann, Bo]], so group order, child order and group boundaries all count. Every child must be
     * a MainContentFeed.Items.
     */
    private String groups(int listId) {
        ExpandableListAdapter adapter = ((ExpandableListView) mApp.view(listId)).getExpandableListAdapter();
        List<List<String>> groups = new ArrayList<List<String>>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<String> names = new ArrayList<String>();
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.add(((MainContentFeed.Items) adapter.getChild(g, c)).getName());
            }
            groups.add(names);
        }
        return groups.toString();
    }

    private static MainContentFeed feed(String... items) {
        return new Gson().fromJson("{\"items\":[" + TextUtils.join(",", items) + "]}", MainContentFeed.class);
    }

    /**
     * Values are inserted unescaped, so they must hold no quotes or backslashes. The more value is
     * appended verbatim after the description field, so it is either empty or starts with a comma,
     * as in ,"hide":true.
     */
    private static String item(int id, String name, String type, String date, String time, String location, String more) {
        return String.format("{\"id\":%d,\"name\":\"%s\",\"type\":\"%s\",\"date\":\"%s\",\"time\":\"%s\",\"event_location_name\":\"%s\",\"description\":\"\"%s}",
                id, name, type, date, time, location, more);
    }

    private static List<Integer> ids(List<MainContentFeed.Items> items) {
        // Keeps the given order, so assertions on these lists check ordering too.
        List<Integer> ids = new ArrayList<Integer>();
        for (MainContentFeed.Items item : items) {
            ids.add(item.getId());
        }
        return ids;
    }
}
