/*
 * Abstract application base that stores itself as a process-wide instance in onCreate and requires
 * subclasses to supply the GCM sender id; getInstance returns null until onCreate runs.
 */
package com.alralor.appbuilder.android;

import android.app.Application;

import com.alralor.sdk.gcm.TIGCMHelper;

public abstract class TimeIncApplication extends Application implements TIGCMHelper.Listener {
    private static TimeIncApplication instance = null;

    public abstract String getGCMSenderId();
    public TimeIncApplication() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static TimeIncApplication getInstance() {
        return instance;
    }
}
