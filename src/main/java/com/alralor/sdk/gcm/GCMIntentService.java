package com.alralor.sdk.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.alralor.sdk.commons.util.CustomLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * This class handles the registration and receiving GCM messages. It can be bound to an activity so
 * that the user of this class can register/unregister its clients, and listen for errors, messages,
 * registration/unregistration events.
 */

public abstract class GCMIntentService extends GCMBaseIntentService implements EchoRegistrationTask.Callback {

	private static final String TAG = "GCMBaseIntentService";

	/**
	 * Extract the registration id associated with the registration intents.
	 */
	public static final String REGISTRATION_ID_KEY = "registration_id";

	/**
	 * These are the values using for notification identification.
	 */
	public static final int MESSAGE_TYPE_ID = 828342;

	/**
	 * Extra keys for callback bundles
	 */
	public static final String CALLBACK_UNREGISTERED = "unregistered";
	public static final String CALLBACK_REGISTERED = "registered";
	public static final String CALLBACK_MESSAGE_RECEIVED = "message_received";
	public static final String CALLBACK_REGISTRATION_ERROR = "registration_error";

	public static final String EXTRA_REG_ID = "registration_id";
	public static final String EXTRA_ERROR = "error_id";
	public static final String EXTRA_MESSAGE = "message";
	public static final String MESSAGE_EXTRA_KEY = "message";
	public static final String ACCOUNT_EXTRA_KEY = "account_name";
	public static final String INTENT_ONUNREGISTERED = "com.alralor.sdk.gcm.intent.unregistered";
	public static final String INTENT_ONREGISTERED = "com.alralor.sdk.gcm.intent.registered";
	public static final String INTENT_ONNMESSAGE = "com.alralor.sdk.gcm.intent.message";
	public static final String INTENT_ONERROR = "com.alralor.sdk.gcm.intent.error";

	/** Bind to a remote service */
	private GCMBinder mBinder;
	private Handler mHandler;
	private GCMSettings mSettings;

	/**
	 * Define a listener to respond to various events that can arise from the
	 * intent service.
	 */
	public static interface Listener {

		void onGCMRegistration();

		void onGCMUnregistration();

		void onGCMMessage(String msg, Bundle extras);

		void onGCMError(String errorMsg);
	}

	/**
	 * The sender id passed here goes to the base class, which uses it when it registers with GCM.
	 */
	public GCMIntentService(String senderId) {
		super(senderId);
		Log.d(TAG, "constructor with senderId=" + senderId);
	}

	public GCMIntentService() {
		// this should be set in the manifest otherwise GCM won't work...
		Log.d(TAG, "no args constructor called, setting ");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Defaults leave the sender and device identifier unset, so isSettingsConfigured() stays
		// false until the caller supplies them through setSettings or the binder.
		mSettings = GCMSettings.getDefaults(this);
	}

	/**
	 * Register gcm
	 */
	private void register() {

		// checkDevice throws when the device cannot use GCM. Registration then stops with only a
		// log entry, and no listener is told.
		try {
			GCMRegistrar.checkDevice(this);
		} catch (Exception e) {
			CustomLog.e(TAG, "Register error:" + e);
			return;
		}

		// The manifest check runs only in debug builds.
		if (BuildConfig.DEBUG) {
			GCMRegistrar.checkManifest(this);
		}

		// Missing settings are reported to the listener, but registration still goes ahead.
		if (!this.mSettings.isSettingsConfigured() && this.mBinder != null && this.mBinder.getListener() != null) {
			this.mBinder.getListener().onGCMError("GCM Settings not configured properly");
		}

		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means the device is not registered yet. Otherwise no register call is made,
		// so no onRegistered callback follows.
		if (regId.equals("")) {
			String senderId = this.mSettings.getSender();
			CustomLog.d("GCMIntentService", String.format("GCM: ~~~~~~ REGISTERING: %s", senderId));
			GCMRegistrar.register(this, senderId);
		} else {
			CustomLog.v(TAG, "GCM: Already registered");
		}
	}

