/*
 * Broadcast receiver that routes incoming push intents to this package's GCMIntentService by
 * returning that class's canonical name.
 */
package com.alralor.appbuilder.android.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class TIGCMBroadcastReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getCanonicalName();
    }

}
