/*
 * Opens the main screen before each test and walks the More tab through AppHost's helpers. It
 * checks the options list, the screen each option opens, back navigation between them and the
 * privacy policy reached from the info buttons. Expected values are mostly read back from
 * FeedModelCache and string resources rather than written out. offline() clears the active network
 * so that the same taps show their offline toasts instead. One test calls FeedAmendmentsUtil
 * directly on the shipped nav and master lists, and the helpers at the end keep the tests to
 * user-level steps.
 */
package com.alralor.appbuilder.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.model.MasterFeedList;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import model.NavSettingsFeed;
import ui.activities.EssenceBaseActivity;
import ui.activities.EssencePrivacyPolicyActivity;
import ui.enums.ContainerFragmentsEnum;
import ui.fragments.BuyTicketsFragment;
import ui.fragments.InstagramFragment;
import ui.fragments.MoreOptionsFragment;
import ui.fragments.PostanoFragment;
import util.FeedAmendmentsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.alralor.appbuilder.android.AppHost.idle;
import static org.robolectric.Shadows.shadowOf;

/** The More tab and the pages it opens, from the main screen with the bundled feeds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class MoreTest {
    /**
     * Index of the More tab, the fifth of the main screen's five tabs.
     */
    static final int MORE = 4;
    /**
     * The twelve nav item names that More shows, in order.
     */
    static final List<String> MORE_OPTIONS = Arrays.asList("Festival Schedule", "Locations", "Videos", "Twitter", "Instagram",
            "Postano", "Photocards", "Buy Tickets", "Additional Information", "Sponsors", "Notifications", "Preferences");

    /**
     * The main screen, opened anew before each test.
     */
    FragmentActivity mMain;

    @Before
    public void openMainScreen() {
        mMain = (FragmentActivity) AppHost.openMainScreen();
        // Idles so that work posted while opening has run before any test taps the screen.
        idle();
    }

    @Test
    public void moreListsTheNavItemsAfterTheFourthWithTheirIcons() {
        tab(MORE);
        ListView options = (ListView) view(R.id.moreOptionsList);

        assertEquals(MORE_OPTIONS, names(options));
        // Rows show the item name in capitals.
        assertEquals("FESTIVAL SCHEDULE\n", AppHost.visibleText(options.getChildAt(0)));
        final ImageView icon = (ImageView) options.getChildAt(1).findViewById(R.id.ivThumbnail);
        // The icon loads asynchronously, so the wait polls until a bitmap has been set on it.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.getDrawable() instanceof BitmapDrawable;
            }
        });
        // Row 1, the second option, must show the bitmap decoded from the more_locations drawable.
        assertEquals(R.drawable.more_locations, shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId());
    }

    @Test
    public void buyTicketsShowsItsHtmlItemAndBackWalksTheWebHistoryFirst() {
        more("Buy Tickets");
        assertTrue(screen() instanceof BuyTicketsFragment);
        // The web view gets the HTML item's description as data instead of loading a URL.
        assertEquals(FeedModelCache.getInstance().getmHtmlFeed().getItem("Buy Tickets").getDescription(),
                shadowOf(webView()).getLastLoadDataWithBaseURL().data);
        assertEquals("TICKETS", mMain.getActionBar().getTitle());
        // The page, then the link that the user followed from it.
        shadowOf(webView()).pushEntryToHistory("about:blank");
        // Two history entries let the web view go back, so the first back press goes back inside
        // it and stays on this screen.
        shadowOf(webView()).pushEntryToHistory("http://127.0.0.1:8090/pages/tickets.html");
        back();
        assertTrue(screen() instanceof BuyTicketsFragment);
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        // A second back press leaves Buy Tickets for the More options list.
        back();
        assertTrue(screen() instanceof MoreOptionsFragment);
    }

    @Test
    public void instagramAndPostanoLoadTheirUrlOrShowTheOfflineToast() {
        more("Instagram");
        assertTrue(screen() instanceof InstagramFragment);
        // The first web-page option loads the URL of its master feed item; the second loads the
        // URL from a string resource and has DOM storage turned on.
        assertEquals(masterFeedUrl("instagram-feed"), shadowOf(webView()).getLastLoadedUrl());
        back();
        more("Postano");
        assertTrue(screen() instanceof PostanoFragment);
        assertEquals(mMain.getString(R.string.postano_url), shadowOf(webView()).getLastLoadedUrl());
        assertTrue(webView().getSettings().getDomStorageEnabled());
        back();

        // Without a network, both options show their offline toast and the screen stays on the
        // More list.
        offline();
        more("Instagram");
        assertEquals(mMain.getString(R.string.offline_instagram_message), ShadowToast.getTextOfLatestToast());
        more("Postano");
        assertEquals(mMain.getString(R.string.offline_postano_message), ShadowToast.getTextOfLatestToast());
        assertTrue(screen() instanceof MoreOptionsFragment);
    }

    @Test
    public void theInfoButtonsOpenThePrivacyPolicyAndUpReturnsToTheMainScreen() {
        // The info button is checked in three places: the main screen, the Preferences option and
        // the Buy Tickets action bar; each click must start the privacy policy activity.
        view(R.id.ivInfoButton).performClick();
        // nextStarted removes the intent it returns, so each check sees only the latest click and
        // the final check can expect null.
        assertEquals(EssencePrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
        more("Preferences");
        view(R.id.ivInfoButton).performClick();
        assertEquals(EssencePrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
        back();
        more("Buy Tickets");
        mMain.getActionBar().getCustomView().findViewById(R.id.ivInfoButton).performClick();
        assertEquals(EssencePrivacyPolicyActivity.class.getName(), nextStarted().getComponent().getClassName());
        back();
        view(R.id.ivInfoButton).performClick();

        // follow opens the activity that was started, here the privacy policy page.
        Activity privacy = AppHost.follow();
        WebView page = (WebView) privacy.findViewById(R.id.webView);
        assertEquals(FeedModelCache.getInstance().getmAppSettingsFeed().getItem("Privacy Policy Link").getUrl(), shadowOf(page).getLastLoadedUrl());
        assertEquals("PRIVACY", privacy.getActionBar().getTitle());
        // Its back button finishes the page, and following again returns to the main screen.
        privacy.getActionBar().getCustomView().findViewById(R.id.ivBackButton).performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(AppHost.follow() instanceof EssenceBaseActivity);

        offline();
        // Offline, the button only toasts and starts nothing.
        view(R.id.ivInfoButton).performClick();
        assertEquals(mMain.getString(R.string.dialog_connection_unavailable), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void testModeAmendmentsAddNotificationsAndPostanoAndDropTheFourthAndFifthOption() {
        // The test-mode flag is off, so the shipped list is what the app shows and the amendments
        // are applied here by hand.
        assertEquals(false, mMain.getResources().getBoolean(R.bool.test_mode_feed_amendments));
        List<NavSettingsFeed.Items> shipped = FeedModelCache.getInstance().getmNavSettingsFeed().getSortedItemsForMoreOptions();

        List<NavSettingsFeed.Items> amended = FeedAmendmentsUtil.createListWithMoreNotificationsOption(shipped, mMain);
        FeedAmendmentsUtil.removeInstagramAndTwitterOptionsFromList(amended);

        // Neither amendment touched shipped, so createListWithMoreNotificationsOption returned a
        // separate list.
        assertEquals(MORE_OPTIONS, names(shipped));
        // A nav feed of fewer than five items leaves nothing for More.
        assertEquals(0, new Gson().fromJson("{items:[{name:Home,sortOrder:'1'}]}", NavSettingsFeed.class).getSortedItemsForMoreOptions().size());
        // Worked count: 12 names, minus the fourth and fifth, plus Notifications again and the
        // second web-page option at the end, gives 12 again.
        List<String> expected = new ArrayList<String>(MORE_OPTIONS);
        expected.removeAll(Arrays.asList("Twitter", "Instagram"));
        expected.addAll(Arrays.asList("Notifications", "Postano"));
        assertEquals(expected, names(amended));
        NavSettingsFeed.Items postano = amended.get(amended.size() - 1);
        // The appended item's screen template must map to its container fragment.
        assertEquals(ContainerFragmentsEnum.MORE_POSTANO, ContainerFragmentsEnum.getEnumByTitle(postano.getScreenTemplate()));

        MasterFeedList.Items[] master = FeedModelCache.getInstance().getmMasterFeedList().getItems();
        MasterFeedList.Items[] withPostano = FeedAmendmentsUtil.createPostanoFeed(master, mMain);
        // The master-list amendment returns one more item than it was given; that item comes last
        // and takes its URL from the same string resource.
        assertEquals(master.length + 1, withPostano.length);
        assertEquals("postano-feed", withPostano[master.length].getName());
        assertEquals(mMain.getString(R.string.postano_url), withPostano[master.length].getUrl());
    }

    // ---- how a user gets around

    void tab(int index) {
        AppHost.tab(mMain, index);
    }

    void more(String option) {
        AppHost.more(mMain, option);
    }

    void back() {
        // Idles after the press so that the fragment changes it posts have run before the next
        // check.
        mMain.onBackPressed();
        idle();
    }

    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network is the offline state these tests use.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static Intent nextStarted() {
        // Removes and returns the oldest started intent not yet read, or null when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }


    // ---- what the screen shows

    Fragment screen() {
        return AppHost.screen(mMain);
    }

    View view(int id) {
        return AppHost.view(mMain, id);
    }

    WebView webView() {
        // The cast expects the current screen to hold a WebView with the id webView.
        return (WebView) view(R.id.webView);
    }

    static String masterFeedUrl(String name) {
        // Searches by name; a missing name fails the test with an AssertionError instead of
        // returning null.
        for (MasterFeedList.Items item : FeedModelCache.getInstance().getmMasterFeedList().getItems()) {
            if (item.getName().equals(name)) {
                return item.getUrl();
            }
        }
        throw new AssertionError(name + " not in the master feed");
    }

    static List<String> names(ListView list) {
        List<NavSettingsFeed.Items> items = new ArrayList<NavSettingsFeed.Items>();
        // Reads the adapter rather than the child views, so rows that are not laid out are counted
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((NavSettingsFeed.Items) list.getAdapter().getItem(i));
        }
        return names(items);
    }

    static List<String> names(List<NavSettingsFeed.Items> items) {
        List<String> names = new ArrayList<String>();
        for (NavSettingsFeed.Items item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