	private void unregister() {
		GCMRegistrar.unregister(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Listener callbacks are posted to this main-looper handler so they run on the UI thread.
		// A new handler is made on each bind.
		mHandler = new Handler(this.getMainLooper());

		// One binder is kept for the life of the service, so a listener set by an earlier client
		// stays in place across binds.
		if (mBinder == null) {
			mBinder = new GCMBinder();
		}

		return mBinder;
	}

	/**
	 * Intercept GCM messages and pass them along to listener if we can.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {

		CustomLog.d("GCMReceiver", String.format("GCM~~~~~~ON MESSAGE~~~~~ %s", intent));
		// The message text is taken out of the extras so the listener gets it once, decoded, and
		// gets the remaining fields separately.
		final String message = intent.getStringExtra(MESSAGE_EXTRA_KEY);
		final Bundle otherFields = intent.getExtras();
		otherFields.remove(MESSAGE_EXTRA_KEY);

		// A message that arrives while no client is bound is only logged and then dropped.
		if (mBinder == null) {
			CustomLog.w(TAG, "onMessage() message: " + message + " mBinder is null");
		} else if (mHandler == null) {
			CustomLog.w(TAG, "onMessage() message: " + message + " mHandler is null");
		} else if (this.mBinder.getListener() != null) {
			final String fMessage = decode(message);
			this.mHandler.post(new Runnable() {

				@Override
				public void run() {
					mBinder.getListener().onGCMMessage(fMessage, otherFields);
				}
			});
		}
	}

	/**
	 * Intercept Errors message and pass them along to listener if we can.
	 */
	@Override
	protected void onError(Context context, final String errorId) {

		CustomLog.d(TAG, "GCM: ~~~~~~~got onError");

		if (this.mBinder == null) {
			CustomLog.w(TAG, "onError errMessage: " + errorId + " mBinder is null");
		} else if (this.mBinder.getListener() != null) {
			this.mHandler.post(new Runnable() {

				@Override
				public void run() {
					mBinder.getListener().onGCMError(errorId);
				}
			});
		}
	}

	/**
	 * GCM reports this as successful registration--we then attempt to use Echo to register
	 * the GCM regId.
	 */
	@Override
	protected void onRegistered(Context context, String regId) {
		CustomLog.d(TAG, "GCM ~~~~~~~~ got onRegistered");
		if (regId != null) {

			// The Echo path needs the enabled flag, a sender and a URL. In that case the listener
			// is told only later, from onEchoRegistrationComplete.
			if (this.mSettings.isEchoEnabled(this)
					&& !TextUtils.isEmpty(this.mSettings.getSender())
					&& !TextUtils.isEmpty(this.mSettings.getRegistrationUrl())) {
				CustomLog.d(TAG, "GCM ~~~~~~~ registering with echo...");
				registerWithEcho(regId);
			} else {
				// Echo is not used: store the GCM registration id directly
				this.mSettings.setRegistrationId(this, regId);
				final Listener listener = this.mBinder == null ? null : this.mBinder.getListener();
				if (listener != null) {
					this.mHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onGCMRegistration();
						}
					});
				}
			}
		}
	}

	/**
	 * GCM reports that the device has successfully been unregistered.
	 */
	@Override
	protected void onUnregistered(Context context, String regId) {
		CustomLog.d(TAG, "GCM~~~~~~~~~ got onUnRegistered");
		if (this.mBinder == null) {
			CustomLog.w(TAG, "onUnregistered  mBinder is null");
		} else if (this.mBinder.getListener() != null) {
			this.mHandler.post(new Runnable() {

				@Override
				public void run() {
					// The stored id is cleared only when a listener is attached. It is cleared on
					// the main thread before the listener is called.
					mSettings.setRegistrationId(GCMIntentService.this, null);
					mBinder.getListener().onGCMUnregistration();
				}
			});
		}
	}

	public GCMSettings getSettings() {
		return mSettings;
	}

	public void setSettings(GCMSettings settings) {
		this.mSettings = settings;
	}

	/**
	 * Creates an Echo Registration task to associate Echo's deviceId value with
	 * the Google Cloud Message registration id.
	 * 
	 * @param regId
	 */
	private void registerWithEcho(String regId) {
		EchoRegistrationTask t = new EchoRegistrationTask(this, this.mSettings, this);
		t.execute(regId);
	}

	/**
	 * Enables us to update our user's registration with Echo such that user
	 * specific messages can be associated with a single registration id. This
	 * number represents the user's registration identifier to Echo and the
	 * lucie server. This value should be provided at sometime post GCM and Echo
	 * registration in order to enable targeting users versus devices.
	 * 
	 * @param lucieId
	 */
	public void updateRegistrationWithLucieIdentifier(String lucieId) {
		// This is the id stored in preferences. Echo registration runs again only when both ids
		// are non-null, so a null lucieId only changes the in-memory value.
		String regId = this.mSettings.getRegistrationId(this);
		this.mSettings.setUserLucieIdentifier(lucieId);

		if (lucieId != null && regId != null) {
			registerWithEcho(regId);
		}
	}

	@Override
	public void onEchoRegistrationComplete(String regId, String error) {
		CustomLog.d(TAG, "Echo registration complete");

		// On error the stored id is left as it was. The listener gets onGCMRegistration either
		// way, so this callback alone does not show success.
		final boolean hasError = error != null;
		if (hasError == false) {
			this.mSettings.setRegistrationId(this, regId);
			CustomLog.d(TAG, "set registration complete: " + ((regId == null) ? "(null)" : regId));
		} else {
			CustomLog.e(TAG, "Echo registration error: " + error);
		}

		// provide a callback--maybe...
		final Listener listener = this.mBinder == null ? null : this.mBinder.getListener();
		if (listener != null) {
			this.mHandler.post(new Runnable() {

				@Override
				public void run() {
					listener.onGCMRegistration();
				}
			});
		}
	}

	/**
	 * GCM messages may be encoded as they arrive. This function attempts
	 * to decode the message.  If it cannot decode the message it passes
	 * the original message back.
	 * @param message
	 * @return
	 */
	private String decode(String message) {
		// URLDecoder turns '+' into a space and decodes %XX escapes. For example, "Hi%20there+1"
		// becomes "Hi there 1". A null message is returned as null.
		String ret = null;

		if (message != null) {
			try {
				ret = URLDecoder.decode(message, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				CustomLog.e(TAG, "unable to decode GCM message");
			}
		}

		if (ret == null) {
			ret = message;
		}

		return ret;
	}

	/**
	 * Provides access to GCM service's functions via binding...
	 */
	public class GCMBinder extends Binder {

		private Listener mListener;

		public Listener getListener() {
			return mListener;
		}

		/**
		 * Only one listener is held. Setting a new one replaces the old, and null stops all
		 * callbacks.
		 */
		public void setListener(Listener listener) {
			mListener = listener;
		}

		public GCMSettings getSettings() {
			return mSettings;
		}

		public void register() {
			GCMIntentService.this.register();
		}

		public void unregister() {
			GCMIntentService.this.unregister();
		}

		public void updateEchoWithLucieId(String lucieId) {
			updateRegistrationWithLucieIdentifier(lucieId);
		}
	}
}
