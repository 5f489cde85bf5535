/*
 * Runs the launch screen. onCreate starts crash reporting and the tweet composer, updates stored
 * preferences and copies raw resources into private files; onStart arms a fallback timer; onResume
 * binds to DataUpdaterService. Once connected, the activity registers its own Messenger and asks
 * the service to fetch the master feed. The service's replies reach IncomingHandler, which either
 * reports a missing feed URL or calls startHomeActivity. The timer and the replies can both reach
 * startHomeActivity, and mHomePageStarted lets only the first successful call open the next
 * screen.
 */
package ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.AppEventsLogger;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.services.DataUpdaterService;
import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import model.NavSettingsFeed;

import org.apache.commons.io.IOUtils;

import util.EssenceCalendarHelper;
import util.EssenceOmnitureUtil;

public class SplashActivity extends Activity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Checked by startHomeActivity so that the next screen is opened at most once, even when both
     * the timer and a service reply arrive.
     */
    private boolean mHomePageStarted;
    /**
     * The onFinish callback clears this field, so a non-null value means the countdown was still
     * running when a service reply reached startHomeActivity.
     */
    private CountDownTimer mTimer;
    /**
     * Holds the dialog from showNoDataErrorMessage so that a later successful startHomeActivity
     * can dismiss it before finishing.
     */
    private AlertDialog mAlertDialog = null;

    /**
     * Sent to the service as replyTo during registration, so the service's messages are delivered
     * to IncomingHandler.
     */
    Messenger mMessenger = new Messenger(new IncomingHandler());

    private Handler mHandler = new Handler();
    private Context mContext = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        // Each Fabric setup has its own try, so a failure only logs a warning and the other setup
        // and the rest of onCreate still run.
        try {
            Fabric.with(this, new Crashlytics());
        } catch (Exception ignore) {
            Log.w(TAG, "crashlytics start error: " + ignore.getMessage());
        }

        try {
            Fabric.with(this, new TweetComposer(), new Crashlytics());
        } catch (Exception ignore) {
            Log.w(TAG, "tweetcomposer start error: " + ignore.getMessage());
        }

        // Both this call and the schedule-version check below can remove ESSENCE_USER_EVENTS, and
        // each commits its own change.
        resetSharedPreferenceForPrevVersion();

        // The copy also runs when FIRST_BOOT was never stored, because "true" is the default.
        if (SharedPrefUtil.getInstance().getValue(SharedPrefUtil.FIRST_BOOT, "true").equalsIgnoreCase("true")) {
            copyRawDataToCache();
        }

        // Any stored value other than "1.1.5", including the "NO_VERSION" default, stores "1.1.5"
        // and drops the saved user events. Later launches match and skip this block.
        String cacheVersion = SharedPrefUtil.getInstance().getValue("app_schedule_version", "NO_VERSION");

        if (!cacheVersion.equalsIgnoreCase("1.1.5")) {
            SharedPrefUtil.getInstance().putValue("app_schedule_version", "1.1.5");
            SharedPrefUtil.getInstance().removePreference(SharedPrefUtil.ESSENCE_USER_EVENTS);
            SharedPrefUtil.getInstance().commit();
        }

        EssenceCalendarHelper.init(this.getApplication());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // Binding here and unbinding in onPause means each return to this screen reconnects and
        // starts a new master-feed download through onServiceConnected.
        doBindToService();
        EssenceOmnitureUtil.startTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        doUnbindFromService();
        EssenceOmnitureUtil.stopTracking();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every start, so each restart creates and starts a new timer.
        initialize();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initialize() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The fallback fires after the 3000 ms countdown plus a further 3000 ms delay
                // posted in onFinish, about six seconds in all. The 1000 ms ticks do nothing.
                int startAt = 3000;
                mTimer = new CountDownTimer(startAt, 1000) {

                    public void onTick(long millisUntilFinished) {
                    }

                    public void onFinish() {
                        // Cleared so that startHomeActivity finds a null timer and does not cancel
                        // one that has already finished.
                        mTimer = null;
                        Log.w(TAG, "timer expired. starting HomeActivity");
                        // route to home
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startHomeActivity();
                            }
                        }, 3000);

                    }
                };
                mTimer.start();
            }
        });

    }

    /**
     * Called by the delayed timer fallback and by service messages. It cancels a running timer and
     * returns if a screen was already launched or the activity is finishing. It then reads the
     * cached nav settings feed. If there is none, it shows the error dialog and leaves
     * mHomePageStarted false, so a later call can try again.
     */
    private void startHomeActivity() {
        Log.i(TAG, "startHomeActivity. mHomePageStarted=" + mHomePageStarted);
        if (mTimer != null) {
            mTimer.cancel();
            Log.i(TAG, "timer not null");
        } else {
            Log.i(TAG, "timer is null");
        }
        if (!mHomePageStarted && !isFinishing()) {
            NavSettingsFeed navData = FeedModelCache.getInstance().getmNavSettingsFeed();
            if (navData == null) {
                showNoDataErrorMessage();
            } else {

                // Set before launching, so any later call returns without acting.
                mHomePageStarted = true;
                Intent intent;
                // The flag defaults to true, so the first successful launch opens
                // PreferencesActivity and stores false. Later launches open EssenceBaseActivity.
                boolean firstRun = SharedPrefUtil.getInstance().getValue("firstRun", true);
                if (firstRun == true) {
                    intent = new Intent(this, PreferencesActivity.class);
                    SharedPrefUtil.getInstance().putValue("firstRun", false);
                    SharedPrefUtil.getInstance().commit();
                } else {
                    intent = new Intent(this, EssenceBaseActivity.class);
                }
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                startActivity(intent);

                // Removes the splash from the back stack, so Back on the next screen does not
                // return here.
                finish();
            }
        }
    }

    /**
     * The binder is cast to DataUpdaterService.DataServiceBinder, so this connection works only
     * with a service in the same process that returns that binder type.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Register our messenger with the service, then start the master feed download.
            Messenger mToServiceMessenger = new Messenger(((DataUpdaterService.DataServiceBinder) service).getMessengerBinder());
            // The register message is sent before setMasterFeedAndBeginDownload, so mMessenger is
            // already registered when the download begins.
            try {
                // register client
                Message msg = Message.obtain(null, DataUpdaterService.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mToServiceMessenger.send(msg);
                ((DataUpdaterService.DataServiceBinder) service).setMasterFeedAndBeginDownload();
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even
                // do anything with it; we can count on soon being
                // disconnected (and then reconnected if it can be restarted)
                // so there is no need to do anything here.
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
        }
    };

    /**
     * Created as a field while the activity is built on the main thread. It therefore handles
     * messages on that thread and can show dialogs and toasts directly.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Without a feed URL nothing can be downloaded, so the dialog's only button closes
                // the splash instead of moving on.
                case DataUpdaterService.MSG_NO_MASTER_FEED_URL:
                    // master feed not found
                    new AlertDialog.Builder(SplashActivity.this)
                            .setTitle("No Master Feed")
                            .setMessage(getString(R.string.no_master_feed_url))
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            finish();
                                        }
                                    }).setIcon(R.drawable.ic_launcher).show();
                    break;
                case DataUpdaterService.MSG_MASTER_FEED_DOWNLOADED:
                    Log.i(TAG, "DataUpdaterService.MSG_MASTER_FEED_DOWNLOADED");
                    // The normal success path; a still-running timer is cancelled inside
                    // startHomeActivity.
                    startHomeActivity();
                    break;
                // The cache cases both warn that the connection is unavailable and still try to go
                // home. startHomeActivity then decides from whatever nav feed is cached.
                case DataUpdaterService.MSG_MASTER_FEED_CACHE_RESTORED:
                    Log.i(TAG, "DataUpdaterService.MSG_MASTER_FEED_CACHE_RESTORED");
                    Toast.makeText(mContext, R.string.dialog_connection_unavailable, Toast.LENGTH_LONG).show();
                    startHomeActivity();
                    break;
                case DataUpdaterService.MSG_CACHE_FAIL:
                    Log.i(TAG, "DataUpdaterService.MSG_CACHE_FAIL");
                    Toast.makeText(mContext, R.string.dialog_connection_unavailable, Toast.LENGTH_LONG).show();
                    startHomeActivity();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void doBindToService() {
        bindService(new Intent(this, DataUpdaterService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    private void doUnbindFromService() {
        unbindService(mConnection);
    }

    /**
     * Shows a short toast for any broadcast it receives and does not read the intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(SplashActivity.this, "Broadcast From Service", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Treats every field of the generated R.raw class as a resource id and writes that resource to
     * a private file named after the field plus ".json", replacing any existing file. For example,
     * a field named schedule becomes schedule.json. The single try around the loop means an
     * exception stops the remaining copies, but the inner finally still closes both streams of the
     * current file.
     */
    private void copyRawDataToCache() {
        Field[] fields = R.raw.class.getFields();
        try {
            for (int i = 0; i < fields.length; i++) {
                // get resource id
                int rid = fields[i].getInt(fields[i]);

                // open raw json file
                InputStream is = getResources().openRawResource(rid);

                // write cache file
                String path = fields[i].getName() + ".json";
                FileOutputStream fos = this.openFileOutput(path, Context.MODE_PRIVATE);
                try {
                    // Reads the whole resource into memory, then writes it in one call.
                    fos.write(IOUtils.toByteArray(is));
                } finally {
                    fos.close();
                    is.close();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so Back does not dismiss it and OK finishes the activity. A
     * repeated call stores a new dialog in mAlertDialog.
     */
    protected void showNoDataErrorMessage() {
        // AlertDialog.Builder class method
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set Alert Title
        alertDialogBuilder.setTitle("App Start Error");
        // Set Dialog Message
        alertDialogBuilder.setMessage("Unable to start the app. Please check your network connection").setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        // Now Create the AlertDialog using builder
        mAlertDialog = alertDialogBuilder.create();
        // Let's show the dialog
        mAlertDialog.show();
    }

    /**
     * Compares the build number stored in preferences (0 when absent) with the integer resource
     * prev_event_last_build_version. On a mismatch it drops the saved user events and stores the
     * resource value. For example, stored 0 and resource 3 clears the events and stores 3, and
     * later launches skip the reset until the resource changes.
     */
    protected void resetSharedPreferenceForPrevVersion() {
        // check to see if we need to reset previous shared preferences
        // (if we have a new version that requires a reset)
        SharedPrefUtil sharedPrefUtil = SharedPrefUtil.getInstance();
        int lastResetAppVersion = sharedPrefUtil.getValue(SharedPrefUtil.PREV_EVENT_LAST_BUILD_VERSION, 0);
        int prevEventLastBuildVersion = getResources().getInteger(R.integer.prev_event_last_build_version);
        if (lastResetAppVersion != prevEventLastBuildVersion) {
            // reset user preferences
            sharedPrefUtil.removePreference(SharedPrefUtil.ESSENCE_USER_EVENTS);
            sharedPrefUtil.putValue(SharedPrefUtil.PREV_EVENT_LAST_BUILD_VERSION, prevEventLastBuildVersion);
            SharedPrefUtil.getInstance().commit();

        }
    }
}
