// Stand-in for Brightcove's Video (not served by any registry): one catalog entry, carrying the
// URL that BrightcoveVideoView plays.
package com.brightcove.player.model;

public class Video {
    private final String mId;
    private final String mName;
    private final String mUrl;

    public Video(String id, String name, String url) {
        mId = id;
        mName = name;
        mUrl = url;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getUrl() {
        return mUrl;
    }
}
