/*
 * Reads the prompt settings from the app's resources by name, counts app runs in shared
 * preferences, and shows a rate-the-app dialog once enough runs have passed. The constructor
 * configures everything and throws when a required integer is missing. startScheduledPrompts
 * checks shouldPromptForUserRating and, if it passes, starts a single countdown whose finish shows
 * one of two dialogs. The dialog buttons then disable prompts and open the store, reset the run
 * count and reschedule, or disable prompts. All persistent state lives in the
 * "AppRatings_settings" preferences file: run count, impression count and the enabled flag.
 */
package com.alralor.sdk.commons.appratings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alralor.sdk.commons.util.NetworkUtils;

/**
 * Controller for rating behavior. Counts app runs and, once enough runs have
 * passed, prompts the user to rate the app after a delay.
 * 
 *         <p>
 *         <b>Deps:</b>
 *         </p>
 *         <ul>
 *         <li>Strings (optional, defaults are used when missing):</li>
 *         <ul>
 *         <li><strong>appratings_alert_title</strong> Dialog title</li>
 *         <li><strong>appratings_alert_message</strong> Dialog message</li>
 *         <li><strong>appratings_alert_message2</strong> Second message, shown
 *         only by the custom layout</li>
 *         <li><strong>appratings_ignore_button_title</strong> Ignore
 *         button text</li>
 *         <li><strong>appratings_rate_button_title</strong> Rate your
 *         app button text</li>
 *         <li><strong>appratings_remind_me_button_title</strong> Remind me
 *         later button text</li>
 *         </ul>
 * 
 *         <li>Ints:</li>
 *         <ul>
 *         <li><strong>appratings_runs_until_prompt</strong> (required) Runs until
 *         prompting using the {@link AppRatingsController} </li> <li><strong>appratings_millis_until_prompt</strong>
 *         (required, at least 1) Timeout to wait on prompting </li>
 *         <li><strong>appratings_custom_layout_version</strong> (optional) 1 to
 *         use the custom dialog layout</li>
 *         </ul>
 * 
 *         </ul>
 */
public class AppRatingsController
{
	/**
	 * Used for resource lookups, preferences, the network check, launching the store and building
	 * the timer-driven dialogs.
	 */
	private Context			mContext;

	/**
	 * Non-null only while a prompt is pending; startScheduledPrompts checks it so each controller
	 * runs at most one countdown at a time.
	 */
	private CountDownTimer	mTimer;

	private String			mAlertTitle;
	private String			mAlertMessage;
	private String			mAlertMessage2;

	private String			mIgnoreButtonTitle;
	private String			mRateUsButtonTitle;
	private String			mRemindMeButtonTitle;

	private String			mMarketUrl;
	/**
	 * Both values are overwritten by configureWithConstants, which throws if either integer
	 * resource is absent.
	 */
	private int				mRunsUntilPrompt		= 0;
	private long			mMillisUntilPrompt		= -1;

	/**
	 * Only the value 1 selects showRateDialog1; any other value, including the default 0, uses
	 * showRateDialog.
	 */
	private int				mCustomLayoutVersion	= 0;

	public AppRatingsController(Context ctx)
	{
		mContext = ctx;
		configureWithConstants();
	}

