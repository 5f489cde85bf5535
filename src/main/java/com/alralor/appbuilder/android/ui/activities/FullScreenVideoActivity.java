/*
 * Plays one video full screen. It reads a video id from the launching intent's extras and looks
 * the video up through a Brightcove Catalog built from a string resource. On success it adds the
 * video to the view and starts playback; a missing id or a lookup error is logged and the activity
 * finishes. When playback completes, it reports a completion event carrying the title extra from
 * the same intent.
 */
package com.alralor.appbuilder.android.ui.activities;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.MediaController;

import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Video;
import com.brightcove.player.view.BrightcoveVideoView;
import com.alralor.appbuilder.android.R;

import util.EssenceOmnitureUtil;

public class FullScreenVideoActivity extends BaseActivity implements MediaPlayer.OnCompletionListener  {
    public static final String EXTRA_VIDEO_ID = "VideoIfForPlayer";
    public static final String VIDEO_TITLE = "VideoTitle";

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.video_full_screen);

        String vidId = getIntent().getExtras().getString(EXTRA_VIDEO_ID);
        // isEmpty is true for both null and "", so either one ends the activity before any view or
        // catalog is set up.
        if (TextUtils.isEmpty(vidId)) {
            Log.e(EXTRA_VIDEO_ID, "No video Id provided");
            finish();
            return;
        }

        Catalog cat = new Catalog(this.getString(R.string.brightcov_catalog_id));

        final BrightcoveVideoView videoView = (BrightcoveVideoView) findViewById(R.id.full_screen_brightcove);
        // The listener is registered before the lookup, so it is in place before start() can ever
        // be called in the callback.
        videoView.setOnCompletionListener(this);

        MediaController controller = new MediaController(this);
        videoView.setMediaController(controller);
        cat.findVideoByID(vidId, new VideoListener() {
            @Override
            public void onVideo(Video video) {
                // This runs whenever the catalog answers; the video must be added before start()
                // so there is something to play.
                videoView.add(video);
                videoView.start();
            }
            @Override
            public void onError(String error) {
                Log.e(EXTRA_VIDEO_ID, error);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The title is read again from the intent extras, which are assumed present because
        // onCreate already read the id from them.
        EssenceOmnitureUtil.trackVideoCompletedEvent(getIntent().getExtras().getString(VIDEO_TITLE));
    }
}
