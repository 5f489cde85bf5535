/*
 * Push-message service whose no-argument constructor reads the sender ID from the AppBuilder
 * singleton; the other constructor takes it directly.
 */
package com.alralor.appbuilder.android.gcm;

import com.alralor.appbuilder.android.AppBuilder;

public class GCMIntentService extends com.alralor.sdk.gcm.GCMIntentService {

    public GCMIntentService() {
        super(AppBuilder.getInstance().getGCMSenderId());
    }

    public GCMIntentService(String senderId) {
        super(senderId);
    }

}
