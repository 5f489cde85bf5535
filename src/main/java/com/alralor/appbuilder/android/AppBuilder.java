/*
 * Application subclass that, at process start, initialises the shared helpers (Volley, shared
 * preferences, sharing and analytics), sets up push messaging, records whether this is the first
 * launch, and registers a connectivity receiver. Push callbacks from TIGCMHelper arrive through
 * the Listener methods. A new message is stored through AppNotifications and shown as a status bar
 * notification that opens SplashActivity. The GCM helper is null when its setup fails, so each use
 * checks it first, and the static instance exists only once onCreate has run.
 */
package com.alralor.appbuilder.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.alralor.appbuilder.android.gcm.GCMIntentService;
import com.alralor.appbuilder.android.services.VolleyHelper;
import com.alralor.appbuilder.android.sharing.ShareMaster;
import com.alralor.appbuilder.android.sharing.SharingException;
import com.alralor.appbuilder.android.util.AppNotifications;
import com.alralor.appbuilder.android.util.BaseOmnitureUtil;
import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.alralor.sdk.commons.util.CustomLog;
import com.alralor.sdk.commons.util.NetworkUtils;
import com.alralor.sdk.gcm.GCMNotificationHelper;
import com.alralor.sdk.gcm.TIGCMHelper;

import ui.activities.SplashActivity;

public class AppBuilder extends Application implements TIGCMHelper.Listener {
    private static final String TAG = AppBuilder.class.getSimpleName();
    /**
     * Set in onCreate; getInstance returns null before the framework has created the application.
     */
    private static AppBuilder instance = null;

    /**
     * Text of the last message shown, kept only in memory, used to drop an immediate repeat of the
     * same payload.
     */
    protected String mLastGCMMessage = null;
    protected TIGCMHelper mGCMHelper;
    /**
     * Registered at the end of onCreate for CONNECTIVITY_ACTION. On loss of connection it only
     * logs; on any other change it tells the GCM helper the network is connected. In both cases
     * the analytics network state is refreshed afterwards.
     */
    private BroadcastReceiver mInternetConnectionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
            boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

            // Replaced with an empty string so the log line never prints null.
            if (reason == null)
                reason = "";

            if (noConnectivity) {
                Log.i(TAG, "net connection: " + noConnectivity + ": " + reason);
            } else if (mGCMHelper != null) {
                mGCMHelper.onNetworkConnected();
            }

            trackCurrentNetworkState();
        }
    };

    public AppBuilder() {
        super();
    }

    public static AppBuilder getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        VolleyHelper.init(this);
        SharedPrefUtil.init(this);

        // A sharing setup failure is printed and startup continues.
        try {
            ShareMaster.init(this);
        } catch (SharingException e) {
            e.printStackTrace();
        }

        BaseOmnitureUtil.configureAppMeasurement(this);

        setupGCMHelper();

        // The flag reads "true" only on the launch where the key did not yet exist; every later
        // launch overwrites it with "false". Example: the first run after install stores "true",
        // and the next start finds the key and stores "false".
        if (!SharedPrefUtil.getInstance().doesExistStringValue(SharedPrefUtil.FIRST_BOOT)) {
            SharedPrefUtil.getInstance().putValue(SharedPrefUtil.FIRST_BOOT, "true");
            SharedPrefUtil.getInstance().commit();
        } else {
            SharedPrefUtil.getInstance().putValue(SharedPrefUtil.FIRST_BOOT, "false");
            SharedPrefUtil.getInstance().commit();
        }

        // Listen for network state change
        registerReceiver(mInternetConnectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (mGCMHelper != null) {
            mGCMHelper.onApplicationTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Reads the current network type through NetworkUtils and stores it in the analytics state
     * tracker.
     */
    private void trackCurrentNetworkState() {
        BaseOmnitureUtil.getStateTracker();
        BaseOmnitureUtil.StateTracker.setNetworkStateType(NetworkUtils.getNetworkState(getApplicationContext()));
    }

    /**
     * Any exception while building or starting the helper leaves mGCMHelper null, which turns the
     * push-related calls in this class into no-ops instead of failing startup. Protected, so a
     * subclass may override it.
     */
    protected void setupGCMHelper() {
        try {
            mGCMHelper = new TIGCMHelper(this, getEchoRegistrationUrl(), getGCMSenderId(), null, this, GCMIntentService.class);
            mGCMHelper.onApplicationCreated();
        } catch (Exception e) {
            mGCMHelper = null;
        }
    }

    public String getGCMSenderId() {
        return getString(R.string.gcm_sender_id);
    }

    public String getEchoRegistrationUrl() {
        // The dev_env boolean resource picks between the development and production registration
        // URL resources.
        return getResources().getBoolean(R.bool.dev_env) ? getResources().getString(R.string.echo_registration_url_dev) : getResources().getString(R.string.echo_registration_url_prod);
    }

    public void setLucieIdentifier(String identifier) {
        if (mGCMHelper != null) {
            mGCMHelper.setLucieIdentifier(identifier);
        }
    }

    @Override
    public void onGCMMessage(String msgData, Bundle extraFields) {
        boolean notificationEnabled = true;

        // A null payload is ignored. Only a message equal to the one just before it is skipped: A,
        // B, A shows all three, while A, A shows one.
        if (notificationEnabled && msgData != null) {
            if (mLastGCMMessage != null && msgData != null && mLastGCMMessage.equals(msgData)) {
                CustomLog.d(TAG, String.format("Skipping duplicate msg: Enabled=%s GCM Registration: Got GCM Message:  %s", notificationEnabled, msgData));
            } else {
                // New message: store it and show a status bar notification.
                saveMessage(msgData);

                // Becomes the comparison value for the next incoming message.
                mLastGCMMessage = msgData;
                Intent onRespondIntent = new Intent(this, SplashActivity.class);
                // Tapping the notification launches SplashActivity; the launcher icon and the
                // title string resource are used for display.
                GCMNotificationHelper helper = GCMNotificationHelper.getStatusBarNotificationResponder(this, R.drawable.ic_essence_launcher, AppBuilder.class, onRespondIntent);
                helper.run(getString(R.string.gcm_notification_title), msgData);
            }
        }
    }

    @Override
    public void onGCMRegistration() {
        Log.d("ESSENCE", "GCM REGISTRATION COMPLETE");
    }

    @Override
    public void onGCMUnregister() {
        Log.d(TAG, String.format("GCM Registration unregister successful."));
    }

    @Override
    public void onGCMError(String errorDescription) {
        Log.e(TAG + ".onGCMError", String.format("GCM Registration- Notification Error %s", errorDescription));
    }

    /**
     * Protected, so a subclass may override how incoming messages are persisted; here the text
     * goes to the AppNotifications singleton.
     */
    protected void saveMessage(String msgData) {
        AppNotifications helper = AppNotifications.getInstance();
        helper.saveMessage(msgData);
    }
}
