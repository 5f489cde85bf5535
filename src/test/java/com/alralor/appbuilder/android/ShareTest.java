/*
 * Taps through an item detail's share dialog and checks the Intent that each option starts.
 * openFirstArtist reaches the first artist's detail, share() opens the dialog and taps the option
 * with the given label, and nextStarted() takes the next activity start that Robolectric recorded
 * for the application, or null when none is left. The Facebook test calls installFacebookApp
 * before opening the screen so that the share resolves to that app.
 */
package com.alralor.appbuilder.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ListView;

import com.alralor.appbuilder.android.sharing.facebook.FacebookController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Item detail -> share icon -> Facebook, Twitter, E-mail or Text, with the app-settings verbiage for the item. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Every expected share text is the item verbiage followed directly by this newline and app
     * link.
     */
    private static final String APP_LINK = "\nGet the festival app: http://127.0.0.1:8090/pages/app.html";

    /** Main screen -> Artists & Speakers -> the first artist (Alice Monroe). */
    private Activity openFirstArtist() {
        final Activity main = AppHost.openMainScreen();
        AppHost.tab(main, 2);
        AppHost.waitFor(() -> main.findViewById(R.id.rgArtistSpeakerTabs) != null);
        final ListView list = (ListView) main.findViewById(R.id.rgArtistSpeakerTabs).getRootView().findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getChildCount() > 0);
        // Passes the row view, position and id as a real tap would, which opens the artist's
        // detail.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppHost.waitFor(() -> main.findViewById(R.id.ivShareButton) != null);
        assertEquals("Alice Monroe", AppHost.visibleText(main.findViewById(R.id.tvItemTitle)).trim());
        return main;
    }

    /** Taps the share icon, then the option with that label. */
    private static void share(Activity main, String option) {
        main.findViewById(R.id.ivShareButton).performClick();
        final ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.shareOptionsList);
        // All four option rows, one per share option, must be laid out before their labels can be
        // read.
        AppHost.waitFor(() -> options.getChildCount() == 4);
        // Clicks each row whose trimmed label equals the option. A label that matches no row
        // starts nothing, and nextStarted then returns null.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (AppHost.visibleText(options.getChildAt(i)).trim().equals(option)) {
                options.performItemClick(options.getChildAt(i), i, i);
            }
        }
        AppHost.waitFor(() -> true);
    }

    private static Intent nextStarted() {
        // Removes the intent it returns from the recorded list, so successive calls see successive
        // starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * An installed Facebook app that answers the SDK's native share intent. The SDK trusts any such
     * app on an emulator ("generic" brand) running a debuggable build, which is what the test device is.
     */
    private static void installFacebookApp() {
        ShadowBuild.setBrand("generic");
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ComponentName share = new ComponentName("com.facebook.katana", "com.facebook.katana.ProxyAuth");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(share);
        IntentFilter filter = new IntentFilter("com.facebook.platform.PLATFORM_ACTIVITY");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With the PLATFORM_ACTIVITY action and the default category, resolving the SDK's share
        // intent finds this activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(share, filter);
    }

    @Test
    public void facebookOpensTheFacebookShareDialogWithTheItemText() {
        installFacebookApp();
        Activity main = openFirstArtist();

        share(main, "Facebook");

        Intent started = nextStarted();
        assertEquals("com.facebook.platform.PLATFORM_ACTIVITY", started.getAction());
        assertEquals("com.facebook.katana", started.getPackage());
        Bundle extras = started.getExtras();
        // Checks with contains on the extras' text, which also serves as the failure message,
        // because the message sits among other extras.
        assertTrue(extras.toString(), extras.toString().contains("I am going to see Alice Monroe at the festival!" + APP_LINK));
    }

    @Test
    public void twitterEmailAndTextStartTheirAppsWithTheItemText() {
        // The text-message intent is expected to target this package, as checked below.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        Activity main = openFirstArtist();

        share(main, "Twitter");
        Intent tweet = nextStarted();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("Catch Alice Monroe with me at the festival!" + APP_LINK, tweet.getStringExtra(Intent.EXTRA_TEXT));

        share(main, "Email");
        // Email starts a chooser, and the send intent itself is the chooser's EXTRA_INTENT.
        Intent email = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("See you at the festival", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join me for Alice Monroe at the festival." + APP_LINK, email.getStringExtra(Intent.EXTRA_TEXT));

        share(main, "Text Message");
        Intent sms = nextStarted();
        assertEquals("com.example.sms", sms.getPackage());
        assertEquals("Meet me at Alice Monroe!" + APP_LINK, sms.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookControllerSharesTheLinkThroughAChooser() throws Exception {
        // No Facebook app is installed here. The link arrives as the whole EXTRA_TEXT inside a
        // chooser, and the message Hi is not part of it.
        new FacebookController("app-id", RuntimeEnvironment.getApplication()).shareOnFacebook("http://127.0.0.1:8090/pages/app.html", "Hi", null);

        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://127.0.0.1:8090/pages/app.html", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutTheFacebookAppOrOfflineOnlyAToastShows() {
        Activity main = openFirstArtist();

        // Facebook is tried while the network is still up, so this toast comes from the missing
        // app.
        share(main, "Facebook");
        assertEquals("Facebook app not installed", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // A null active network makes the device report offline, and Email then only shows a
        // toast.
        shadowOf((ConnectivityManager) main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        share(main, "Email");
        assertEquals("No Network Available", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }
}
