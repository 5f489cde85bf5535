// Stand-in for Brightcove's BrightcoveVideoView (not served by any registry): a FrameLayout that
// wraps an android.widget.VideoView and plays the URL a Video carries.
package com.brightcove.player.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brightcove.player.model.Video;

public class BrightcoveVideoView extends FrameLayout {
    private VideoView mVideoView;

    public BrightcoveVideoView(Context context) {
        super(context);
        init(context);
    }

    public BrightcoveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mVideoView = new VideoView(context);
        addView(mVideoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void add(Video video) {
        mVideoView.setVideoURI(Uri.parse(video.getUrl()));
    }

    // Removes the video again, as Brightcove's clear() empties its list of videos.
    public void clear() {
        mVideoView.stopPlayback();
        mVideoView.setVideoURI(null);
    }

    public void start() {
        mVideoView.start();
    }

    public void setMediaController(MediaController controller) {
        mVideoView.setMediaController(controller);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mVideoView.setOnCompletionListener(listener);
    }

    // The view the user taps: the VideoView itself.
    public SurfaceView getSurfaceView() {
        return mVideoView;
    }
}
