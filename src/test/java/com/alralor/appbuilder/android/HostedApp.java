package com.alralor.appbuilder.android;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Robolectric leaves out: it creates the app's own services when they are
 * bound or started, and hands their binders to the binding, as the system would. Everything else
 * is AppBuilder's own code.
 */
public class HostedApp extends AppBuilder {
    /**
     * Each test is a new process on a device, but here the classes stay loaded between tests:
     * the app's singletons (and what they hold of the last test's application) are dropped.
     */
    private static final String[] PROCESS_STATE = {
            "com.alralor.appbuilder.android.util.SharedPrefUtil#mSharedPrefUtil",
            "com.alralor.appbuilder.android.util.AppNotifications#instance",
            "com.alralor.appbuilder.android.services.VolleyHelper#vHelper",
            "com.alralor.appbuilder.android.caches.FeedModelCache#fmc",
            "com.alralor.appbuilder.android.sharing.ShareMaster#mShareMaster",
            "com.alralor.sdk.lucie.service.TILucieService#sharedInstance",
            "util.EssenceCalendarHelper#didInitialize",
            "ui.fragments.EssenceContainerFragment#mLocationFragmentId",
    };

    private final Map<String, Service> mServices = new HashMap<String, Service>();

    public Service service(Class<? extends Service> type) {
        Service service = mServices.get(type.getName());
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            mServices.put(type.getName(), service);
            // Activities bind through their own context, which Robolectric answers from this table.
            Intent intent = new Intent(this, type);
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        }
        return service;
    }

    @Override
    public void onCreate() {
        // The device's calendar provider, which the calendar helpers use from the splash on.
        Robolectric.setupContentProvider(host.CalendarProvider.class, CalendarContract.AUTHORITY);
        startProcess();
        // Services started from other contexts (a manifest receiver's) are started whenever the main looper is idle.
        Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                List<Intent> started = shadowOf(HostedApp.this).getAllStartedServices();
                shadowOf(HostedApp.this).clearStartedServices();
                for (Intent intent : started) {
                    startService(intent);
                }
                return true;
            }
        });
    }

    /**
     * The app's next launch: a new process on the same device. The app's services, singletons and
     * in-memory state start afresh; files, preferences and the device's providers stay.
     */
    public void relaunch() {
        try {
            Field receiver = AppBuilder.class.getDeclaredField("mInternetConnectionReceiver");
            receiver.setAccessible(true);
            unregisterReceiver((BroadcastReceiver) receiver.get(this));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mServices.clear();
        mLastGCMMessage = null;
        startProcess();
    }

    private void startProcess() {
        // The device's sticky connectivity broadcast, which a receiver registered for it gets at once (the app's and the
        // Adobe SDK's, which sends its hits only after it has seen the network come up).
        NetworkInfo network = named(((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
        sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, network == null || !network.isConnected()));
        for (String state : PROCESS_STATE) {
            String[] parts = state.split("#");
            try {
                Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? Boolean.FALSE : field.getType() == int.class ? Integer.valueOf(0) : null);
            } catch (Exception e) {
                throw new IllegalStateException(state, e);
            }
        }
        super.onCreate();
        // The splash binds DataUpdaterService from its own context; the Twitter list, through this one.
        service(com.alralor.appbuilder.android.services.DataUpdaterService.class);
    }

    /** A device names its networks ("MOBILE", "WIFI"); Robolectric's NetworkInfo has no type name. */
    static NetworkInfo named(NetworkInfo network) {
        if (network != null) {
            ReflectionHelpers.setField(network, "mTypeName", network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        return network;
    }

    @SuppressWarnings("unchecked")
    private Service service(Intent intent) {
        try {
            return service((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean bindService(final Intent intent, final ServiceConnection connection, int flags) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                connection.onServiceConnected(intent.getComponent(), service(intent).onBind(intent));
            }
        });
        return true;
    }

    @Override
    public ComponentName startService(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(getPackageName())) {
            return super.startService(intent);
        }
        service(intent).onStartCommand(intent, 0, 1);
        return intent.getComponent();
    }
}
