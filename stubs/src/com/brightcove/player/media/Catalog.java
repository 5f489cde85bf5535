// Stand-in for Brightcove's Catalog (not served by any registry): looks a video up on the
// stand-in server, off the main thread, and answers the listener on the main looper.
package com.brightcove.player.media;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.brightcove.player.model.Video;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

public class Catalog {
    // The stand-in server on loopback answers GET <base>/<id> with {"id","name","url"}, 404 if unknown.
    private static final String VIDEOS_URL = "http://127.0.0.1:8090/brightcove/videos/";
    private static final int TIMEOUT_MS = 10000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // The stand-in server needs no token, so it is not kept.
    public Catalog(String token) {
    }

    public void findVideoByID(final String videoId, final VideoListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Video video = null;
                String error = null;
                try {
                    video = fetchVideo(videoId);
                } catch (Exception e) {
                    error = "Video lookup failed for " + videoId + ": " + e.getMessage();
                }
                final Video fVideo = video;
                final String fError = error;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fVideo != null) {
                            listener.onVideo(fVideo);
                        } else {
                            listener.onError(fError);
                        }
                    }
                });
            }
        }, "Catalog").start();
    }

    private Video fetchVideo(String videoId) throws Exception {
        if (videoId == null || videoId.length() == 0) {
            throw new IllegalArgumentException("no video id");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(VIDEOS_URL + Uri.encode(videoId)).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + status);
            }
            JSONObject json = new JSONObject(IOUtils.toString(connection.getInputStream(), "UTF-8"));
            String url = json.optString("url");
            if (url.length() == 0) {
                throw new IllegalStateException("no url");
            }
            return new Video(url);
        } finally {
            connection.disconnect();
        }
    }
}
