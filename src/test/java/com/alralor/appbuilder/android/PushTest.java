/*
 * Tests push registration, incoming push messages and the Notifications page. A launch leads to a
 * broadcast with the REGISTRATION action. The resulting id lands in default shared preferences
 * under registrationId, and a form is posted to the echo log. Pushes are sent as RECEIVE
 * broadcasts and end up decoded in AppNotifications and in one shown notification. The
 * Notifications list is driven by raw touch events to check swipe-to-dismiss and undo. Echo forms
 * are filtered by this device's encrypted id, and registration requests are counted from the
 * broadcasts the app sent.
 */
package com.alralor.appbuilder.android;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;

import com.alralor.appbuilder.android.gcm.GCMIntentService;
import com.alralor.appbuilder.android.util.AppNotifications;
import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.alralor.sdk.commons.util.AppConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import ui.activities.PreferencesActivity;
import ui.activities.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration with Echo, incoming push messages and the Notifications list. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Both register and unregister requests are broadcast with this action, and registrations
     * counts them together.
     */
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private final HostedApp mApp = (HostedApp) RuntimeEnvironment.getApplication();

    /**
     * The firstRun flag selects the first screen: true opens the preferences screen, false opens
     * the main screen. It is committed so the app sees it on launch.
     */
    private Activity launch(boolean firstRun) {
        SharedPrefUtil.getInstance().putValue("firstRun", firstRun);
        SharedPrefUtil.getInstance().commit();
        return AppHost.launch();
    }

    private String registrationId() {
        // This stays null until a registration has stored its id.
        return PreferenceManager.getDefaultSharedPreferences(mApp).getString("registrationId", null);
    }

    private String waitForRegistration() {
        AppHost.waitFor(() -> registrationId() != null);
        return registrationId();
    }

    /** The forms the Echo stand-in got from this device (its omniture id is unique to the test). */
    private List<JSONObject> echoForms() throws Exception {
        JSONArray log = new JSONArray(AppHost.standIn("GET", "/_log/echo"));
        List<JSONObject> forms = new ArrayList<JSONObject>();
        for (int i = 0; i < log.length(); i++) {
            JSONObject form = log.getJSONObject(i).getJSONObject("params");
            // Only forms whose device[omniture_id] equals this device's encrypted id are kept, so
            // forms from other devices in the same log are ignored.
            if (AppConfiguration.getEncryptedDeviceId(mApp).equals(form.optString("device[omniture_id]"))) {
                forms.add(form);
            }
        }
        return forms;
    }

    /** The requests the app made of the push service (register or unregister). */
    private int registrations() {
        int count = 0;
        for (Intent sent : shadowOf(mApp).getBroadcastIntents()) {
            count += REGISTRATION.equals(sent.getAction()) ? 1 : 0;
        }
        return count;
    }

    /** The push service's delivery of a message to the app. */
    private void push(String message) {
        // The intent targets the app's package and carries the package as a category. The text
        // goes in the message extra, URL-encoded as the tests pass it.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(mApp.getPackageName());
        intent.addCategory(mApp.getPackageName());
        intent.putExtra("message", message);
        mApp.sendBroadcast(intent);
    }

    /**
     * Gives "id message" strings in store order; PushRulesTest uses it too.
     */
    static List<String> stored() {
        List<String> messages = new ArrayList<String>();
        for (AppNotifications.Item item : AppNotifications.getInstance().getNotifications()) {
            messages.add(item.getId() + " " + item.getMessage());
        }
        return messages;
    }

    @Test
    public void launchRegistersWithEchoOnceAndTheNextLaunchSendsNothing() throws Exception {
        // A first-run flag of false skips the preferences screen, so only the launch-time
        // registration runs.
        launch(false);
        String id = waitForRegistration();

        assertEquals(1, echoForms().size());
        JSONObject form = echoForms().get(0);
        // Checked fields: the token equals the registration id, the bundle is the package name,
        // the channel is "4", and the authenticity token is 40 characters long. No device[email]
        // is present before any preferences submit.
        assertEquals(Arrays.asList(id, mApp.getPackageName(), "4", 40, false), Arrays.asList(form.get("device[token]"),
                form.get("device[bundle]"), form.get("device[apps_channel_id]"), form.getString("device[device_authenticity_token]").length(), form.has("device[email]")));

        // On the second launch the id is unchanged, and only one registration broadcast and one
        // Echo form exist in total. So the stored registration is reused.
        mApp.relaunch();
        launch(false);

        assertEquals(id, registrationId());
        assertEquals(1, registrations());
        assertEquals(1, echoForms().size());
    }

    /** The process starts while the device is offline. */
    public static class OfflineStart extends HostedApp {
        /**
         * Static, so the test can restore the network that onCreate saved and removed.
         */
        static NetworkInfo sNetwork;

        @Override
        public void onCreate() {
            // The active network is saved and then cleared before super.onCreate, so the app's
            // start-up code sees no network.
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            sNetwork = named(manager.getActiveNetworkInfo());
            shadowOf(manager).setActiveNetworkInfo(null);
            super.onCreate();
        }
    }

    @Test
    @Config(application = OfflineStart.class)
    public void offlineRegistrationWaitsUntilTheNetworkReturns() throws Exception {
        launch(false);

        // While offline, no registration is requested and no id is stored.
        assertEquals(0, registrations());
        assertNull(registrationId());

        // Restoring the saved network and broadcasting CONNECTIVITY_ACTION is what lets the
        // deferred registration go ahead.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(OfflineStart.sNetwork);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        String id = waitForRegistration();

        assertEquals(1, echoForms().size());
        assertEquals(id, echoForms().get(0).getString("device[token]"));
    }

    @Test
    public void preferencesSubmitSendsTheCommunityIdToEcho() throws Exception {
        // firstRun true opens the preferences screen. The registration is awaited first so the
        // first Echo form exists before the submit.
        Activity preferences = launch(true);
        assertTrue(preferences instanceof PreferencesActivity);
        String id = waitForRegistration();

        ((EditText) preferences.findViewById(R.id.etEmailAddress)).setText("push" + System.nanoTime() + "@festival.example");
        ((CheckBox) ((GridLayout) preferences.findViewById(R.id.ll_event_choices)).getChildAt(0)).performClick();
        // The first topic box is ticked so the submit passes validation. The wait then expects a
        // second Echo form from the same device.
        preferences.findViewById(R.id.btnSubmit).performClick();
        AppHost.waitFor(() -> echoForms().size() == 2);

        String communityId = SharedPrefUtil.getInstance().getValue("community_customer_token", "");
        assertTrue(communityId.length() > 0);
        // The second form reuses the registration id and carries the saved community id in its
        // device[email] field.
        assertEquals(Arrays.asList(id, communityId), Arrays.asList(echoForms().get(1).get("device[token]"), echoForms().get(1).get("device[email]")));
    }

    @Test
    public void pushedMessageIsStoredAndNotifiedAndItsTapOpensTheSplash() throws Exception {
        // The registration is awaited so that the app is registered before any push arrives.
        launch(false);
        waitForRegistration();

        // The repeated "Doors open at 6!" is stored once. "Merch 20% off" holds a bare percent
        // sign and is stored as sent. The other messages are URL-decoded.
        push("Doors+open+at+6%21");
        push("Doors+open+at+6%21");
        push("Merch 20% off");
        push("Main+stage%3A+8pm");
        // The wait accepts three or more items, and the exact comparison below then rules out a
        // fourth.
        AppHost.waitFor(() -> stored().size() >= 3);

        assertEquals("[0 Doors open at 6!, 1 Merch 20% off, 2 Main stage: 8pm]", stored().toString());
        NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only one notification is shown, under id 1, and it holds the latest message.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getNotification(1);
        assertEquals("Essence Festival", shadowOf(shown).getContentTitle().toString());
        assertEquals("Main stage: 8pm", shadowOf(shown).getContentText().toString());

        // Sending the notification's content intent stands for the user's tap; it must open the
        // splash screen.
        shown.contentIntent.send();
        assertTrue(AppHost.follow() instanceof SplashActivity);
    }

    @Test
    public void serviceThatNoClientBoundOrThatHasNoListenerKeepsTheIdAndRegisters() {
        // Created without running the main looper, so the app's own registration does not start meanwhile.
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).get();
        // onCreate is called directly because buildService().get() does not run it.
        service.onCreate();
        // onRegistered is not public, so it is called by reflection; it stores the given id.
        ReflectionHelpers.callInstanceMethod(service, "onRegistered", ClassParameter.from(Context.class, mApp), ClassParameter.from(String.class, "id-1"));
        assertEquals("id-1", registrationId());
        // With a null listener the new id is still stored.
        service.onEchoRegistrationComplete("id-2", null);
        assertEquals("id-2", registrationId());

        int sent = registrations();
        ((GCMIntentService.GCMBinder) service.onBind(new Intent(mApp, GCMIntentService.class))).register();
        // Calling register on the binder sends exactly one more registration broadcast.
        assertEquals(sent + 1, registrations());
    }

    @Test
    public void notificationsPageListsDismissesAndUndoes() {
        // The messages are stored before launch so the page lists them. The second holds an HTML
        // link, which the list shows as its text only while the store keeps the markup.
        AppNotifications.getInstance().saveMessage("Doors open at 6!");
        AppNotifications.getInstance().saveMessage("See <a href=\"http://127.0.0.1:8090/pages/privacy.html\">the line-up</a>");
        final Activity main = launch(false);

        AppHost.more(main, "Notifications");
        AppHost.waitFor(() -> main.findViewById(R.id.notificationsList) != null);
        final ListView list = (ListView) main.findViewById(R.id.notificationsList);
        AppHost.waitFor(() -> list.getChildCount() == 2);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String text = AppHost.visibleText(list);
        // Each row shows the message, then today's date and a time with no spaces.
        assertTrue(text, text.matches("Doors open at 6!\n" + today + " \\S+\nSee the line-up\n" + today + " \\S+\n"));

        // A slow swipe to the right that starts on the first row's date.
        View date = list.getChildAt(0).findViewById(R.id.tvSubTitle);
        // The gesture has 11 events at 40 ms steps. Its x goes from 20 to 320 in steps of 30, and
        // its y stays at the vertical middle of the date view. The first event is DOWN, the last
        // is UP and the rest are MOVE.
        int[] at = new int[2];
        date.getLocationInWindow(at);
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(start, start + i * 40, action, 20 + i * 30, at[1] + date.getHeight() / 2f, 0));
        }
        // Idling one second of clock time lets the dismissal run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The dismissed row leaves both the list and the store, where id 0 is gone, and the undo
        // bar appears.
        assertFalse(AppHost.visibleText(list).contains("Doors open"));
        assertEquals("[1 See <a href=\"http://127.0.0.1:8090/pages/privacy.html\">the line-up</a>]", stored().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.undoBar).getVisibility());

        // Undo puts id 0 back at the top, restores two items in the store and hides the bar.
        main.findViewById(R.id.undoDeleteButton).performClick();
        AppHost.waitFor(() -> list.getChildCount() == 2);

        assertTrue(AppHost.visibleText(list).startsWith("Doors open at 6!\n"));
        assertEquals(2, stored().size());
        assertEquals(View.GONE, main.findViewById(R.id.undoBar).getVisibility());
    }
}
