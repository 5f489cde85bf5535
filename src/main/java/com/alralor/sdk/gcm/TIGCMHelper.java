/*
 * Binds to a GCM service whose class is supplied at runtime. Once connected, it uses the binder to
 * set the sender, registration URL, identifier, keystore and device id, then registers for push
 * messages. Registration runs only when the network is reachable; otherwise a flag defers it until
 * onNetworkConnected. A stored registration id that needs resetting is unregistered first, and a
 * pending flag makes onGCMUnregistration run setup again. Service callbacks are logged and passed
 * to the host Listener when one was given.
 */
package com.alralor.sdk.gcm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.alralor.sdk.commons.util.AppConfiguration;
import com.alralor.sdk.commons.util.NetworkUtils;

public class TIGCMHelper implements GCMIntentService.Listener {
    private static final String TAG = TIGCMHelper.class.getSimpleName();
    protected Application mApplication;
    protected Context mContext;
    protected ServiceConnection mGCMServiceConnection;
    /**
     * True after a setup found no network; onNetworkConnected retries setup only while this is
     * set.
     */
    protected boolean mRegistrationAwaitingNetwork = false;
    /**
     * Set just before unregistering so onGCMUnregistration knows to run setup again; cleared
     * there, or at once if unregister throws.
     */
    protected boolean mRegistrationPending = false;
    protected String mRegistrationUrl;
    protected String mLucieIdentifier;

    protected String mSenderId;
    /**
     * Null until the service connects and again after it disconnects; setup and setLucieIdentifier
     * skip the binder while it is null.
     */
    protected GCMIntentService.GCMBinder mGCMBinder;
    protected Class<GCMIntentService> mGCMIntentServiceRunTimeClass;

    private Listener mHost;

    /**
     * Only application is checked. If host is null, callbacks are just logged. gcmRunTimeClass is
     * the service class bound in setupGCMConnection.
     */
    public TIGCMHelper(Application application, String registrationUrl, String senderId, String lucieIdentifier, Listener host, Class gcmRunTimeClass) throws Exception {
        if (application == null) throw new Exception("application parameter cannot be null");

        mApplication = application;
        mContext = application.getApplicationContext();
        mGCMIntentServiceRunTimeClass = gcmRunTimeClass;
        mRegistrationUrl = registrationUrl;
        mSenderId = senderId;
        mLucieIdentifier = lucieIdentifier;
        mHost = host;
    }

    public void onApplicationCreated() {
        Log.d(TAG, ".onApplicationCreated");
        setupGCMConnection();
    }

    public void onNetworkConnected() {
        Log.d(TAG, ".onNetworkConnected");
        if (mRegistrationAwaitingNetwork) {
            setupGCMNotification();
        }
    }

    public void onApplicationTerminate() {
        Log.d(TAG, ".onApplicationTerminate");
        mContext.unbindService(mGCMServiceConnection);
        mGCMServiceConnection = null;
    }

    //Listener Implementation

    @Override
    public void onGCMMessage(String msg, Bundle payload) {
        Log.d(TAG, ".onGCMMessage:\n" + msg);
        if (mHost != null) {
            mHost.onGCMMessage(msg, payload);
        }
    }

    @Override
    public void onGCMRegistration() {
        Log.d(TAG,".onGCMRegistration");
        if (mHost != null) {
            mHost.onGCMRegistration();
        }
    }

    @Override
    public void onGCMUnregistration() {
        Log.d(TAG, String.format("GCM Registration unregister successful."));
        GCMSettings gcmSettings = mGCMBinder.getSettings();
        // Clearing the stored id makes the next setup see no id, so it registers instead of
        // unregistering again.
        gcmSettings.setRegistrationId(mContext, null);

        // Notify host.
        if (mHost != null) {
            mHost.onGCMUnregister();
        }

        // Reruns setup only when this unregistration came from a reset. The flag is cleared first,
        // and with the id now null the rerun registers or waits for the network.
        if (mRegistrationPending) {
            mRegistrationPending = false;
            setupGCMNotification();
        }
    }

