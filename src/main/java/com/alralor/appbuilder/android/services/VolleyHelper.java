/*
 * Process-wide holder for one Volley request queue and an image loader backed by VolleyImageCache.
 * init must run before getInstance, which otherwise logs a warning and returns null; later init
 * calls return the first instance and ignore their context.
 */
package com.alralor.appbuilder.android.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.alralor.appbuilder.android.caches.VolleyImageCache;

public class VolleyHelper {
    private static VolleyHelper vHelper;
    private Context mContext;
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    public static VolleyHelper getInstance() {
        if (vHelper == null) {
            Log.d(VolleyHelper.class.getName(), "VolleyHelper.init() not called yet, Must be called during app boot");
        }
        return vHelper;
    }

    /**
     * The image loader uses the same queue, so image and data requests are scheduled together.
     */
    private VolleyHelper(Context ctx) {
        mContext = ctx;
        mRequestQueue = Volley.newRequestQueue(mContext);
        mImageLoader = new ImageLoader(mRequestQueue, new VolleyImageCache(getContext()));
    }

    public synchronized static VolleyHelper init(Context ctx) {
        if (vHelper == null) {
            vHelper = new VolleyHelper(ctx);
        }
        return vHelper;
    }

    public Context getContext() {
        return mContext;
    }

    public RequestQueue getmRequestQueue() {
        return mRequestQueue;
    }

    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }
}
