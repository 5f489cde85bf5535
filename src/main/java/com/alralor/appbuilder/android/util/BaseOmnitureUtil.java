/*
 * Builds context-data maps for analytics calls and sends page-state and user-action tracking
 * through the Analytics and Config classes. configureAppMeasurement must run first, because it
 * fills the static settings that every generator and tracker reads: the dev flag, the tracking
 * switch, the brand name, the reporting suite and the visitor id. Each generate*ContextData method
 * starts from generateBaseContextData, then adds brand, category, network state and virtual page,
 * with every key prefixed by REPORTING_SUITE plus a dot. StateTracker holds process-wide static
 * state, such as network type, orientation and subscriber details, which these maps pick up. The
 * protected track methods do nothing unless TRACKING_ENABLED is true, and in the dev environment
 * they log every key before sending.
 */
package com.alralor.appbuilder.android.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.alralor.appbuilder.android.R;
import com.alralor.sdk.commons.util.AppConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class BaseOmnitureUtil {

	private static final String TAG = BaseOmnitureUtil.class.getSimpleName();
	/**
	 * Set from the dev_env resource in configureAppMeasurement; when true, the track methods log
	 * the full context data before sending it.
	 */
	private static boolean DEV_ENV = false;
	/**
	 * Gate for trackAppPages and both trackUserActionEvents overloads; it stays false until
	 * configureAppMeasurement reads the omniture_enabled resource.
	 */
	public static boolean TRACKING_ENABLED = false;
	/**
	 * Sent as the brand value in action and state context data, unchanged and not lowercased.
	 */
	public static String TRACKING_CHANNEL_NAME = "undefined";
	/**
	 * Prefix of every context-data key, so a suite value of "s" yields keys like "s.brand"; it
	 * stays "undefined" until configureAppMeasurement picks the dev or prod suite resource.
	 */
	public static String REPORTING_SUITE = "undefined";

	public static final String EVENT_PAGE_VIEW = "event1";
	public static final String EVENT_MEDIA_PLAY_START = "event6";
	public static final String EVENT_MEDIA_PLAY_COMPLETE = "event8";
	public static final String EVENT_USER_ACTION = "event9";

	/**
	 * These numbers are used as keys into pageProperties, where the int autoboxes to Integer, so
	 * callers must key their maps with Integer values for the lookups to match.
	 */
	public static final int PROP_USER_ACTIONS = 9;
	public static final int PROP_SITE_CHANNEL = 16;
	public static final int PROP_PLATFORM = 10;
	public static final int PROP_SUB_CHANNEL = 11;
	public static final int PROP_SUB_SUB_CHANNEL = 7;
	public static final int EVAR_SITE_CHANNEL = 24;
	public static final int PROP_USER_STATUS = 22;
	public static final int EVAR_USER_STATUS = 22;
	public static final int PROP_SUBSCRIBER_TYPE = 23;
	public static final int EVAR_SUBSCRIBER_TYPE = 23;
	public static final int PROP_LUCIE_ID = 29;
	public static final int EVAR_LUCIE_ID = 29;
	public static final int PROP_EVENT = 8;
	public static final int PROP_SCREEN_ORIENTATION = 18;
	public static final int PROP_NETWORK_STATE = 4;
	public static final int EVAR_NETWORK_STATE = 4;
	public static final int PROP_SOCIAL_SHARE_TYPE = 30;

	public static final int PROP_APP_DISTRIBUTION_CHANNEL = 12;
	public static final int EVAR_APP_DISTRIBUTION_CHANNEL = 12;
	public static final String APP_DISTRIBUTION_CHANNEL = "google";

	/**
	 * Sent as lucieSubscriberType when no subscriber type has been set.
	 */
	public static final String NULL_TOKEN = "(null)";
	public static final String CONTENT_STATUS_FREE = "free";
	public static final String CONTENT_STATUS_PREMIUM = "premium";
	public static final String TRACKING_PLATFORM = "android";

	public static final int EVAR_VIDEO_NAME = 20;

	public static final int EVAR_USER_ACTIONS = 21;
	public static final int EVAR_ENCRYPTED_ID = 3;
	public static final int EVAR_SUB_CHANNEL = 28;
	public static final String OMNITURE_PRODUCT_PREFIX = ";";

	public static final String SHARE_PREFIX = "share-";

	public static final int PROP_VIRTUAL_PAGE_NAME = 14;

	protected static Context mContext;

	/**
	 * All state lives in static fields, so every StateTracker instance, including the shared
	 * stateTracker, sees the same values; some getters are instance methods and are reached
	 * through that shared instance.
	 */
	public static class StateTracker {

		/**
		 * Starts null, so setLastViewTrackedPageName must run before getLastViewTrackedPageName,
		 * which clones it.
		 */
		private static LinkedList<String> sLastViewTrackedPageName = null;

		public static LinkedList<String> getLastViewTrackedPageName() {
			// Returns a shallow copy, so callers can add or remove tokens without changing the
			// stored list, while the strings themselves are shared.
			return (LinkedList<String>) sLastViewTrackedPageName.clone();
		}

		public static void setLastViewTrackedPageName(
				LinkedList<String> lastViewTrackedPageName) {
			// Stores the caller's list itself, so later changes to that list show through until
			// the getter copies it.
			StateTracker.sLastViewTrackedPageName = lastViewTrackedPageName;
		}

		private static int sPageViewCount = 0;

		/**
		 * Defaults used until a setter runs; network state and orientation are always lowercased
		 * when put into context data.
		 */
		private static String sNetworkStateType = "offline";
		private static String sScreenOrientation = "portrait";
		/**
		 * Null means no registered user: the base context data then sends NULL_TOKEN as the
		 * subscriber type and leaves out lucieId.
		 */
		private static String sLucieSubscriberType = null;
		private static String sLucieSubscriberId = null;

		public static String getNetworkStateType() {
			return sNetworkStateType;
		}

		public static void setNetworkStateType(String networkStateType) {
			sNetworkStateType = networkStateType;
		}

		public String getScreenOrientation() {
			return sScreenOrientation;
		}

		public static void setScreenOrientation(String screenOrientation) {
			sScreenOrientation = screenOrientation;
		}

		public String getLucieSubscriberType() {
			return sLucieSubscriberType;
		}

		public static void setLucieSubscriberType(String lucieSubscriberType) {
			sLucieSubscriberType = lucieSubscriberType;
		}

		public String getLucieSubscriberId() {
			return sLucieSubscriberId;
		}

		public static void setLucieSubscriberId(String lucieSubscriberId) {
			sLucieSubscriberId = lucieSubscriberId;
		}

		public static void resetPageViewCount() {
			sPageViewCount = 0;
		}

		public static void incrementPageViewCount() {
			sPageViewCount++;
		}

		public int getPageViewCount() {
			return sPageViewCount;
		}
	}

	/**
	 * Shared instance used to reach StateTracker's instance getters; getStateTracker returns it.
	 */
	protected static StateTracker stateTracker = new StateTracker();

	/**
	 * Builds the keys every other generator starts from: distribution channel, orientation, user
	 * status (always free), encrypted visitor id and subscriber type, plus lucieId only when one
	 * is set. mVisitorId is only set by configureAppMeasurement, so that call must come first.
	 */
	public static HashMap<String, Object> generateBaseContextData() {
		HashMap<String, Object> contextData = new HashMap<String, Object>();

		contextData.put(REPORTING_SUITE + ".appDistributionChannel",
				BaseOmnitureUtil.APP_DISTRIBUTION_CHANNEL);
		contextData.put(REPORTING_SUITE + ".screenOrientation", stateTracker
				.getScreenOrientation().toLowerCase());
		contextData.put(REPORTING_SUITE + ".userStatus",
				BaseOmnitureUtil.CONTENT_STATUS_FREE);

		// A type of "Premium" is sent as "premium", and null becomes "(null)".
		String subscriberType = stateTracker.getLucieSubscriberType() == null ? NULL_TOKEN
				: stateTracker.getLucieSubscriberType().toLowerCase();

		// Always send the encrypted visitor id. If there's a registered user,
		// also send the LUCIE subscriber id

		contextData.put(REPORTING_SUITE + ".encryptedId",
				mVisitorId.toLowerCase());
		contextData.put(REPORTING_SUITE + ".lucieSubscriberType",
				subscriberType.toLowerCase());

		String lucieSubscriberId = stateTracker.getLucieSubscriberId();

		if (lucieSubscriberId != null)
			contextData.put(REPORTING_SUITE + ".lucieId",
					lucieSubscriberId.toLowerCase());

		return contextData;
	}

	/**
	 * Returns the base data plus brand, category, sub-category, network state and virtual page; a
	 * null category, sub-category or virtual page leaves its key out.
	 */
	public static HashMap<String, Object> generateActionContextData(
			String category, String subCategory, String virtualPage) {
		HashMap<String, Object> contextData = generateBaseContextData();
		appendBaseActionContextData(contextData, category, subCategory,
				virtualPage);

		return contextData;
	}

	public static HashMap<String, Object> generateActionContextData(
			String category, String subCategory,
			Map<Object, String> pageProperties, String virtualPage) {

		HashMap<String, Object> contextData = generateBaseContextData();
		appendBaseActionContextData(contextData, category, subCategory,
				virtualPage);

		// The share type comes from the PROP_SOCIAL_SHARE_TYPE entry and is prefixed but not
		// lowercased, so "Twitter" is sent as "share-Twitter" under the socialShare key.
		if (pageProperties != null) {
			String socialShareType = pageProperties
					.get(PROP_SOCIAL_SHARE_TYPE);

			if (!TextUtils.isEmpty(socialShareType)) {
				Log.i(TAG, "Social share type found: " + socialShareType);
				contextData.put(REPORTING_SUITE + ".socialShare", SHARE_PREFIX
						+ socialShareType);
			}
		}

		return contextData;
	}

	/**
	 * Shared by both action overloads; none of its keys match a base key, so it adds entries
	 * without overwriting any.
	 */
	private static void appendBaseActionContextData(
			HashMap<String, Object> contextData, String category,
			String subCategory, String virtualPage) {
		contextData.put(REPORTING_SUITE + ".brand", TRACKING_CHANNEL_NAME);

		if (category != null) {
			contextData.put(REPORTING_SUITE + ".category",
					category.toLowerCase());
		}

		if (subCategory != null) {
			contextData.put(REPORTING_SUITE + ".subCategory",
					subCategory.toLowerCase());
		}

		// Read through the static getter, so the value is whatever setNetworkStateType last
		// stored, or "offline".
		contextData.put(REPORTING_SUITE + ".networkState", StateTracker
				.getNetworkStateType().toLowerCase());

		if (virtualPage != null) {
			contextData.put(REPORTING_SUITE + ".virtualPage",
					virtualPage.toLowerCase());
		}
	}

	/**
	 * Like the action data, except that sub-category, sub-sub-category and event come from
	 * pageProperties, and each is added lowercased only when it is non-empty.
	 */
	public static HashMap<String, Object> generateStateContextData(
			String category, Map<Object, String> pageProperties,
			String virtualPage) {
		HashMap<String, Object> contextData = generateBaseContextData();

		contextData.put(REPORTING_SUITE + ".brand", TRACKING_CHANNEL_NAME);

		if (category != null) {
			contextData.put(REPORTING_SUITE + ".category",
					category.toLowerCase());
		}

		if (pageProperties != null) {
			// Set other source properties
			String subChannel = pageProperties.get(PROP_SUB_CHANNEL);

			if (!TextUtils.isEmpty(subChannel)) {
				contextData.put(REPORTING_SUITE + ".subCategory",
						subChannel.toLowerCase());
			}

			String subSubChannel = pageProperties.get(PROP_SUB_SUB_CHANNEL);

			if (!TextUtils.isEmpty(subSubChannel)) {
				contextData.put(REPORTING_SUITE + ".subSubCategory",
						subSubChannel.toLowerCase());
			}

			String event = pageProperties.get(PROP_EVENT);

			if (!TextUtils.isEmpty(event)) {
				contextData.put(REPORTING_SUITE + ".event",
						event.toLowerCase());
			}
		}

		contextData.put(REPORTING_SUITE + ".networkState", BaseOmnitureUtil.StateTracker
				.getNetworkStateType().toLowerCase());

		// No virtualPage key is sent when virtualPage is null, even if pageProperties names one.
		// Otherwise a non-empty PROP_VIRTUAL_PAGE_NAME entry wins: with virtualPage "home" and
		// property "Home/Top", the value sent is "home/top".
		if (virtualPage != null) {
			if (pageProperties != null) {
				String virtualPageFromProperties = pageProperties
						.get(PROP_VIRTUAL_PAGE_NAME);

				if (!TextUtils.isEmpty(virtualPageFromProperties)) {
					contextData.put(REPORTING_SUITE + ".virtualPage",
							virtualPageFromProperties.toLowerCase());
				} else {
					contextData.put(REPORTING_SUITE + ".virtualPage",
							virtualPage.toLowerCase());
				}
			} else {
				contextData.put(REPORTING_SUITE + ".virtualPage",
						virtualPage.toLowerCase());
			}
		}

		return contextData;
	}

	/**
	 * Encrypted device id read in configureAppMeasurement, then lowercased into every context map.
	 */
	private static String mVisitorId;

	/**
	 * Must run before any tracking or context-data call, because it sets the static fields those
	 * calls read. Dev builds use the dev suite and, if the asset opens, override the SDK
	 * configuration with ADBMobileConfig_DEV.json; prod builds use the prod suite with the default
	 * configuration.
	 */
	public static void configureAppMeasurement(Context context) {
		mContext = context;
		DEV_ENV = mContext.getResources().getBoolean(R.bool.dev_env);
		TRACKING_ENABLED = context.getResources().getBoolean(
				R.bool.omniture_enabled);
		TRACKING_CHANNEL_NAME = context.getResources().getString(
				R.string.omniture_channel_name);
		mVisitorId = AppConfiguration.getEncryptedDeviceId(context);

		if (context.getResources().getBoolean(R.bool.dev_env)) {
			REPORTING_SUITE = context.getResources().getString(
					R.string.dev_omniture_suite);

			try {
				InputStream configInput = context.getAssets().open(
						"ADBMobileConfig_DEV.json");
				Config.overrideConfigStream(configInput);
			} catch (IOException e) {
				// A missing or unreadable asset is only logged; the default configuration stays in
				// effect and the dev suite is still used.
				Log.i(TAG,
						"Error reading ADBMobileConfig_DEV.json from assets. Using default config...");
			}
		} else {
			REPORTING_SUITE = context.getResources().getString(
					R.string.prod_omniture_suite);
		}
		// The SDK gets the application context, which lives as long as the process, instead of the
		// context passed in.
		Config.setContext(context.getApplicationContext());
	}

	/**
	 * Starts lifecycle data collection for the given activity; stopTracking pauses what this
	 * starts.
	 */
	public static void startTracking(Activity activity) {
		// Begin collecting Omniture data.
		Config.collectLifecycleData(activity);
	}

	public static void stopTracking() {
		// Pause the collection of Omniture data.
		Config.pauseCollectingLifecycleData();
	}

	/**
	 * Sends a page state named by the lowercased pageName, so category and pageName must be
	 * non-null. pageName also becomes the virtualPage unless pageProperties overrides it.
	 */
	protected static void trackAppPages(String category, String pageName,
			Map<Object, String> pageProperties) {
		if (TRACKING_ENABLED) {
			String categoryLower = category.toLowerCase();
			String pageNameLower = pageName.toLowerCase();

			Map<String, Object> contextData = BaseOmnitureUtil
					.generateStateContextData(categoryLower, pageProperties,
							pageNameLower);

			// Dev builds log the page name and each key/value pair before sending.
			if (DEV_ENV) {
				Log.i(TAG,
						"trackAppPages(): pageName=" + pageNameLower);

				for (Map.Entry<String, Object> entry : contextData.entrySet()) {
					Log.i(TAG,
							"trackAppPages(): " + entry.getKey() + " => "
									+ entry.getValue());
				}
			}

			// Track each page.
			Analytics.trackState(pageNameLower, contextData);
		}
	}

	/**
	 * Track user action events with key value pair context data built from
	 * the page properties.
	 */
	protected static void trackUserActionEvents(String action,
			Map<Object, String> pageProperties, String virtualPageName) {
		// Category and sub-category are passed as null, so only brand, network state, virtual page
		// and an optional socialShare key join the base data.
		if (TRACKING_ENABLED) {
			Map<String, Object> contextData = BaseOmnitureUtil
					.generateActionContextData(null, null, pageProperties,
							virtualPageName);
			trackUserActionEventsInternal(action, contextData);
		}
	}

	/**
	 * Track user action events with key value pair context data.
	 * 
	 */
	protected static void trackUserActionEvents(String eventName,
			String action, String virtualPageName) {
		// Same as the other overload but without pageProperties, so no socialShare key is ever
		// added.
		if (TRACKING_ENABLED) {
			Map<String, Object> contextData = BaseOmnitureUtil
					.generateActionContextData(null, null, virtualPageName);
			trackUserActionEventsInternal(action, contextData);
		}
	}

	/**
	 * Common sender for both overloads, whose callers have already checked TRACKING_ENABLED.
	 */
	private static void trackUserActionEventsInternal(String action,
			Map<String, Object> contextData) {
		if (DEV_ENV) {
			Log.i(TAG,
					"trackUserActionEvents(): action:"
							+ action);

			for (Map.Entry<String, Object> entry : contextData.entrySet()) {
				Log.i(TAG,
						"trackUserActionEvents(): " + entry.getKey()
								+ " => " + entry.getValue());
			}
		}

		// The action string is sent as given, not lowercased as page names are.
		Analytics.trackAction(action, contextData);
	}

	/**
	 * Joins the current tokens with the "|" separator and returns the Omniture
	 * page name. Adds each token to the pageName as earlier tokens will be more
	 * generic and later ones more specific.
	 */
	protected static String generatePageName(LinkedList<String> list) {
		// is1st suppresses the separator before the first kept token, so no leading "|" appears
		// even when earlier tokens are skipped.
		boolean is1st = true;
		String pageName = "";
		for (String token : list) {
			// Null and empty tokens are skipped, so ["news", null, "", "sports"] gives
			// "news|sports", and an empty or fully skipped list gives an empty string.
			if (token == null || token.equals("")) continue;
			pageName += ((!is1st ? "|" : "") + token);
			is1st = false;
		}
		return pageName;
	}

	public static StateTracker getStateTracker() {
		return BaseOmnitureUtil.stateTracker;
	}
}
