/*
 * Robolectric tests drive the Videos screen reached from the More menu, from the inline players in
 * the list to the full-screen activity that a tap opens. openVideos opens the main screen and
 * waits for the list to exist. player scrolls a row into view, idles the main looper and returns
 * the row's inner VideoView, so its shadow can report the URI that the catalog lookup set. Catalog
 * lookups run on a worker thread and answer on the main looper, so each URI assertion comes after
 * a waitFor. tracked reads the local analytics log for a hit from this device on the first video's
 * page, and the tests poll it because hits arrive asynchronously.
 */
package com.alralor.appbuilder.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.VideoView;

import com.alralor.appbuilder.android.ui.activities.FullScreenVideoActivity;
import com.alralor.sdk.commons.util.AppConfiguration;
import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import model.VideosFeed;
import ui.adapters.VideosAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More -> Videos: the list with inline players, and a tap that plays a video full screen. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    /**
     * The URL the catalog gives for video id 1001; the inline row player and the full-screen
     * player must both end up with it.
     */
    private static final String FIRST_VIDEO_URL = "http://127.0.0.1:8090/media/1001.mp4";

    @Test
    public void aTapPlaysTheVideoFullScreenFromTheCatalog() throws JSONException {
        ListView videos = openVideos();

        // The feed lists them out of order, with a hidden one between.
        assertEquals(2, videos.getCount());
        // Position 0 must be the first video, because tracked() matches hits against this name in
        // lower case on the page path.
        assertEquals("Festival Highlights", ((VideosFeed.Items) videos.getItemAtPosition(0)).getName());
        assertEquals("Alice Monroe Live", ((VideosFeed.Items) videos.getItemAtPosition(1)).getName());
        final VideoView inline = player(videos, 0);
        // The URI stays null until the catalog's answer is posted back to the main looper, so
        // asserting at once would race the lookup.
        AppHost.waitFor(() -> shadowOf(inline).getVideoURIString() != null);
        assertEquals(FIRST_VIDEO_URL, shadowOf(inline).getVideoURIString());

        // Tapping the inline VideoView itself, the view returned by getSurfaceView, is what must
        // open the full-screen player.
        inline.performClick();
        Activity full = AppHost.follow();

        assertTrue(full instanceof FullScreenVideoActivity);
        // The intent carries the catalog id rather than the URL, so the full-screen screen has to
        // look the video up again before it can play.
        assertEquals("1001", full.getIntent().getStringExtra(FullScreenVideoActivity.EXTRA_VIDEO_ID));
        assertEquals("Festival Highlights", full.getIntent().getStringExtra(FullScreenVideoActivity.VIDEO_TITLE));
        // getSurfaceView hands back the wrapped VideoView, which is the view the shadow can
        // inspect.
        final VideoView player = (VideoView) ((BrightcoveVideoView) full.findViewById(R.id.full_screen_brightcove)).getSurfaceView();
        AppHost.waitFor(() -> shadowOf(player).getVideoURIString() != null);
        assertEquals(FIRST_VIDEO_URL, shadowOf(player).getVideoURIString());
        // Playback must begin as soon as the URI is set, with no further tap.
        assertTrue(player.isPlaying());
        // The start hit must arrive, and the completion hit must not be sent before the video
        // ends.
        AppHost.waitFor(() -> tracked("media.start"));
        assertFalse(tracked("media.complete"));

        // Robolectric plays no media, so the test fires the completion listener itself and passes
        // null for the MediaPlayer; the listener must cope without it.
        shadowOf(player).getOnCompletionListener().onCompletion(null);

        AppHost.waitFor(() -> tracked("media.complete"));
    }

    @Test
    public void aVideoTheCatalogCannotFindClosesThePlayer() {
        // The activity is started directly with an id the catalog has no entry for, so Catalog's
        // non-200 status ends in onError and the screen must finish itself.
        final Activity full = AppHost.start(FullScreenVideoActivity.class, new Intent().putExtra(FullScreenVideoActivity.EXTRA_VIDEO_ID, "9999"));

        AppHost.waitFor(() -> full.isFinishing());
    }

    @Test
    public void offlineATapShowsTheToastAndOpensNothing() {
        ListView videos = openVideos();
        // The network is cleared only after the feed has loaded, so the list is present and only
        // the tap happens offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        player(videos, 0).performClick();

        assertEquals(videos.getContext().getString(R.string.offline_video_message), ShadowToast.getTextOfLatestToast());
        // No activity may be queued, so the connectivity check has to run before any full-screen
        // intent is sent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnVideoAndDescriptionAndAFailedLookupLeavesItEmpty() {
        ListView videos = openVideos();
        // The catalog's answers, given in the order a slow network may give them.
        final List<VideoListener> answers = new ArrayList<VideoListener>();
        // A fresh adapter whose catalog only records listeners lets the test choose when, and in
        // what order, each lookup answers.
        VideosAdapter adapter = new VideosAdapter(videos.getContext(), R.layout.row_with_video);
        adapter.setCatalog(new Catalog("") {
            @Override
            public void findVideoByID(String videoId, VideoListener listener) {
                answers.add(listener);
            }
        });
        // Row 0 is a teaser with id 1009 and row 1 reuses the first feed item, id 1001.
        adapter.add(new Gson().fromJson("{\"name\":\"Teaser\",\"bc_id\":\"1009\"}", VideosFeed.Items.class));
        adapter.add((VideosFeed.Items) videos.getItemAtPosition(0));
        // Binding position 0 and then rebinding the same view to position 1 imitates ListView
        // recycling, so answers holds the 1009 listener first and the 1001 listener second.
        View row = adapter.getView(0, null, videos);
        adapter.getView(1, row, videos);
        VideoView player = (VideoView) ((BrightcoveVideoView) row.findViewById(R.id.vvVideo)).getSurfaceView();

        // The answers arrive in reverse order: the row's current item answers first, then the
        // stale 1009 lookup, which the row must ignore and keep the 1001 URL.
        answers.get(1).onVideo(new Video(FIRST_VIDEO_URL));
        answers.get(0).onVideo(new Video("http://127.0.0.1:8090/media/1009.mp4"));
        assertEquals(FIRST_VIDEO_URL, shadowOf(player).getVideoURIString());
        // The description is shown once the row's own video has loaded.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvDescription).getVisibility());

        // Rebinding to position 0 starts a third lookup, and its error must clear the player
        // rather than leave the previous URL in place.
        adapter.getView(0, row, videos);
        answers.get(2).onError("HTTP 404");
        assertNull(shadowOf(player).getVideoURIString());
    }

    /** Whether the stand-in analytics server got this run's hit for an action on the first video. */
    private static boolean tracked(String action) throws JSONException {
        // Hits are matched on this device's id, so entries in the shared log from other runs are
        // not counted.
        String visitor = AppConfiguration.getEncryptedDeviceId(RuntimeEnvironment.getApplication());
        // Each call reads the whole log again as a JSON array, which lets waitFor call this method
        // repeatedly until a hit shows up.
        JSONArray hits = new JSONArray(AppHost.standIn("GET", "/_log/analytics"));
        for (int i = 0; i < hits.length(); i++) {
            // Entries without a context object are skipped, and optString gives an empty string
            // for any missing key, so such keys never match.
            JSONObject context = hits.getJSONObject(i).optJSONObject("context");
            if (context != null && visitor.equals(context.optString("essencefestdev.encryptedId"))
                    && action.equals(context.optString("a.action"))
                    && "ef|more|videos|festival highlights".equals(context.optString("essencefestdev.virtualPage"))) {
                return true;
            }
        }
        return false;
    }

    /** The inline player of a row, scrolled into view. */
    private static VideoView player(ListView list, int position) {
        // setSelection takes effect only after layout, so the main looper is idled before the
        // children are read.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // Child indexes count from the first visible row; for example, position 3 with row 2 first
        // visible is child 1.
        BrightcoveVideoView row = (BrightcoveVideoView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.vvVideo);
        return (VideoView) row.getSurfaceView();
    }

    private static ListView openVideos() {
        final Activity main = AppHost.openMainScreen();
        AppHost.more(main, main.getString(R.string.more_options_videos));
        // The list is added to the view tree only after the More option is chosen, so the test
        // waits for it before casting.
        AppHost.waitFor(() -> main.findViewById(R.id.videoList) != null);
        return (ListView) main.findViewById(R.id.videoList);
    }
}