	/**
	 * Each lookup uses getIdentifier, which returns 0 when no resource of that name and type
	 * exists in the package. Strings are optional and keep their fallback text. The two integer
	 * settings are required and raise RuntimeException. Fallbacks are applied only after every
	 * lookup has run, so a resource always wins over a default.
	 */
	public void configureWithConstants() throws IllegalArgumentException
	{
		Resources res = mContext.getResources();

		int i = res.getIdentifier("appratings_alert_title",
				"string", mContext.getPackageName());

		if (i > 0)
			mAlertTitle = res.getString(i);

		i = res.getIdentifier("appratings_alert_message",
				"string", mContext.getPackageName());

		if (i > 0)
			mAlertMessage = res.getString(i);

		i = res.getIdentifier("appratings_alert_message2",
				"string", mContext.getPackageName());

		if (i > 0)
			mAlertMessage2 = res.getString(i);

		i = res.getIdentifier("appratings_ignore_button_title",
				"string", mContext.getPackageName());

		if (i > 0)
			mIgnoreButtonTitle = res.getString(i);

		i = res.getIdentifier("appratings_rate_button_title",
				"string", mContext.getPackageName());

		if (i > 0)
			mRateUsButtonTitle = res.getString(i);

		i = res.getIdentifier("appratings_remind_me_button_title",
				"string", mContext.getPackageName());

		if (i > 0)
			mRemindMeButtonTitle = res.getString(i);

		mMarketUrl = "market://details?id=" + mContext.getPackageName();

		i = res.getIdentifier("appratings_runs_until_prompt",
				"integer", mContext.getPackageName());

		// A missing integer throws from the constructor, so no controller exists without a run
		// threshold.
		if (i == 0)
			throw new RuntimeException(
					"appratings_runs_until_prompt must be set in integers.xml!");

		mRunsUntilPrompt = res.getInteger(i);

		i = res.getIdentifier("appratings_millis_until_prompt",
				"integer", mContext.getPackageName());

		if (i == 0)
			throw new RuntimeException(
					"appratings_millis_until_prompt must be set in integers.xml!");

		mMillisUntilPrompt = res.getInteger(i);

		// Try to set reasonable default values
		if (mAlertTitle == null)
		{
			mAlertTitle = "Rate Us!";
		}

		if (mAlertMessage == null)
		{
			mAlertMessage = "If you enjoy using this app, please leave a rating on the Play store. Thanks!";
		}

		if (mIgnoreButtonTitle == null)
		{
			mIgnoreButtonTitle = "Ignore";
		}

		if (mRateUsButtonTitle == null)
		{
			mRateUsButtonTitle = "Rate";
		}

		if (mRemindMeButtonTitle == null)
		{
			mRemindMeButtonTitle = "Remind Me";
		}

		// A millisecond value below 1, for example 0, is rejected here after all the string
		// defaults have been set.
		if (mMillisUntilPrompt < 1 || mMarketUrl == null)
			throw new IllegalArgumentException(
					"Required fields 'appratings_millis_until_prompt' (integers.xml), "
							+ "'appratings_market_url' (strings.xml) must be set");

		// Reads the message a second time. When the resource exists it replaces the value; when it
		// is absent, the fallback set above stays.
		i = res.getIdentifier("appratings_alert_message",
				"string", mContext.getPackageName());

		if (i > 0)
			mAlertMessage = res.getString(i);

		// Optional; when it is absent the layout version stays 0 and the AlertDialog path is used.
		i = res.getIdentifier("appratings_custom_layout_version",
				"integer", mContext.getPackageName());

		if (i > 0)
			mCustomLayoutVersion = res.getInteger(i);
	}

	/**
	 * Builds a vertical layout in code: message, optional second message, then Rate, Remind and
	 * Ignore buttons. A plain Dialog does not close when its content buttons are clicked, so each
	 * listener runs its handler and then dismisses the dialog. The impression count rises as soon
	 * as the dialog is built.
	 */
	public void showRateDialog1(Context context)
	{
		final Dialog dialog = new Dialog(context); // keep dialog final
													// so we can reference it in
													// button click actions

		incrementRateUsImpressionCount();

		dialog.setTitle(mAlertTitle);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Margins and paddings here are raw pixel values and are not scaled by density.
		lp.setMargins(30, 30, 30, 30);
		ll.setLayoutParams(lp);

		TextView tv = new TextView(context);
		tv.setText(mAlertMessage);
		tv.setMinWidth(200);
		tv.setPadding(30, 10, 30, 10);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);

		ll.addView(tv);

		// The second message appears only in this layout, never in showRateDialog.
		if (mAlertMessage2 != null)
		{
			TextView tv2 = new TextView(context);
			tv2.setText(mAlertMessage2);
			tv2.setMinWidth(200);
			tv2.setPadding(30, 10, 30, 10);
			tv2.setGravity(Gravity.CENTER);

			ll.addView(tv2);
		}

		Button b1 = new Button(context);
		b1.setText(mRateUsButtonTitle);
		b1.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRateUs();

