package com.alralor.appbuilder.android.caches;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * In-memory image cache holding at most a fixed number of bitmaps; the least recently used goes first.
 */
public class VolleyMemCache {

    private final LruCache<String, Bitmap> mCache;

    public VolleyMemCache(int maxEntries) {
        mCache = new LruCache<String, Bitmap>(maxEntries);
    }

    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
