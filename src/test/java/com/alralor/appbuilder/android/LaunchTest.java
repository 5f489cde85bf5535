/*
 * Drives the app's start through AppHost.launch and checks where the splash leads and which feeds
 * end up in FeedModelCache and in the app's files. A first start downloads every feed, writes each
 * one to a .json file and opens preferences, while a later start opens the tabbed main screen.
 * When the feed server is told through AppHost.standIn to go down, the splash restores the bundled
 * or cached feeds, shows the connection toast and still opens the app. If the cached master feed
 * cannot be read, it shows an error dialog instead. The last test reaches into DataUpdaterService
 * by reflection to check the message it sends to its registered clients.
 */
package com.alralor.appbuilder.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.model.MasterFeedList;
import com.alralor.appbuilder.android.services.DataUpdaterService;
import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.google.gson.Gson;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ui.activities.EssenceBaseActivity;
import ui.activities.PreferencesActivity;
import ui.activities.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The start: splash, feed download or cache restore, and the screen that the splash opens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Runs after every test, so that a /_feeds/down posted by one test does not leave the feeds
     * unavailable for the next.
     */
    @After
    public void serverUp() {
        AppHost.standIn("POST", "/_reset");
    }

    @Test
    public void firstLaunchDownloadsFeedsAndOpensPreferences() {
        Activity next = AppHost.launch();

        assertTrue(next instanceof PreferencesActivity);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Each of the five feeds must have been written to a non-empty <name>.json file in the
        // app's files directory.
        for (String feed : new String[]{"tiapp_feed", "nav_feed", "events_feed", "twitter_feed", "html_feed"}) {
            assertTrue(feed, new File(files, feed + ".json").length() > 0);
        }
        assertEquals("Home", FeedModelCache.getInstance().getmNavSettingsFeed().getSortedItems().get(0).getName());
        // The first start clears the firstRun flag; the default of true passed here would only
        // come back if the key were absent.
        assertEquals(false, SharedPrefUtil.getInstance().getValue("firstRun", true));
    }

    @Test
    public void laterLaunchOpensTheTabsOfTheNavFeed() {
        // Setting firstRun to false and committing before launch makes the splash take the
        // later-start path.
        SharedPrefUtil.getInstance().putValue("firstRun", false);
        SharedPrefUtil.getInstance().commit();

        Activity next = AppHost.launch();

        assertTrue(next instanceof EssenceBaseActivity);
        TabHost tabs = (TabHost) next.findViewById(android.R.id.tabhost);
        // The screen has five tabs, and the first one is selected on opening.
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(AppHost.visibleText(tabs.getTabWidget()).contains("Artists & Speakers"));
        View shown = tabs.getTabWidget().getChildTabViewAt(0);
        int label = ((TextView) shown.findViewById(R.id.tabsText)).getCurrentTextColor();
        // The selected tab's label colour must differ from its own background and from the label
        // colour of the unselected second tab.
        assertNotEquals(((ColorDrawable) shown.getBackground()).getColor(), label);
        assertNotEquals(((TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tabsText)).getCurrentTextColor(), label);
    }

    @Test
    public void serverDownRestoresTheBundledFeedsAndStillOpensTheApp() {
        AppHost.standIn("POST", "/_feeds/down");
        SharedPrefUtil.getInstance().putValue("firstRun", false);
        SharedPrefUtil.getInstance().commit();

        Activity next = AppHost.launch();

        // With the server down and no feed files written yet, the splash shows the connection
        // toast and restores the bundled feeds, whose master list has 11 items.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_connection_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(next instanceof EssenceBaseActivity);
        assertEquals(11, FeedModelCache.getInstance().getmMasterFeedList().getItems().length);
        assertEquals("http://127.0.0.1:8090/pages/instagram-feed.html", FeedModelCache.getInstance().getmInstagramFeed().getUrl());
    }

    @Test
    public void serverDownRestoresCachedFeedsLongerThanOneReadAsWritten() throws Exception {
        // A first launch writes the downloaded feeds to the files directory; two of those files
        // are overwritten below before the next launch.
        AppHost.launch();
        ((HostedApp) RuntimeEnvironment.getApplication()).relaunch();
        String master = IOUtils.toString(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.tiapp_feed), "UTF-8");
        // Keeps the master feed up to the end of the page name in that item's URL and adds '?',
        // then pads it, so that the URL value runs on to an é whose two bytes straddle byte 1024.
        write("tiapp_feed", padded(master.substring(0, master.indexOf("instagram-feed.html") + 19) + "?"));
        String html = padded("{\"items\":[{\"name\":\"sponsors\",\"description\":\"");
        write("html_feed", html);
        AppHost.standIn("POST", "/_feeds/down");

        assertTrue(AppHost.launch() instanceof EssenceBaseActivity);
        // Both restored values must end in 'aé', which holds only if the two bytes of é on either
        // side of the 1024-byte boundary are decoded together.
        assertTrue(FeedModelCache.getInstance().getmInstagramFeed().getUrl().endsWith("a\u00e9"));
        assertTrue(FeedModelCache.getInstance().getmHtmlFeed().getItem("sponsors").getDescription().endsWith("a\u00e9"));
        // Restoring reads the cached file without rewriting it, so its bytes still match what was
        // written.
        assertEquals(html, new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "html_feed.json").toPath()), "UTF-8"));
    }

    @Test
    public void serverDownWithATruncatedCachedMasterFeedShowsTheStartError() throws Exception {
        ((HostedApp) RuntimeEnvironment.getApplication()).relaunch();
        // A master feed cut off inside its first item, so it cannot be parsed.
        write("tiapp_feed", "{\"feed\":\"tiapp-feed\",\"items\":[{\"id\":1,\"name\":\"nav-feed\",");
        AppHost.standIn("POST", "/_feeds/down");

        // Starts the splash directly instead of through AppHost.launch, since no next screen is
        // expected; the test waits for the error dialog instead.
        AppHost.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));

        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_connection_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedsDownloadedIsToldOnceEveryFeedOfTheMasterListIsLoaded() throws Exception {
        DataUpdaterService service = (DataUpdaterService) ((HostedApp) RuntimeEnvironment.getApplication()).service(DataUpdaterService.class);
        final List<Integer> told = new ArrayList<Integer>();
        Message register = Message.obtain(null, DataUpdaterService.MSG_REGISTER_CLIENT);
        register.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(msg.what);
            }
        });
        // Sending MSG_REGISTER_CLIENT through the binder's messenger gives the service the replyTo
        // messenger to report to; messages sent to it arrive on the main looper and are added to
        // told.
        new Messenger(((DataUpdaterService.DataServiceBinder) service.onBind(null)).getMessengerBinder()).send(register);
        // Both URL-only feeds listed, besides one feed to download.
        MasterFeedList list = new Gson().fromJson("{\"feed\":\"tiapp-feed\",\"items\":[{\"name\":\"nav-feed\",\"url\":\"http://127.0.0.1:8090/feeds/nav_feed.json\"},"
                + "{\"name\":\"instagram-feed\",\"url\":\"http://127.0.0.1:8090/pages/i.html\"},{\"name\":\"postano-feed\",\"url\":\"http://127.0.0.1:8090/pages/p.html\"}]}", MasterFeedList.class);
        Method downloadAllFeeds = DataUpdaterService.class.getDeclaredMethod("downloadAllFeeds", MasterFeedList.class);
        downloadAllFeeds.setAccessible(true);

        // downloadAllFeeds is private, so it is called through reflection with the hand-built
        // master list.
        downloadAllFeeds.invoke(service, list);

        // Waits until the one downloadable feed is cached, then idles so that the service's
        // message reaches the handler before the check.
        AppHost.waitFor(() -> FeedModelCache.getInstance().getmNavSettingsFeed() != null);
        AppHost.idle();
        assertTrue(told.toString(), told.contains(DataUpdaterService.MSG_MASTER_FEED_DOWNLOADED));
    }

    /** JSON of more than one 1024-byte read: a two-byte character across bytes 1023 and 1024 ends a string value. */
    private static String padded(String start) {
        // Pads with 'a' until the prefix is 1023 characters long, so é takes UTF-8 bytes 1023 and
        // 1024. For example, a 50-character start gets 973 'a's. The start must be single-byte
        // text of at most 1023 characters, or String.repeat gets a negative count and throws
        // IllegalArgumentException.
        return start + "a".repeat(1023 - start.length()) + "\u00e9\"}]}";
    }

    private static void write(String feed, String json) throws Exception {
        // Mode 0 (MODE_PRIVATE) replaces any existing file of that name, which is how the tests
        // overwrite a cached feed.
        FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(feed + ".json", 0);
        out.write(json.getBytes("UTF-8"));
        out.close();
    }
}