    @Override
    public void onGCMError(String error) {
        Log.e(TAG + ".onGCMError", String.format("GCM Registration- Notification Error %s", error));
        if (mHost != null) {
            mHost.onGCMError(error);
        }
    }

    // General public methods.
    public void setLucieIdentifier(String identifier) {
        mLucieIdentifier = identifier;
        if (mGCMBinder != null) {
            mGCMBinder.updateEchoWithLucieId(identifier);
        }
    }

    /**
     * Rewrites every setting on the binder each time it runs, and does nothing before the service
     * connects.
     */
    protected void setupGCMNotification() {
        Log.d(TAG, ".setupGCMNotification");
        if (mGCMBinder != null) {
            GCMSettings gcmSettings = mGCMBinder.getSettings();

            gcmSettings.setSender(mSenderId);
            gcmSettings.setRegistrationUrl(mRegistrationUrl);
            gcmSettings.setUserLucieIdentifier(mLucieIdentifier);

            // Setup Security.
            Resources resources = mContext.getResources();
            gcmSettings.setSSLKeystoreResId(R.raw.echocerts3);
            gcmSettings.setSSLKeystorePassword(resources.getString(R.string.gcm_keystore_password));
            gcmSettings.setDeviceIdentifier(AppConfiguration.getEncryptedDeviceId(mContext));

            // A stored id that needs no reset is kept and setup stops. One that needs a reset is
            // unregistered, and registration resumes in onGCMUnregistration. If unregister throws,
            // or no id is stored, setup falls through to the network check.
            String registrationId = gcmSettings.getRegistrationId(mContext);
            if (registrationId != null) {
                boolean resetRegistration = gcmSettings.isGCMRegistrationResetRequired(mContext);
                if (!resetRegistration) return;

                Log.d(TAG, ".onServiceConnected registrationId=" + registrationId + " resetRegistration=" + resetRegistration);
                try {
                    mRegistrationPending = true;
                    mGCMBinder.unregister();
                    return;
                } catch (Exception e) {
                    mRegistrationPending = false;
                    Log.e(TAG, "setupEchoNotificationServer gcmBinder.unregister Error: " + e.getMessage());
                }
            }

            // If we have connectivity, register now.  Otherwise, defer the registration.
            if (!NetworkUtils.isNetworkReachable(mContext)) {
                Log.d(TAG, String.format("GCM not fully Initialized-network unavailable. Current ID is: %s", registrationId));
                mRegistrationAwaitingNetwork = true;
            } else {
                Log.d(TAG, String.format("GCM Initialized. sender:%s registrationUrl: %s Current ID is: %s", gcmSettings.getSender(), gcmSettings.getRegistrationUrl(), registrationId));
                // Cleared so later network callbacks do not register a second time.
                mRegistrationAwaitingNetwork = false;
                mGCMBinder.register();
            }
        }
    }

    /**
     * bindService returns before the connection exists, so setupGCMNotification runs later from
     * onServiceConnected; BIND_AUTO_CREATE creates the service if it is not running.
     */
    protected void setupGCMConnection() {
        mGCMServiceConnection = new ServiceConnection() {

            public void onServiceConnected(ComponentName componentName, IBinder binder) {
                Log.d(TAG, ".onServiceConnected");
                mGCMBinder = (GCMIntentService.GCMBinder) binder;
                // The listener is set before setup so that register and unregister results reach
                // this helper.
                mGCMBinder.setListener(TIGCMHelper.this);
                setupGCMNotification();
            }

            public void onServiceDisconnected(ComponentName componentName) {
                mGCMBinder = null;
            }
        };

        Intent intent = new Intent(mApplication, mGCMIntentServiceRunTimeClass);
        mContext.bindService(intent, mGCMServiceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Host callbacks, each fed by the matching GCMIntentService.Listener method above;
     * onGCMUnregister comes after the stored registration id is cleared.
     */
    public interface Listener {
        void onGCMError(String error);
        void onGCMRegistration();
        void onGCMUnregister();
        void onGCMMessage(String msg, Bundle data);
    }
}
