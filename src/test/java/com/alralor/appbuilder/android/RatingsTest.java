/*
 * Tests the main screen's rating prompt, whose state lives in the AppRatings_settings preferences.
 * Creating the main screen raises AppRatings_appRunCount. On the run where the count reaches 5,
 * the prompt appears after a delay that the tests bound between 2.5 and 3.5 seconds of looper
 * time. The buttons Rate, Remind me and Ignore set what happens on later runs, and a pause or a
 * missing network keeps the prompt from showing. wait moves Robolectric's main looper clock
 * forward, and click taps a button and drains the looper.
 */
package com.alralor.appbuilder.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ui.activities.EssenceBaseActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ratings prompt of the main screen: run count, delay, Rate / Remind me / Ignore, pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class RatingsTest {
    Context mApp = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the rating code reads; tests seed the run count here before
     * opening the main screen.
     */
    SharedPreferences mRatings = mApp.getSharedPreferences("AppRatings_settings", Context.MODE_PRIVATE);

    @Test
    public void theRunThatReachesTheCountPromptsAfterTheDelayAndRateOpensTheStorePageForGood() {
        // A seeded count of 4 becomes 5 when the screen opens, so this run is the one that
        // prompts.
        mRatings.edit().putLong("AppRatings_appRunCount", 4).commit();
        AppHost.openMainScreen();
        assertEquals(5, runCount());

        // No dialog exists at 2.5 s and one does at 3.5 s, so the delay falls between the two.
        wait(2500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        wait(1000);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.appratings_alert_message), ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertEquals(mApp.getString(R.string.appratings_rate_button_title), prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Rate starts ACTION_VIEW on the market details URI for the package and closes the prompt.
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + mApp.getPackageName()), store.getData());
        assertFalse(prompt.isShowing());

        // A later resumed run with 5 s of waiting adds no dialog, so Rate turns the prompt off for
        // good.
        run().resume();
        wait(5000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateWithoutAStoreAppClosesThePromptForGood() {
        mRatings.edit().putLong("AppRatings_appRunCount", 4).commit();
        AppHost.openMainScreen();
        wait(3500);
        // checkActivities(true) makes an activity start fail when no activity resolves the intent,
        // like a device with no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        click(prompt, AlertDialog.BUTTON_POSITIVE);

        assertFalse(prompt.isShowing());
        // Even when the store cannot open, Rate closes the prompt and writes rateUsEnabled as
        // false.
        assertFalse(mRatings.getBoolean("AppRatings_rateUsEnabled", true));
    }

    @Test
    public void remindMeStartsTheCountAgainAndIgnoreStopsPrompting() {
        mRatings.edit().putLong("AppRatings_appRunCount", 4).commit();
        AppHost.openMainScreen();
        wait(3500);
        // Remind me resets the run count to 0.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, runCount());

        // Each of the four runs creates the screen and raises the count, to 4, which is below the
        // threshold, so no second prompt appears.
        for (int i = 1; i < 5; i++) {
            run().resume().pause().stop().destroy();
        }
        wait(5000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // This fifth run reaches 5 and shows the second prompt.
        run().resume();
        wait(3500);
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // After Ignore, a further run still raises the count to 6 but never prompts.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        run().resume();
        wait(5000);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(6, runCount());
    }

    @Test
    public void promptsStopOnPauseStartOnResumeAndWaitForTheNetwork() {
        // A seeded 3 becomes 4 when the screen opens and 5 when run() creates it again, which
        // shows the count rises on create, not on resume.
        mRatings.edit().putLong("AppRatings_appRunCount", 3).commit();
        AppHost.openMainScreen();
        ActivityController<EssenceBaseActivity> main = run();
        assertEquals(5, runCount());

        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network, 5 s pass without a prompt.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.resume();
        wait(5000);
        main.pause();
        // With the network back, the screen is paused after 2 s, before the delay ends. The 5 s
        // that follow add no dialog, so pausing cancels the pending prompt.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.resume();
        wait(2000);
        main.pause();
        wait(5000);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // A resume with the network present starts the delay again, and the prompt shows after 3.5
        // s.
        main.resume();
        wait(3500);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** A further run of the main screen, created and started. */
    static ActivityController<EssenceBaseActivity> run() {
        // The activity is created and started but not resumed, so each test chooses when to resume
        // it.
        return Robolectric.buildActivity(EssenceBaseActivity.class).create().start();
    }

    long runCount() {
        return mRatings.getLong("AppRatings_appRunCount", 0);
    }

    static void click(AlertDialog dialog, int button) {
        // The looper is drained after the click so the dialog's handler and anything it posts have
        // run before the asserts.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int millis) {
        // idleFor advances the main looper's clock and runs the tasks that come due, so the delays
        // are exercised without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
