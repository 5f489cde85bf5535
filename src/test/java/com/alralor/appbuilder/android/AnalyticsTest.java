/*
 * Robolectric tests for the app's analytics tracking. One test drives the main screen through
 * several tabs and a speaker list. It then polls GET /_log/analytics until this run's hits arrive,
 * and checks their names, report suite path and context data. The other two call BaseOmnitureUtil
 * directly to check how page properties, share type, subscriber id and network state become
 * context-data keys prefixed with SUITE. hits() filters the shared log by this run's encrypted
 * device id and gathers results across calls in mHits; names() reduces hits to their page or
 * action names.
 */
package com.alralor.appbuilder.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.adobe.mobile.Analytics;
import com.alralor.appbuilder.android.util.BaseOmnitureUtil;
import com.alralor.sdk.commons.util.AppConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.alralor.appbuilder.android.AppHost.idle;
import static com.alralor.appbuilder.android.AppHost.tab;
import static com.alralor.appbuilder.android.AppHost.view;
import static org.robolectric.Shadows.shadowOf;

/**
 * Analytics: the app's trackers through the served Adobe Mobile SDK to the tracking stand-in, which keeps every hit
 * (GET /_log/analytics). Hits are told apart from other runs' by this run's encrypted visitor id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class AnalyticsTest {
    /**
     * Report suite id: the prefix of every context-data key, and the path segment after /b/ss/ in
     * each hit.
     */
    static final String SUITE = "essencefestdev";

    @Test
    public void screensAndActionsReachTheTrackingServerWithTheirPageNamesAndContextData() throws Exception {
        // openMainScreen marks the app as already run, so the splash leads straight to the main
        // screen.
        FragmentActivity main = (FragmentActivity) AppHost.openMainScreen();
        idle();

        tab(main, 2);
        view(main, R.id.rbSpeakerTab).performClick();
        ListView list = (ListView) view(main, R.id.listView);
        // Clicks the first row the way the list's item-click handler expects: its child view,
        // position 0 and its item id.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        view(main, R.id.allEmpowerUEvents).performClick();
        idle();
        tab(main, 4);

        // Screen hits are named by page name; the one action hit is named by its action field,
        // which carries the AMACTION: prefix.
        final List<String> expected = Arrays.asList("essencefest|home", "essencefest|artists and speakers",
                "ef 2015|artists and speakers|speakers", "essencefest|artists and speakers|speakers|dr. maya reed",
                "AMACTION:ef|festival events|empower u|all|dr. maya reed", "essencefest|more");
        // AppHost.waitFor runs the main looper between polls and fails after its timeout if this
        // never turns true.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The SDK's sending thread can end just as a hit is queued, which then waits for the next hit to take
                // it along; the last one is sent from the queue here.
                Analytics.sendQueuedHits();
                // Uses >= rather than ==, so extra hits still end the wait and the equality check
                // below then shows them.
                return names(hits()).size() >= expected.size();
            }
        });
        // Fetched again after the wait so the list includes hits sent by the last poll.
        List<JSONObject> hits = hits();
        assertEquals(expected, names(hits));

        // By the expected order, index 3 is the speaker detail screen hit and index 4 is the
        // action hit.
        JSONObject item = hits.get(3);
        assertTrue(item.getString("path").startsWith("/b/ss/" + SUITE + "/"));
        String[] context = {"category=artists and speakers", "subCategory=speakers", "subSubCategory=dr. maya reed",
                "event=dr. maya reed", "virtualPage=essencefest|artists and speakers|speakers|dr. maya reed", "brand=essencefest",
                "networkState=mobile", "userStatus=free", "lucieSubscriberType=(null)"};
        for (String entry : context) {
            // No value here contains "=", so the split gives exactly a key and a value; the key
            // doubles as the failure message.
            String[] pair = entry.split("=");
            assertEquals(pair[0], pair[1], item.getJSONObject("context").getString(SUITE + "." + pair[0]));
        }
        JSONObject action = hits.get(4);
        // The action hit goes out as a link-type hit, with pe=lnk_o.
        assertEquals("lnk_o", action.getJSONObject("params").getString("pe"));
        // The action's virtualPage lacks the "all" segment that its action name has.
        assertEquals("essencefest|festival events|empower u|dr. maya reed",
                action.getJSONObject("context").getString(SUITE + ".virtualPage"));
    }

    @Test
    public void contextDataTakesThePagePropertiesUnderTheSuitesKeys() {
        // Keys are BaseOmnitureUtil's property constants; the values are mixed case to show that
        // they are lowercased.
        Map<Object, String> page = new HashMap<Object, String>();
        page.put(BaseOmnitureUtil.PROP_SUB_CHANNEL, "Speakers");
        page.put(BaseOmnitureUtil.PROP_SUB_SUB_CHANNEL, "");
        page.put(BaseOmnitureUtil.PROP_EVENT, "Career Lab");
        page.put(BaseOmnitureUtil.PROP_VIRTUAL_PAGE_NAME, "Other|Page");
        // The page map's virtual page name wins over the page name passed as the third argument,
        // as the virtualPage assertion shows.
        Map<String, Object> state = BaseOmnitureUtil.generateStateContextData("Festival Events", page, "essencefest|x");
        assertEquals("festival events", state.get(SUITE + ".category"));
        assertEquals("speakers", state.get(SUITE + ".subCategory"));
        // An empty sub-sub-channel yields no key at all, not an empty value.
        assertFalse(state.containsKey(SUITE + ".subSubCategory"));
        assertEquals("career lab", state.get(SUITE + ".event"));
        assertEquals("other|page", state.get(SUITE + ".virtualPage"));
        // This is the same id that hits() uses to pick this run's entries out of the shared log.
        assertEquals(AppConfiguration.getEncryptedDeviceId(RuntimeEnvironment.getApplication()), state.get(SUITE + ".encryptedId"));
        // A null page map and a null page name give no virtualPage key.
        assertFalse(BaseOmnitureUtil.generateStateContextData("c", null, null).containsKey(SUITE + ".virtualPage"));

        Map<Object, String> share = new HashMap<Object, String>();
        share.put(BaseOmnitureUtil.PROP_SOCIAL_SHARE_TYPE, "twitter");
        Map<String, Object> action = BaseOmnitureUtil.generateActionContextData(null, null, share, "Page");
        assertEquals("share-twitter", action.get(SUITE + ".socialShare"));
        assertEquals("page", action.get(SUITE + ".virtualPage"));
        assertFalse(action.containsKey(SUITE + ".category") || action.containsKey(SUITE + ".lucieId"));
        // The subscriber id is static state, so it is set back to null after the check.
        BaseOmnitureUtil.StateTracker.setLucieSubscriberId("ABC123");
        assertEquals("abc123", BaseOmnitureUtil.generateBaseContextData().get(SUITE + ".lucieId"));
        BaseOmnitureUtil.StateTracker.setLucieSubscriberId(null);
    }

    @Test
    public void theConnectivityReceiverRecordsTheNetworkTypeThatTheHitsCarry() {
        assertEquals("mobile", BaseOmnitureUtil.StateTracker.getNetworkStateType());

        // Makes a connected Wi-Fi network active and broadcasts the change through network().
        network(HostedApp.named(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        assertEquals("wifi", BaseOmnitureUtil.StateTracker.getNetworkStateType());
        // Action context data reads the network type that the receiver recorded.
        assertEquals("wifi", BaseOmnitureUtil.generateActionContextData(null, null, "p").get(SUITE + ".networkState"));
        // A null network sets EXTRA_NO_CONNECTIVITY to true, which the tracker records as offline.
        network(null);
        assertEquals("offline", BaseOmnitureUtil.StateTracker.getNetworkStateType());
    }

    /**
     * Sets the active network on the shadow ConnectivityManager and broadcasts
     * CONNECTIVITY_ACTION, with the no-connectivity flag true exactly when info is null. It then
     * idles so the receiver runs on the main looper.
     */
    static void network(NetworkInfo info) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null));
        idle();
    }

    /** This run's hits, in the order they arrived (kept across other runs' POST /_reset). */
    final Map<String, JSONObject> mHits = new LinkedHashMap<String, JSONObject>();

    /**
     * Reads the whole log on each call and keys matching hits by path. Because LinkedHashMap keeps
     * a key's first position on re-insert, a hit seen again stays once, in its original arrival
     * slot.
     */
    List<JSONObject> hits() throws Exception {
        String me = AppConfiguration.getEncryptedDeviceId(RuntimeEnvironment.getApplication());
        JSONArray log = new JSONArray(AppHost.standIn("GET", "/_log/analytics"));
        for (int i = 0; i < log.length(); i++) {
            JSONObject hit = log.getJSONObject(i);
            // optString returns an empty string when the key is missing, so hits without an id
            // never match.
            if (me.equals(hit.getJSONObject("context").optString(SUITE + ".encryptedId"))) {
                mHits.put(hit.getString("path"), hit);
            }
        }
        return new ArrayList<JSONObject>(mHits.values());
    }

    /** The page name of each screen hit, the action name of each action hit. */
    static List<String> names(List<JSONObject> hits) {
        List<String> names = new ArrayList<String>();
        for (JSONObject hit : hits) {
            // isNull is true for a missing or JSON-null action, which marks a screen hit.
            names.add(hit.isNull("action") ? hit.optString("pageName") : hit.optString("action"));
        }
        return names;
    }
}
