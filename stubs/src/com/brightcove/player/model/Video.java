// Stand-in for Brightcove's Video (not served by any registry): one catalog entry, carrying the
// URL that BrightcoveVideoView plays.
package com.brightcove.player.model;

public class Video {
    private final String mUrl;

    public Video(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