				dialog.dismiss();
			}
		});

		ll.addView(b1);

		Button b2 = new Button(context);
		b2.setText(mRemindMeButtonTitle);
		b2.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRemindMe();

				dialog.dismiss();
			}
		});

		ll.addView(b2);

		Button b3 = new Button(context);
		b3.setText(mIgnoreButtonTitle);
		b3.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onIgnore();

				dialog.dismiss();
			}
		});

		ll.addView(b3);

		dialog.setContentView(ll);
		// Back or an outside touch counts as Remind Me, so the run count is reset and a new prompt
		// may be scheduled.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				onRemindMe();
			}
		});

		// Dialog height is 290 scaled by the screen density
		float dimen = context.getResources().getDisplayMetrics().density;
		// For example, density 0.75 gives 217 px, density 1.5 gives 435 px; density 3.0 gives 870 px.
		dimen *= 290;

		dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, (int) dimen);

		dialog.show();
	}

	/**
	 * The positive, neutral and negative buttons map to rate, remind and ignore. AlertDialog
	 * dismisses itself after a button click, so no explicit dismiss is needed.
	 */
	public void showRateDialog(Context context)
	{
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);

		incrementRateUsImpressionCount();

		dlg.setTitle(mAlertTitle);
		dlg.setMessage(mAlertMessage);

		dlg.setPositiveButton(mRateUsButtonTitle, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				onRateUs();
			}
		});

		dlg.setNeutralButton(mRemindMeButtonTitle, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				onRemindMe();
			}
		});

		dlg.setNegativeButton(mIgnoreButtonTitle, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialogInterface, int i)
			{
				onIgnore();
			}
		});

		// Cancelling behaves like Remind Me, matching showRateDialog1.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				onRemindMe();
			}
		});

		dlg.show();
	}

	/**
	 * Does nothing while a countdown is already pending or when shouldPromptForUserRating is
	 * false. Ticks every 1000 ms are ignored; only onFinish acts. For example, 30000 configured
	 * milliseconds show the dialog about 30 seconds after this call.
	 */
	public void startScheduledPrompts()
	{
		if (mTimer == null)
		{
			if (shouldPromptForUserRating())
			{
				long timeout = mMillisUntilPrompt;

				mTimer = new CountDownTimer(timeout, 1000)
				{
					public void onTick(long millisUntilFinished)
					{
						// Nothing to do here
					}

					public void onFinish()
					{

						// Clears mTimer before the dialog appears, so that a later
						// startScheduledPrompts, such as the one from Remind Me, is not blocked by
						// the null check.
						stopScheduledPrompts();

						if (mCustomLayoutVersion == 1)
						{
							showRateDialog1(mContext);
						}
						else
						{
							showRateDialog(mContext);
						}
					}
				};

				mTimer.start();
			}
		}
	}

	public void stopScheduledPrompts()
	{
		if (mTimer != null)
		{
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Read, increment and write with commit, which writes synchronously. For example, a stored 4
	 * becomes 5.
	 */
	public void incrementRunCount()
	{
		SharedPreferences prefs = mContext.getSharedPreferences("AppRatings_settings", Activity.MODE_PRIVATE);
		long runCount = prefs.getLong("AppRatings_appRunCount", 0);
		Editor prefEdit = prefs.edit();
		runCount++;
		prefEdit.putLong("AppRatings_appRunCount", runCount);
		prefEdit.commit();
	}

	/**
	 * Used only by onRemindMe so that another full set of runs must pass before the next prompt.
	 */
	private void resetRunCount()
	{
		SharedPreferences prefs = mContext.getSharedPreferences("AppRatings_settings", Activity.MODE_PRIVATE);
		Editor prefEdit = prefs.edit();
		prefEdit.putLong("AppRatings_appRunCount", 0); // set the run count back
														// to 0
		prefEdit.commit();
	}

	/**
	 * Called by both dialog builders each time a dialog is created, before it is shown.
	 */
	public void incrementRateUsImpressionCount()
	{
		SharedPreferences prefs = mContext.getSharedPreferences("AppRatings_settings", Activity.MODE_PRIVATE);
		long count = prefs.getLong("AppRatings_rateUsImpressionsCount", 0);
		Editor prefEdit = prefs.edit();
		count++;
		prefEdit.putLong("AppRatings_rateUsImpressionsCount", count);
		prefEdit.commit();
	}

	/**
	 * Whether the rating prompt should be shown: the network is reachable,
	 * prompts are enabled and enough runs have passed.
	 */
	public boolean shouldPromptForUserRating()
	{
		SharedPreferences prefs = mContext.getSharedPreferences("AppRatings_settings", Activity.MODE_PRIVATE);
		int promptInterval = mRunsUntilPrompt;
		boolean promptsEnabled = prefs.getBoolean("AppRatings_rateUsEnabled", true);
		long runCount = prefs.getLong("AppRatings_appRunCount", 0);

		boolean isOnline = NetworkUtils.isNetworkReachable(mContext);

		// The enabled flag defaults to true when it was never written. With a threshold of 5, run
		// count 4 gives false and 5 gives true; with no reachable network the result is false
		// whatever the counts are.
		return isOnline && promptsEnabled && (runCount >= promptInterval);
	}

	/**
	 * The flag is stored persistently, and nothing in this class sets it back to true.
	 */
	public void disallowUserRatingPrompts()
	{
		SharedPreferences prefs = mContext.getSharedPreferences("AppRatings_settings", Activity.MODE_PRIVATE);
		Editor prefEdit = prefs.edit();
		prefEdit.putBoolean("AppRatings_rateUsEnabled", false);
		prefEdit.commit();
	}

	private void onRateUs()
	{
		// Prompts are disabled before the store is launched, so they stay off even if
		// no app can open the store page.
		disallowUserRatingPrompts();
		stopScheduledPrompts();

		// Opens the store page for this app's package, built in configureWithConstants.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri
				.parse(mMarketUrl));

		try
		{
			mContext.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// no app on this device opens the store page
		}
	}

	/**
	 * The order matters. Stopping first clears mTimer so that startScheduledPrompts is not
	 * skipped. After the reset the run count is 0, so with a threshold of 5 no timer starts until
	 * five more runs are counted. With a threshold of 0 a new countdown starts immediately.
	 */
	private void onRemindMe()
	{
		stopScheduledPrompts();
		resetRunCount();
		startScheduledPrompts();
	}

	/**
	 * Unlike onRateUs, no store page is opened; prompts are simply turned off for good.
	 */
	private void onIgnore()
	{
		disallowUserRatingPrompts();
		stopScheduledPrompts();
	}

}
