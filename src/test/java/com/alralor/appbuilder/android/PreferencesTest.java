/*
 * Drives the preferences screen under Robolectric and checks its results. Each test ticks topic
 * check boxes, enters an e-mail, then submits, skips or updates. It then checks what the app saved
 * through SharedPrefUtil and which requests reached the lucie and community logs, fetched with
 * AppHost.standIn. The helpers read and tap the topic grid, filter a service's JSON log by one
 * param, and flatten Community calls into strings that can be compared. The unique mEmail of each
 * test instance is what ties log entries to the test that made them.
 */
package com.alralor.appbuilder.android;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;

import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.alralor.appbuilder.android.util.StringUtils;
import com.alralor.sdk.gcm.TIGCMHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ui.activities.EssenceBaseActivity;
import ui.activities.PreferencesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preferences screen, the Lucie customer, the Community profile and the topic bookmarks. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    /**
     * System.nanoTime makes the address differ for each test instance, so filtering the logs by
     * e-mail finds only this test's requests.
     */
    private final String mEmail = "fan" + System.nanoTime() + "@festival.example";

    /**
     * The app reads and writes the same instance, so tests use it both to seed state and to check
     * what the app stored.
     */
    private static SharedPrefUtil prefs() {
        return SharedPrefUtil.getInstance();
    }

    /** Taps the named topic boxes, then lists the checked ones. */
    private static List<String> topics(Activity screen, String... tap) {
        // Each box is tapped before its state is read, so the result already reflects the taps. A
        // box that was already checked is unchecked by its tap. The list follows grid order, not
        // the order of the names given. With no names, the method only reads. For example, tapping
        // Festival Foodies, Mom Club and Singles Club, then Singles Club again, leaves [Festival
        // Foodies, Mom Club].
        GridLayout boxes = (GridLayout) screen.findViewById(R.id.ll_event_choices);
        List<String> checked = new ArrayList<String>();
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            // Matching is on the exact label text, so a name that no box carries is skipped
            // without error.
            if (Arrays.asList(tap).contains(box.getText().toString())) {
                box.performClick();
            }
            if (box.isChecked()) {
                checked.add(box.getText().toString());
            }
        }
        return checked;
    }

    private void submit(Activity screen, String email) {
        ((EditText) screen.findViewById(R.id.etEmailAddress)).setText(email);
        // Validation and navigation happen in the activity's click handler; this only types the
        // text and taps the button.
        screen.findViewById(R.id.btnSubmit).performClick();
    }

    private static void waitForSynced(final String... topics) {
        AppHost.waitFor(() -> {
            for (String topic : topics) {
                // A topic's sync flag is stored under its name followed by ISSYNCED. The condition
                // holds only once every named topic's flag is true, and at once when no topics are
                // given.
                if (!prefs().getValue(topic + "ISSYNCED", false)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The stand-in's log entries whose param (or field) key equals value. */
    private static List<JSONObject> received(String service, String key, String value) throws Exception {
        // Each log entry is a JSON object with a params object and, as read elsewhere, method,
        // route, status and answer fields.
        JSONArray log = new JSONArray(AppHost.standIn("GET", "/_log/" + service));
        List<JSONObject> entries = new ArrayList<JSONObject>();
        for (int i = 0; i < log.length(); i++) {
            JSONObject entry = log.getJSONObject(i);
            // The key is looked up in params first and falls back to a top-level field of the same
            // name. An entry lacking both gives an empty string, which matches no non-empty value.
            if (value.equals(entry.getJSONObject("params").optString(key, entry.optString(key)))) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /** The Community calls made with this Lucie token: method, route, status and what was sent. */
    private static List<String> communityCalls(String token) throws Exception {
        List<String> calls = new ArrayList<String>();
        for (JSONObject call : received("community", "token", token)) {
            JSONObject p = call.getJSONObject("params");
            // The fields are joined without separators, and a missing param adds an empty string.
            // So a GET with no params reads as "GET session 401 " with a trailing space. A
            // bookmark POST with content id essencefest-mom-club and section essencefest reads
            // "POST profile/bookmarks 200 essencefest-mom-clubessencefest".
            calls.add(call.getString("method") + " " + call.getString("route") + " " + call.getInt("status") + " "
                    + p.optString("profile[name]") + p.optString("profile[email]") + p.optString("resource[content_id]")
                    + p.optString("section_name"));
        }
        return calls;
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField looks only in the given class, not its superclasses, which is why the
        // declaring type is passed apart from the owner object.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void submitCreatesTheCustomerAndBookmarksTheCheckedTopics() throws Exception {
        // On this launch AppHost.launch yields the preferences screen, which the next line checks.
        Activity screen = AppHost.launch();
        assertTrue(screen instanceof PreferencesActivity);
        topics(screen, "Festival Foodies", "Mom Club", "Singles Club");
        // Tapping Singles Club a second time unchecks it. It therefore counts as toggled off,
        // which is why a DELETE for it is expected below.
        topics(screen, "Singles Club");

        submit(screen, mEmail);

        Activity main = AppHost.follow();
        assertTrue(main instanceof EssenceBaseActivity);
        waitForSynced("Festival Foodies", "Mom Club", "Singles Club");
        JSONObject customer = received("lucie", "email", mEmail).get(0);
        JSONObject sent = customer.getJSONObject("params");
        // The expected first name is the e-mail's local part. The test requires lname festival and
        // a password equal to the SHA hash of festival, then the e-mail, then that first name.
        String fname = mEmail.substring(0, mEmail.indexOf('@'));
        assertEquals(fname + " festival", sent.getString("fname") + " " + sent.getString("lname"));
        assertEquals(StringUtils.makeSHAHash("festival" + mEmail + fname), sent.getString("password"));
        JSONObject token = customer.getJSONObject("answer");
        // The token and communityId returned in the customer answer must be the values saved in
        // prefs.
        assertEquals(token.getString("token"), prefs().getValue("lucie_customer_token", ""));
        assertEquals(token.getString("communityId"), prefs().getValue("community_customer_token", ""));
        assertEquals(mEmail, prefs().getValue("userEmail", ""));
        // The community id is handed on to the push registration.
        Object gcm = field(RuntimeEnvironment.getApplication(), AppBuilder.class, "mGCMHelper");
        assertEquals(token.getString("communityId"), field(gcm, TIGCMHelper.class, "mLucieIdentifier"));

        // No session yet (401), so the profile is created, named by the community id; then each toggled topic.
        List<String> calls = communityCalls(token.getString("token"));
        // The first two calls are checked in order. The profile entry concatenates the name, which
        // is the first 11 characters of the community id, with the e-mail. The substring needs a
        // community id of at least 11 characters.
        assertEquals(Arrays.asList("GET session 401 ",
                "POST profiles/create 200 " + token.getString("communityId").substring(0, 11) + mEmail), calls.subList(0, 2));
        // Five calls are the session check, the profile creation, two bookmark POSTs and one
        // DELETE. The bookmark calls are checked with contains, so their order is free.
        assertEquals(5, calls.size());
        assertTrue(calls.contains("POST profile/bookmarks 200 essencefest-festival-foodiesessencefest"));
        assertTrue(calls.contains("POST profile/bookmarks 200 essencefest-mom-clubessencefest"));
        assertTrue(calls.contains("DELETE profile/bookmarks/essencefest-singles-club 200 essencefest"));

        // Later visits show exactly the topics ticked at the submit, also after a visit without Update.
        AppHost.more(main, "Preferences");
        assertEquals(Arrays.asList("Festival Foodies", "Mom Club"), topics(main));
        // Back leaves the screen without pressing Update; idling lets that finish before the
        // second visit.
        main.onBackPressed();
        AppHost.idle();
        AppHost.more(main, "Preferences");
        assertEquals(Arrays.asList("Festival Foodies", "Mom Club"), topics(main));
    }

    @Test
    public void invalidEmailOrNoTopicShowsAToastAndSendsNothing() throws Exception {
        // The first submit fails on the address without a top-level domain. The second tap on
        // Naturalistas then unchecks it, so the valid address fails on having no topic.
        Activity screen = AppHost.launch();
        topics(screen, "Naturalistas");
        submit(screen, "fan@festival");
        assertEquals("Invalid Email", ShadowToast.getTextOfLatestToast());

        topics(screen, "Naturalistas");
        submit(screen, mEmail);
        assertEquals("Must select at-least one option", ShadowToast.getTextOfLatestToast());

        // The looper is drained first so that any activity start or request the submit queued
        // would already have shown up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(received("lucie", "email", mEmail).isEmpty());
    }

    @Test
    public void skipOpensTheMainScreenWithoutSending() throws Exception {
        // Both an e-mail and a topic are entered, to show that Skip sends neither and saves no
        // userEmail.
        Activity screen = AppHost.launch();
        topics(screen, "Amen Corner");
        ((EditText) screen.findViewById(R.id.etEmailAddress)).setText(mEmail);

        screen.findViewById(R.id.btnSkipThisStep).performClick();

        assertTrue(AppHost.follow() instanceof EssenceBaseActivity);
        assertTrue(received("lucie", "email", mEmail).isEmpty());
        assertEquals("", prefs().getValue("userEmail", ""));
    }

    @Test
    public void secondVisitShowsTheSavedEmailAndUpdatesTheTopics() throws Exception {
        // What an earlier submit left: the e-mail and one synced topic.
        prefs().putValue("firstRun", false);
        // With firstRun false, launch opens the main screen rather than the preferences screen,
        // hence the variable name main.
        prefs().putValue("userEmail", mEmail);
        prefs().putValue("Mom Club", true);
        prefs().putValue("Mom ClubISSYNCED", true);
        // The commit makes the seeded values stored before the app starts and reads them.
        prefs().commit();
        Activity main = AppHost.launch();

        AppHost.more(main, "Preferences");

        assertEquals(mEmail, ((EditText) main.findViewById(R.id.etEmailAddress)).getText().toString());
        // A saved e-mail switches the screen into update mode: Update is shown and the submit and
        // skip buttons are hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnUpdate).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.buttonsLayout).getVisibility());
        // Mom Club comes back checked, so the tap unchecks it.
        assertEquals(Arrays.asList("Beauty Queens"), topics(main, "Mom Club", "Beauty Queens"));

        main.findViewById(R.id.btnUpdate).performClick();

        assertTrue(AppHost.follow() instanceof EssenceBaseActivity);
        waitForSynced("Mom Club", "Beauty Queens");
        // Exactly one customer request was made for the address, and it came from Update, since
        // the seeding sent none.
        assertEquals(1, received("lucie", "email", mEmail).size());
        // The Lucie token is read from prefs, where the Update's customer request left it.
        List<String> calls = communityCalls(prefs().getValue("lucie_customer_token", ""));
        assertTrue(calls.contains("POST profile/bookmarks 200 essencefest-beauty-queensessencefest"));
        assertTrue(calls.contains("DELETE profile/bookmarks/essencefest-mom-club 200 essencefest"));
    }

    @Test
    public void aRecreatedPreferencesScreenShowsOneForm() {
        // setup() creates, starts and resumes the activity. recreate() then rebuilds it, and the
        // container must still hold a single child, not a restored form plus a new one.
        ActivityController<PreferencesActivity> screen = Robolectric.buildActivity(PreferencesActivity.class).setup();
        assertEquals(1, ((ViewGroup) screen.recreate().get().findViewById(R.id.fragment_container)).getChildCount());
    }
}
