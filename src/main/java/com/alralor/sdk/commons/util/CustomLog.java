package com.alralor.sdk.commons.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, one method per level used by the SDK.
 */
public class CustomLog {

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
