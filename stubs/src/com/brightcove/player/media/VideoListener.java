// Stand-in for Brightcove's VideoListener (not served by any registry): the answer to a Catalog
// lookup, given on the main thread.
package com.brightcove.player.media;

import com.brightcove.player.model.Video;

public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public void onError(String error) {
    }
}
