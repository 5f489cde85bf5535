/*
 * Drives the festival app's main screen through AppHost as a user would. Each test opens the main
 * activity in openMainScreen, moves between tabs or More menu entries, taps views, list rows and
 * schedule children, and then checks the fragment on top, view texts and adapter contents. Every
 * action helper ends with idle(), so posted work and fragment transactions have run before the
 * next assertion reads the screen. Image checks poll through waitForStandInImage, which advances
 * the main looper's clock until a 64-pixel-wide bitmap has been set on the view.
 */
package com.alralor.appbuilder.android;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.util.LongSparseArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.model.ExpandableListGroup;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.MainContentFeed;
import model.MapsFeed;
import ui.adapters.ItemsAdapter;
import ui.adapters.LocationsAdapter;
import ui.adapters.ScheduleAdapter;
import ui.activities.EssenceBaseActivity;
import ui.fragments.ArtistsSpeakersFragment;
import ui.fragments.FestivalScheduleFragment;
import ui.fragments.HomeFragment;
import ui.fragments.HomeImageActionFragment;
import ui.fragments.ItemListFragment;
import ui.fragments.LocationScheduleFragment;
import ui.fragments.LocationsListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alralor.appbuilder.android.AppHost.idle;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the festival from the main screen with the bundled feeds, each job as a user runs it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class BrowseTest {
    /**
     * HOME, ARTISTS_SPEAKERS and FESTIVAL_EVENTS are tab positions handed to AppHost.tab. HOME
     * also indexes the tab widget's child views in the back-stack test.
     */
    static final int HOME = 0;
    static final int ARTISTS_SPEAKERS = 2;
    static final int FESTIVAL_EVENTS = 3;
    /**
     * Unlike the constants above, SCHEDULE is a view id: the expandable schedule list that rows()
     * and clickChild() read.
     */
    static final int SCHEDULE = R.id.festival_schedule_listview;

    /**
     * Reassigned in the recreation test so that every helper acts on the new instance after
     * recreate().
     */
    FragmentActivity mMain;

    @Before
    public void openMainScreen() {
        // Cast because the screen is treated as a host of support-library fragments. screen() and
        // the back handling depend on that.
        mMain = (FragmentActivity) AppHost.openMainScreen();
        // Runs the queued main-looper work so the first fragment is attached before any test looks
        // up views.
        idle();
    }

    @Test
    public void homeLoadsItsImagesAndOpensTheHeroPageAndADaysSchedule() {
        // The hero image and the four day tiles are each waited on until a loaded bitmap replaces
        // the initial drawable. Only after that are the clicks below made.
        for (int id : new int[]{R.id.ivCenterArtistImage, R.id.ivScheduleTab1, R.id.ivScheduleTab2, R.id.ivScheduleTab3, R.id.ivScheduleTab4}) {
            waitForStandInImage(id);
        }
        // The ad container's first child must still show its placeholder, identified by the
        // resource id its drawable was created from.
        ImageView ad = (ImageView) ((LinearLayout) view(R.id.adViewContainer)).getChildAt(0);
        assertEquals(R.drawable.essence_ad_placeholder, shadowOf(ad.getDrawable()).getCreatedFromResId());

        click(R.id.ivCenterArtistImage);
        assertTrue(screen() instanceof HomeImageActionFragment);
        // Nothing is rendered, so the hero page is checked through the address the WebView shadow
        // last loaded.
        assertEquals("http://127.0.0.1:8090/pages/hero.html", shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());

        back();
        // The third day tile opens the festival schedule already narrowed to the third date radio
        // button, with that day's rows in group order.
        click(R.id.ivScheduleTab3);
        assertEquals(R.id.date3, ((RadioGroup) view(R.id.days_filter)).getCheckedRadioButtonId());
        assertEquals(Arrays.asList("James Carter", "Marketplace", "Wellness Workshop", "Alice Monroe"), rows(SCHEDULE));
    }

    @Test
    public void artistsAndSpeakersListEachOnceInSortOrderAndARowOpensItsDetail() {
        tab(ARTISTS_SPEAKERS);
        // The artists list shows first. The speaker radio button then changes what the same
        // ListView lists.
        assertEquals(Arrays.asList("Alice Monroe", "The Night Owls", "Cora Bell"), names(list()));

        click(R.id.rbSpeakerTab);
        assertEquals(Arrays.asList("Dr. Maya Reed", "James Carter", "Nina Patel"), names(list()));
        // Position 1 opens the second speaker's detail, so its title must equal the second name
        // asserted above.
        click(list(), 1);
        assertEquals("James Carter", text(R.id.tvItemTitle));
    }

    @Test
    public void festivalEventsGroupBySubtypeOrNameAndOpenTheDetailOrTheGroup() {
        tab(FESTIVAL_EVENTS);
        // Entries are sorted by name. An entry stands either for one event or for a whole subtype
        // group, and tapping it decides which screen follows.
        assertEquals(Arrays.asList("Empower U", "Fireworks Finale", "Gospel Brunch", "Marketplace", "Opening Night Party"), names(list()));

        // Index 3 is a single event, so its detail opens directly with four schedule rows. Index 0
        // below is a group and opens an ItemListFragment of its members instead.
        click(list(), 3);
        assertEquals("Marketplace", text(R.id.tvItemTitle));
        assertEquals(4, ((ListView) view(R.id.scheduleList)).getCount());

        back();
        click(list(), 0);
        assertTrue(screen() instanceof ItemListFragment);
        assertEquals(Arrays.asList("Dr. Maya Reed", "Money Moves", "Wellness Workshop", "Career Lab"), names(list()));
        click(list(), 2);
        assertEquals("Wellness Workshop", text(R.id.tvItemTitle));
    }

    @Test
    public void itemDetailShowsTheItemItsScheduleAndOpensTheMapOfALocation() {
        tab(ARTISTS_SPEAKERS);
        click(R.id.rbSpeakerTab);
        // The first speaker row leads to a detail that has a sponsored header, an image and a
        // schedule list.
        click(list(), 0);

        assertEquals("Dr. Maya Reed", text(R.id.tvItemTitle));
        assertEquals("EMPOWER U", text(R.id.tvSponsoredHeader));
        waitForStandInImage(R.id.ivItemImage);
        // The first schedule row's whole visible text is compared, so date, time and the
        // upper-cased location must appear in that order.
        View row = ((ListView) view(R.id.scheduleList)).getChildAt(0);
        assertEquals("Friday July 3\n11:30AM\nCONVENTION CENTER\n", AppHost.visibleText(row));
        // The About tab swaps in the description. trim() keeps the comparison to the description's
        // words.
        click(R.id.tvAboutTab);
        assertEquals("Author of Own Your Story.", text(R.id.tvAbout).trim());

        click(R.id.tvScheduleTab);
        ((ListView) view(R.id.scheduleList)).getChildAt(0).findViewById(R.id.tvDescription).performClick();
        idle();
        assertEquals("Convention Center", text(R.id.tvLocationTitle));
        // The location's map screen opened and no toast was raised on the way.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void festivalScheduleNarrowsByDayAndTypeAndARowOpensTheDetail() {
        // More menu entries are chosen by their label text.
        more("Festival Schedule");
        // Opened from More, the schedule starts on all dates and lists every scheduled row of the
        // feed.
        assertEquals(R.id.all_dates, ((RadioGroup) view(R.id.days_filter)).getCheckedRadioButtonId());
        assertEquals(17, rows(SCHEDULE).size());

        // Date and type filters combine. date2 followed by events leaves only the second day's
        // events. Going back to all dates keeps the type, so the speakers radio alone yields just
        // the speakers.
        click(R.id.date1);
        assertEquals(Arrays.asList("Marketplace", "Alice Monroe", "Opening Night Party"), rows(SCHEDULE));
        click(R.id.date2);
        click(R.id.events);
        assertEquals(Arrays.asList("Money Moves", "Marketplace"), rows(SCHEDULE));
        click(R.id.all_dates);
        click(R.id.speakers);
        assertEquals(Arrays.asList("Dr. Maya Reed", "James Carter", "Nina Patel"), rows(SCHEDULE));

        // Group 1, child 0 of the speakers-only list is the second row asserted above, so its
        // detail carries that name.
        clickChild(SCHEDULE, 1, 0);
        assertEquals("James Carter", text(R.id.tvItemTitle));
    }

    @Test
    public void theEmpowerULinkOfAnItemListsEveryEmpowerUEvent() {
        // The second day tile opens that day's schedule. Its first row's detail shows the
        // allEmpowerUEvents link.
        click(R.id.ivScheduleTab2);
        clickChild(SCHEDULE, 0, 0);
        assertEquals("Money Moves", text(R.id.tvItemTitle));

        click(R.id.allEmpowerUEvents);
        assertTrue(screen() instanceof ItemListFragment);
        assertEquals(Arrays.asList("Money Moves", "Wellness Workshop", "Career Lab"), names(list()));
        click(list(), 2);
        assertEquals("Career Lab", text(R.id.tvItemTitle));
        // A detail opened from the Empower U list has that link hidden.
        assertEquals(View.GONE, view(R.id.allEmpowerUEvents).getVisibility());
    }

    @Test
    public void tabsKeepTheirStacksBackPopsThemAndTheFifthLogoFlingShowsTheDeveloperDialog() {
        // Four flings on the logo open nothing. Only the fifth shows the dialog whose message is
        // the developer_string resource.
        for (int i = 0; i < 4; i++) {
            fling(view(R.id.ivEssenceLogo));
        }
        assertNull(ShadowDialog.getLatestDialog());
        fling(view(R.id.ivEssenceLogo));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(mMain.getString(R.string.developer_string), message.getText().toString());
        // Dismissed so the dialog does not sit over the screens the rest of the test taps.
        ShadowDialog.getLatestDialog().dismiss();

        // Home is left with the schedule pushed, and Artists with a detail pushed, before Home is
        // shown again.
        click(R.id.ivScheduleTab1);
        tab(ARTISTS_SPEAKERS);
        click(list(), 0);
        tab(HOME);
        // A tab shown again puts its first screen on top of the stack it kept: back shows where it was left.
        back();
        assertTrue(screen() instanceof FestivalScheduleFragment);
        ((TabHost) mMain.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(HOME).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle();
        assertTrue(screen() instanceof HomeFragment);

        // Artists kept its stack. The first back shows the detail opened earlier, the next shows
        // its list, and only a back from the list root finishes the activity.
        tab(ARTISTS_SPEAKERS);
        back();
        assertEquals("Alice Monroe", text(R.id.tvItemTitle));
        back();
        assertTrue(screen() instanceof ArtistsSpeakersFragment);
        assertFalse(mMain.isFinishing());
        back();
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void locationsOpenTheirMapAndScheduleAndBackReturns() {
        more("Locations");
        assertEquals("CONVENTION CENTER\n1. Hall A\n2. Hall B\n3. Room 201\n", AppHost.visibleText(list().getChildAt(0)));

        click(list(), 1);
        assertEquals("Main Stage", text(R.id.tvLocationTitle));
        waitForStandInImage(R.id.ivMapImage);

        click(R.id.ivShowScheduleIcon);
        assertTrue(screen() instanceof LocationScheduleFragment);
        assertEquals(Arrays.asList("Alice Monroe", "Opening Night Party", "The Night Owls", "Alice Monroe", "Fireworks Finale"),
                rows(R.id.locationScheduleList));
        clickChild(R.id.locationScheduleList, 2, 0);
        assertEquals("The Night Owls", text(R.id.tvItemTitle));

        back();
        assertTrue(screen() instanceof LocationScheduleFragment);
        back();
        assertTrue(screen() instanceof LocationsListFragment);
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnImageAndSubLocations() {
        // Adapters are built outside any screen to test row recycling. A row first bound to an
        // item with a thumbnail is then rebound to one without.
        ListView parent = new ListView(mMain);
        MainContentFeed.Items alice = FeedModelCache.getInstance().getmMainContentFeed().getItems(true)[0];
        // Lenient JSON with no thumbnail field. When the row is rebound to this item, it must fall
        // back to the launcher icon.
        MainContentFeed.Items noThumbnail = new Gson().fromJson("{\"id\":9,\"name\":\"Open Mic\",\"type\":\"Event\","
                + "\"date\":\"3-Jul-26\",\"time\":\"1:00PM\",\"event_location_name\":\"Main Stage\",\"description\":\"\"}", MainContentFeed.Items.class);
        ItemsAdapter items = new ItemsAdapter(mMain, R.layout.row_with_thumb_and_action);
        items.add(alice);
        items.add(noThumbnail);
        View row = items.getView(0, null, parent);
        waitForStandInImage((ImageView) row.findViewById(R.id.ivThumbnail));
        // Passing the first row as convertView makes the adapter reuse it. The bitmap loaded for
        // the first item must not stay on it.
        items.getView(1, row, parent);
        assertEquals(R.drawable.ic_essence_launcher, shadowOf(((ImageView) row.findViewById(R.id.ivThumbnail)).getDrawable()).getCreatedFromResId());

        LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> groups = new LongSparseArray<ExpandableListGroup<MainContentFeed.Items>>();
        // One group keyed 0 holding both items lets getChildView recycle a child with a thumbnail
        // into one without.
        groups.append(0, new ExpandableListGroup<MainContentFeed.Items>("2-Jul-26_7:00PM"));
        groups.get(0).children.addAll(Arrays.asList(alice, noThumbnail));
        ScheduleAdapter schedule = new ScheduleAdapter(mMain, groups, R.layout.row_with_thumb_and_action);
        row = schedule.getChildView(0, 0, false, null, parent);
        waitForStandInImage((ImageView) row.findViewById(R.id.ivThumbnail));
        schedule.getChildView(0, 1, true, row, parent);
        assertEquals(R.drawable.ic_essence_launcher, shadowOf(((ImageView) row.findViewById(R.id.ivThumbnail)).getDrawable()).getCreatedFromResId());

        LocationsAdapter locations = new LocationsAdapter(mMain, R.layout.row_with_thumb_and_action);
        // A location with only a name comes first, then the first sorted location of the feed.
        // Rebinding the first row to the second must make its description visible again.
        locations.add(new Gson().fromJson("{\"name\":\"Lawn\"}", MapsFeed.Items.class));
        locations.add(FeedModelCache.getInstance().getmMapsFeed().getSortedItems()[0]);
        row = locations.getView(0, null, parent);
        locations.getView(1, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvDescription).getVisibility());
    }

    @Test
    public void aRecreatedMainScreenShowsTheCheckedSpeakersAndTheLocationSchedule() {
        // A separate controller is built here because recreate() is called on the controller,
        // which the shared @Before activity does not expose.
        ActivityController<EssenceBaseActivity> main = Robolectric.buildActivity(EssenceBaseActivity.class).setup();
        mMain = main.get();
        tab(ARTISTS_SPEAKERS);
        click(R.id.rbSpeakerTab);
        // The checked speaker radio button must survive recreation, so the list still shows
        // speakers afterwards.
        mMain = main.recreate().get();
        idle();
        assertEquals(Arrays.asList("Dr. Maya Reed", "James Carter", "Nina Patel"), names(list()));

        more("Locations");
        click(list(), 1);
        click(R.id.ivShowScheduleIcon);
        // Recreated while the location schedule is on top of the More tab's stack.
        mMain = main.recreate().get();
        idle();
        // The recreated More tab shows its list on top of the stack it kept.
        back();
        assertEquals(Arrays.asList("Alice Monroe", "Opening Night Party", "The Night Owls", "Alice Monroe", "Fireworks Finale"),
                rows(R.id.locationScheduleList));
    }

    // ---- getting around as a user does

    void tab(int index) {
        // Each navigation helper passes the current mMain, so it keeps working after the activity
        // is recreated.
        AppHost.tab(mMain, index);
    }

    void more(String option) {
        AppHost.more(mMain, option);
    }

    void back() {
        // Goes through onBackPressed so the activity's own tab-stack handling decides what is
        // popped. Idling then lets the pop finish.
        mMain.onBackPressed();
        idle();
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    static void click(AbsListView list, int position) {
        // getChildAt takes an index among the laid-out children, so the first visible position is
        // subtracted from the adapter position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        idle();
    }

    void clickChild(int listId, int group, int child) {
        ExpandableListView list = (ExpandableListView) view(listId);
        // Turns a group/child pair into the flat position that counts group headers too. For
        // example, child 0 of group 1 comes after group 0's header and children and after group
        // 1's header.
        click(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)));
    }

    void fling(View view) {
        // Moves x from 10 to 200 at the same y within 40 ms. The logo is expected to read this as
        // one fling.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 200, 20, 0));
        idle();
    }


    /** The stand-in serves 64x64 images; the app's own drawables have other sizes. */
    void waitForStandInImage(int id) {
        waitForStandInImage((ImageView) view(id));
    }

    static void waitForStandInImage(final ImageView image) {
        // AppHost.waitFor keeps calling the check until it returns true.
        AppHost.waitFor(() -> {
            // Volley hands a loaded image to its view 100 ms later on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64;
        });
    }

    // ---- what the screen shows

    Fragment screen() {
        return AppHost.screen(mMain);
    }

    View view(int id) {
        return AppHost.view(mMain, id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    ListView list() {
        // Whatever fragment is on top is expected to hold its list under R.id.listView.
        return (ListView) view(R.id.listView);
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Rows can be feed items or other objects, such as group entries. Those are named by
            // their toString().
            names.add(item instanceof MainContentFeed.Items ? ((MainContentFeed.Items) item).getName() : item.toString());
        }
        return names;
    }

    /** An expandable list's rows, group after group. */
    List<String> rows(int listId) {
        // Reads the adapter rather than the child views, so rows out of view or in collapsed
        // groups are still counted.
        ExpandableListAdapter adapter = ((ExpandableListView) view(listId)).getExpandableListAdapter();
        List<String> names = new ArrayList<String>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.add(((MainContentFeed.Items) adapter.getChild(g, c)).getName());
            }
        }
        return names;
    }
}
