package com.alralor.appbuilder.android;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.util.SharedPrefUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ui.activities.EssenceBaseActivity;
import ui.activities.PreferencesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The start: splash, feed download or cache restore, and the screen that the splash opens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void serverUp() {
        AppHost.standIn("POST", "/_reset");
    }

    @Test
    public void firstLaunchDownloadsFeedsAndOpensPreferences() {
        Activity next = AppHost.launch();

        assertTrue(next instanceof PreferencesActivity);
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        for (String feed : new String[]{"tiapp_feed", "nav_feed", "events_feed", "twitter_feed", "html_feed"}) {
            assertTrue(feed, new File(files, feed + ".json").length() > 0);
        }
        assertEquals("Home", FeedModelCache.getInstance().getmNavSettingsFeed().getSortedItems().get(0).getName());
        assertEquals(false, SharedPrefUtil.getInstance().getValue("firstRun", true));
    }

    @Test
    public void laterLaunchOpensTheTabsOfTheNavFeed() {
        SharedPrefUtil.getInstance().putValue("firstRun", false);
        SharedPrefUtil.getInstance().commit();

        Activity next = AppHost.launch();

        assertTrue(next instanceof EssenceBaseActivity);
        TabHost tabs = (TabHost) next.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        assertTrue(AppHost.visibleText(tabs.getTabWidget()).contains("Artists & Speakers"));
        View shown = tabs.getTabWidget().getChildTabViewAt(0);
        int label = ((TextView) shown.findViewById(R.id.tabsText)).getCurrentTextColor();
        assertNotEquals(((ColorDrawable) shown.getBackground()).getColor(), label);
        assertNotEquals(((TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tabsText)).getCurrentTextColor(), label);
    }

    @Test
    public void serverDownRestoresTheBundledFeedsAndStillOpensTheApp() {
        AppHost.standIn("POST", "/_feeds/down");
        SharedPrefUtil.getInstance().putValue("firstRun", false);
        SharedPrefUtil.getInstance().commit();

        Activity next = AppHost.launch();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_connection_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(next instanceof EssenceBaseActivity);
    }
}
