// Stand-in for the legacy GCM client's GCMRegistrar (not served by any registry): keeps the
// registration id in the "com.google.android.gcm" preferences. The push service is a host and is not
// rebuilt, so register and unregister answer for it: they send the app's own package the
// com.google.android.c2dm.intent.REGISTRATION broadcast the service would send.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    // Any device will do: the stand-in needs no Google services.
    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            Log.w(TAG, "No receiver for " + ACTION_REGISTRATION + " in " + context.getPackageName());
        }
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = newRegistrationIntent(context);
        intent.putExtra(EXTRA_REGISTRATION_ID, "stub-" + UUID.randomUUID());
        context.sendOrderedBroadcast(intent, null);
    }

    public static void unregister(Context context) {
        Intent intent = newRegistrationIntent(context);
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }

    static void setRegistrationId(Context context, String regId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    static String clearRegistrationId(Context context) {
        String oldRegId = getRegistrationId(context);
        setRegistrationId(context, "");
        return oldRegId;
    }

    private static Intent newRegistrationIntent(Context context) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        return intent;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
