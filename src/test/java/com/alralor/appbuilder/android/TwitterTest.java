/*
 * Checks the Twitter screen under More: its rows, pull to refresh, row recycling in
 * TwitterAdapter, and reply and retweet. openTwitterList reaches the list and waits for its three
 * rows; the second row holds the tweet that MAYA_TWEET names. Effects on the Twitter side are read
 * back by twitterCall from the call log that AppHost.standIn returns. Sign-in is completed by
 * authorize, which fetches the page the login WebView loaded and hands its allow link to the
 * WebView's client.
 */
package com.alralor.appbuilder.android;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.sharing.twitter.TwitterController;
import com.alralor.appbuilder.android.sharing.twitter.TwitterLoginActivity;
import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.TwitterFeed;
import ui.adapters.TwitterAdapter;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More -> Twitter: the list, a pull to refresh, sign-in, reply and retweet against the Twitter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    /**
     * Id of the tweet in row 1, expected as the reply target and inside the retweet route.
     */
    private static final String MAYA_TWEET = "1143000000000000002";

    /** Main screen -> More tab -> Twitter; returns the Twitter list once its rows are shown. */
    private static ListView openTwitterList() {
        final Activity activity = AppHost.openMainScreen();
        AppHost.more(activity, activity.getString(R.string.more_options_twitter));
        AppHost.waitFor(() -> activity.findViewById(R.id.pullToRefreshLayout) != null);
        ListView list = (ListView) activity.findViewById(R.id.pullToRefreshLayout).findViewById(R.id.listView);
        // The feed is expected to show three tweets, and waiting for them makes the row indexes
        // valid.
        AppHost.waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    /** The stand-in's latest record of a Twitter call on the route that mentions the needle. */
    private static JSONObject twitterCall(String route, String needle) throws Exception {
        JSONArray log = new JSONArray(AppHost.standIn("GET", "/_log/twitter"));
        // Scans from the newest record back, so when several records match, the latest call wins.
        // The route must match exactly, while the needle may appear anywhere in the record's JSON
        // text.
        for (int i = log.length() - 1; i >= 0; i--) {
            JSONObject call = log.getJSONObject(i);
            if (call.getString("route").equals(route) && call.toString().contains(needle)) {
                return call;
            }
        }
        throw new AssertionError("no " + route + " call with " + needle);
    }

    /** The user taps "Authorize app" on the sign-in page the WebView was sent to. */
    private static void authorize(final WebView web) {
        AppHost.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Drops the scheme and host so that standIn receives only the path and query.
        String page = AppHost.standIn("GET", shadowOf(web).getLastLoadedUrl().replace("http://127.0.0.1:8090", ""));
        // Takes the href of the element whose id is allow; if there is none, the page becomes the
        // failure message.
        Matcher allow = Pattern.compile("id=\"allow\" href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, allow.find());
        // Called directly, as the WebView would call it when the link is followed, so the app's
        // own client handles the returned URL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, allow.group(1));
    }

    /** A finger pulls the list down and lets go. */
    private static void pullDown(View layout) {
        long t = SystemClock.uptimeMillis();
        // All events share down time t. The finger goes down at y 20, moves to 300 in 20-pixel
        // steps at event times t+40 to t+300, and lifts at t+320, with x fixed at 100.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 300; y += 20) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 320, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listShowsTheFeedAndAPullReloadsItFromTheServer() {
        // The spinner's "refresh" fires when its animation ends, which needs the real draw passes.
        ShadowView.setUseRealDrawTraversals(true);
        try {
            ListView list = openTwitterList();
            // Row 1 text starts with the handle and the body, then the Reply and Retweet labels.
            assertTrue(AppHost.visibleText(list.getChildAt(1)).startsWith("@mayareed\nEmpower U starts at 10AM in Hall A.\nReply\nRetweet"));
            // Kept so that identity shows when the refresh replaces the cached feed.
            final TwitterFeed before = FeedModelCache.getInstance().getmTwitterFeed();
            PullToRefreshLayout layout = (PullToRefreshLayout) list.getParent();

            pullDown(layout);

            // The layout must already be refreshing right after the release.
            assertTrue(layout.isRefreshing());
            // The spinner settles over the next frames, then the refresh starts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppHost.waitFor(() -> FeedModelCache.getInstance().getmTwitterFeed() != before && !layout.isRefreshing());
            TwitterFeed after = FeedModelCache.getInstance().getmTwitterFeed();
            // assertSame shows that the adapter holds the refreshed feed's own objects.
            assertSame(after.getResponse().getDocs()[0], list.getAdapter().getItem(0));
            assertEquals(3, list.getAdapter().getCount());

            // The list is left, opened again and pulled: the service's reply reaches the left list too.
            Activity main = (Activity) list.getContext();
            main.onBackPressed();
            AppHost.more(main, main.getString(R.string.more_options_twitter));
            pullDown(main.findViewById(R.id.pullToRefreshLayout));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Only a new cached feed is awaited here.
            AppHost.waitFor(() -> FeedModelCache.getInstance().getmTwitterFeed() != after);
        } finally {
            // Real draw traversals are a static setting, so this reset runs even when an assertion
            // fails.
            ShadowView.setUseRealDrawTraversals(false);
        }
    }

    @Test
    public void aRecycledRowOfATweetWithoutAThumbnailDropsTheEarlierImage() {
        ListView list = openTwitterList();
        // A separate adapter holding a tweet from the feed first and, second, a tweet with a body
        // and celebrities but no image fields.
        TwitterAdapter adapter = new TwitterAdapter(list.getContext(), R.layout.item_list_layout_with_twitter_button);
        adapter.add((TwitterFeed.Response.Docs) list.getAdapter().getItem(0));
        adapter.add(new Gson().fromJson("{\"body\":\"Doors open at noon.\",\"celebrities\":[\"@essencefest\"]}", TwitterFeed.Response.Docs.class));
        View row = adapter.getView(0, null, list);
        // The first row must show its loaded image before the row is reused, or the check below
        // would prove nothing.
        BrowseTest.waitForStandInImage((ImageView) row.findViewById(R.id.ivThumbnail));

        // Rebinds the same row to the tweet without an image, as a ListView does when it recycles
        // rows.
        adapter.getView(1, row, list);

        // The thumbnail must fall back to the launcher icon resource instead of keeping the first
        // tweet's image.
        assertEquals(R.drawable.ic_essence_launcher, shadowOf(((ImageView) row.findViewById(R.id.ivThumbnail)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void replySignedOutSignsInThenPostsTheReplyToTheTweet() throws Exception {
        ListView list = openTwitterList();

        // No token is stored yet, so replying is expected to open the sign-in activity.
        list.getChildAt(1).findViewById(R.id.tvTwitterReplyBtn).performClick();

        Activity login = AppHost.follow();
        assertTrue(login instanceof TwitterLoginActivity);
        authorize((WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0));
        AppHost.waitFor(login::isFinishing);
        assertTrue(TwitterLoginActivity.isConnected());
        // The token saved by sign-in, or empty if none was saved, must appear in a successful
        // access-token call.
        String token = SharedPrefUtil.getInstance().getValue(TwitterController.TWITTER_USER_ACCESS_TOKEN_KEY, "");
        assertEquals(200, twitterCall("oauth/access_token", token).getInt("status"));

        list.getChildAt(1).findViewById(R.id.tvTwitterReplyBtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = (EditText) dialog.findViewById(R.id.twitter_reply_edittext);
        // The draft starts with two handles and a trailing space.
        assertEquals("@mayareed @empoweru ", text.getText().toString());
        // nanoTime makes the text unique, so twitterCall finds this post and no earlier one in the
        // log.
        final String reply = "@mayareed @empoweru see you in Hall A " + System.nanoTime();
        text.setText(reply);
        dialog.findViewById(R.id.btn_reply_to_tweet).performClick();

        AppHost.waitFor(() -> "Tweeted Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject call = twitterCall("1.1/statuses/update.json", reply);
        assertEquals(MAYA_TWEET, call.getJSONObject("params").getString("in_reply_to_status_id"));
        assertEquals(token, call.getJSONObject("oauth").getString("oauth_token"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void retweetSignedInPostsTheRetweet() throws Exception {
        ListView list = openTwitterList();
        // A unique token ties the logged call to this test. It is stored with a secret and
        // committed before the tap, so the retweet runs signed in.
        String token = "4242-retweet-" + System.nanoTime();
        SharedPrefUtil.getInstance().putValue(TwitterController.TWITTER_USER_ACCESS_TOKEN_KEY, token);
        SharedPrefUtil.getInstance().putValue(TwitterController.TWITTER_USER_ACCESS_TOKEN_SECRET, "secret");
        SharedPrefUtil.getInstance().commit();

        list.getChildAt(1).findViewById(R.id.tvTwitterRetweetBtn).performClick();

        AppHost.waitFor(() -> "Tweeted Successfully!".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject call = twitterCall("1.1/statuses/retweet/" + MAYA_TWEET + ".json", token);
        // Retweet is a POST to the route that carries the tweet id, answered with status 200.
        assertEquals("POST", call.getString("method"));
        assertEquals(200, call.getInt("status"));
    }
}
