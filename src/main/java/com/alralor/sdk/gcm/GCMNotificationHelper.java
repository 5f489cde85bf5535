package com.alralor.sdk.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Provides a basic helper for constructing simple notifications on receipt of GCM messages in your application.
 *
 */
public class GCMNotificationHelper {
	/**
	 * This may be null, in which case run() does nothing.
	 */
	private NotificationRunnable mRunnable;

	public static interface NotificationRunnable {
		public void run(String title, String message);
	}

	public GCMNotificationHelper(NotificationRunnable runnable) {
		mRunnable = runnable;
	}

	/**
	 * Provides a simple statusbar notification response to GCM.
	 * @param ctx The context used to post the notification
	 * @param iconResId The resource identifier numeric value of the small icon that will appear in the statusbar
	 * @param applicationClass The application class that will handle the notification. This is the entry class
	 * that your application will use. (presumably your MainTabActivity or MainActivity). This may be null.
	 * @param respondIntent This is an explicit Intent that should be instantiated describing which activity will
	 * respond to this intent. If this is null, then it is assumed the main Activity (defined by applicationClass)
	 * will be used. If this intent is not null, then GCMNotificationHelper SKIPS checking applicationClass
	 * @return A GCMNotificationHelper. Invoke this object's
	 * {@link #run(String, String)} function to display the notification.
	 */
	public static GCMNotificationHelper getStatusBarNotificationResponder(final Context ctx,
			final int iconResId, final Class<?> applicationClass, final Intent respondIntent) {


		NotificationRunnable r = new NotificationRunnable() {

			@Override
			public void run(String title, String message) {
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(ns);

				int icon = iconResId;
				CharSequence tickerText = title;
				long when = System.currentTimeMillis();

				Notification notification = new Notification(icon, tickerText, when);
				Context context = ctx.getApplicationContext();
				CharSequence contentTitle = title;
				CharSequence contentText = message;
				Intent notificationIntent = respondIntent;
				// An explicit respondIntent is used as given, with no flags added. The fallback
				// intent uses CLEAR_TOP so that an existing instance of applicationClass is
				// brought forward and the activities above it are closed.
				if (respondIntent == null) {
					notificationIntent = new Intent(ctx, applicationClass);
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}

				// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces
				// its extras with the latest intent's.
				PendingIntent contentIntent = PendingIntent.getActivity(ctx.getApplicationContext(), 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT /* our respond intent could change in future send */);

				notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
				// Auto-cancel removes the notification when it is tapped.
				notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;

				// The fixed id 1 means each new notification replaces the previous one instead of
				// stacking.
				notificationManager.notify(1 /* id */, notification);
			}
		};

		return new GCMNotificationHelper(r);
	}

	public void run(String title, String message) {
		if (mRunnable != null) {
			mRunnable.run(title, message);
		}
	}
}
