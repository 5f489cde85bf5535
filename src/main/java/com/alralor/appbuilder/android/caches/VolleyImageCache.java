/*
 * Two-level image cache for Volley's ImageLoader. Lookups try an in-memory cache first and fall
 * back to a disk cache, while stores go to both. The disk cache lives in a volley subdirectory of
 * the app's external cache when that storage is mounted and not removable, otherwise of the
 * internal cache.
 */
package com.alralor.appbuilder.android.caches;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.android.volley.toolbox.ImageLoader;

import java.io.File;

public class VolleyImageCache implements ImageLoader.ImageCache {
    /**
     * 5 * 1024 * 1024 * 2 = 10,485,760, passed as the disk cache limit.
     */
    private static final int DEFAULT_DISK_CACHE_SIZE = 5 * 1024 * 1024 * 2;
    private static final String CACHE_DIRECTORY_NAME = "volley";
    private static final int DEFAULT_MEM_CACHE_SIZE = 50;

    private VolleyDiskCache diskCache;
    private VolleyMemCache memCache;
    private Context mContext;

    public VolleyImageCache(Context context) {
        mContext = context;
        memCache = new VolleyMemCache(DEFAULT_MEM_CACHE_SIZE);
        diskCache = new VolleyDiskCache(getDiskCacheDir(), DEFAULT_DISK_CACHE_SIZE);
    }

    @Override
    public Bitmap getBitmap(String url) {
        
        Bitmap img = memCache.getBitmap(url);
        
        // A disk hit is returned as is and not copied back into the memory cache; null means
        // neither level has the URL.
        if (img == null) {
            img = diskCache.getBitmap(url);
        } 
        
        return img;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        memCache.putBitmap(url, bitmap);
        diskCache.putBitmap(url, bitmap);
    }

    public File getDiskCacheDir() {

        final String cachePath;

        // Use external cache only when it is mounted and not removable
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && !isExternalStorageRemovable()) {

            cachePath = getExternalCacheDir(mContext).getPath();
        } else {
            cachePath = mContext.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + CACHE_DIRECTORY_NAME);
    }

    private static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    private static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }

}
