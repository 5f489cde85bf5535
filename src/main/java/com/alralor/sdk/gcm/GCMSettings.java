package com.alralor.sdk.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alralor.sdk.commons.util.OSUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.lang3.StringUtils;

/**
 * This class encapsulates settings for the GCMIntentService class.
 */
public class GCMSettings {

	private String mAppsChannelId;
	private String mSender;
	private String mDeviceAuthToken;
	private String mRegistrationUrl;
	private String mDeviceIdentifier;
	private String mUserLucieIdentifier;
	private String mAppIdentifier;
	private String mSSLKeystorePassword;
	private String mAppVersion;
	private int mSSLKeystoreResId;

	private int mConnectionTimeout;
	private int mSocketTimeout;

	private GCMSettings() {
	}

	/**
	 * Creates an instance Echo configuration object with defaults. The defaults
	 * that it bootstraps loading GCMIntentService with primordial settings:
	 * AppsChannelId: 4
	 * AppIdentifier: will be populated by the app's manifest package name.
	 * Sender: must be supplied. RegistrationUrl: will be populated with the production url
	 * ConnectionTimeout: 15000 SocketTimeout: 15000
	 * 
	 * @param ctx
	 * @return
	 */
	public static GCMSettings getDefaults(Context ctx) {
		// The application context is used only to read the package name, the build version and
		// preferences. No context is kept.
		Context applicationContext = ctx.getApplicationContext();
		GCMSettings ret = new GCMSettings();
		ret.setAppIdentifier(applicationContext.getPackageName());
		ret.setAppsChannelId("4");
		ret.setConnectionTimeout(15000);
		ret.setSocketTimeout(15000);
		ret.setRegistrationUrl("https://echo.example/devices");
		// This keeps the stored flag every time defaults are built, which includes each service
		// onCreate, and writes true only when none is stored yet.
		ret.setEchoEnabled(applicationContext, ret.isEchoEnabled(applicationContext));
		ret.setAppVersion(OSUtils.getBuildVersion(applicationContext));
		return ret;
	}

	public String getSender() {
		return mSender;
	}

	public void setSender(String senderId) {
		this.mSender = senderId;
	}

	/**
	 * Persists the registration ID so that we can avoid re-registering with echo and with SharedPreferences 
	 * @param ctx
	 * @param registrationId
	 */
	public void setRegistrationId(Context ctx, String registrationId) {
		// The sender, URL, app version and lucie identifier are saved with the id, and
		// isGCMRegistrationResetRequired compares against them. A null registrationId removes the
		// "registrationId" key, so getRegistrationId then returns null.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		SharedPreferences.Editor prefEdit = pref.edit();
		prefEdit.putString("sender_id", this.mSender);
		prefEdit.putString("server_url", this.mRegistrationUrl);
		prefEdit.putString("app_version", this.mAppVersion);
		prefEdit.putString("lucie_identifier", this.mUserLucieIdentifier);
		prefEdit.putString("registrationId", registrationId);
		// commit writes synchronously before returning, and this method is also called on the main
		// thread.
		prefEdit.commit();
	}

	/**
	 * Returns the cached  registration ID, if it is present in preferences. 
	 * This function does not do a registration check.
	 * @param ctx
	 * @return
	 */
	public String getRegistrationId(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getString("registrationId", null);
	}

	public String getAppIdentifier() {
		return mAppIdentifier;
	}

	public void setAppIdentifier(String appId) {
		mAppIdentifier = appId;
	}

	/**
	 * Gets the sha-1 hash of the app id concatenated with an app specific salt.
	 * @return
	 */
	public String getDeviceAuthToken() {
		// The token is computed once and cached, so a later setAppIdentifier does not change it.
		// If hashing fails, the token stays null and is tried again on the next call.
		if (mDeviceAuthToken == null) {
			try {
				final String salt = " AUTH_TOKEN_SALT";
				String authToken = getAppIdentifier().concat(salt);
				MessageDigest crypt = MessageDigest.getInstance("SHA-1");
				crypt.reset();
				crypt.update(authToken.getBytes("UTF-8"));
				// BigInteger drops leading zeros, so a digest starting with byte 0x0a gives a hex
				// string starting with "a", shorter than 40 characters.
				mDeviceAuthToken = (new BigInteger(1, crypt.digest())).toString(16);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return mDeviceAuthToken;
	}

	public String getAppsChannelId() {
		return mAppsChannelId;
	}

	public void setAppsChannelId(String appsChannelId) {
		mAppsChannelId = appsChannelId;
	}

	public int getConnectionTimeout() {
		return mConnectionTimeout;
	}

	public void setConnectionTimeout(int timeout) {
		this.mConnectionTimeout = timeout;
	}

	public int getSocketTimeout() {
		return mSocketTimeout;
	}

	public void setSocketTimeout(int timeout) {
		this.mSocketTimeout = timeout;
	}

	public String getRegistrationUrl() {
		return mRegistrationUrl;
	}

	public void setRegistrationUrl(String url) {
		mRegistrationUrl = url;
	}

	public int getSSLKeystoreResId() {
		return mSSLKeystoreResId;
	}

	public String getSSLKeystorePassword() {
		return mSSLKeystorePassword;
	}

	public void setSSLKeystoreResId(int sSLKeystoreResId) {
		mSSLKeystoreResId = sSLKeystoreResId;
	}

	public void setSSLKeystorePassword(String sSLKeystorePassword) {
		mSSLKeystorePassword = sSLKeystorePassword;
	}

	public String getUserLucieIdentifier() {
		return mUserLucieIdentifier;
	}

	public void setUserLucieIdentifier(String userLucieIdentifier) {
		mUserLucieIdentifier = userLucieIdentifier;
	}

	public String getDeviceIdentifier() {
		return mDeviceIdentifier;
	}

	public void setDeviceIdentifier(String deviceIdentifier) {
		mDeviceIdentifier = deviceIdentifier;
	}

	public void setAppVersion(String appVersion) {
		mAppVersion = appVersion;
	}

	@Override
	public String toString() {
		return String
				.format("%s: registrationUrl=%s, deviceAuthToken=%s, appIdentifier=%s, appsChannelId=%s, senderId=%s, connectionTimeout=%d, socketTimeout=%d, sslKeystorePassword=%s",
						super.toString(), mRegistrationUrl, mDeviceAuthToken, mAppIdentifier, mAppsChannelId,
						mSender, mConnectionTimeout, mSocketTimeout, mSSLKeystorePassword);
	}

	/**
	 * Check if echo registration is enabled on this device.
     *
	 * @param ctx - Is used to re-retrieve shared preferences
	 * @return
	 */
	public boolean isEchoEnabled(Context ctx) {
		// Echo is treated as enabled when the key has never been written.
		return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext()).getBoolean(
				"echo_enabled", true);
	}

	/**
	 * Enable or disable echo registration.
     *
	 * @param ctx
	 * @param enabled
	 */
	public void setEchoEnabled(Context ctx, boolean enabled) {
		SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = sPrefs.edit();
		edit.putBoolean("echo_enabled", enabled);
		edit.commit();
	}

	/**
	 * Checks if the settings we depend on are not empty.
	 * 
	 * @return true if the settings are properly configured (such that we can
	 *         register with echo and GCM)
	 */
	public boolean isSettingsConfigured() {
		// All five values must be non-empty. The defaults alone never pass, because they lack the
		// sender and the device identifier.
		return (StringUtils.isEmpty(this.mRegistrationUrl) == false)
				&& (StringUtils.isEmpty(this.mSender) == false)
				&& (StringUtils.isEmpty(this.mAppIdentifier) == false)
				&& (StringUtils.isEmpty(this.mAppsChannelId) == false)
				&& (StringUtils.isEmpty(this.mDeviceIdentifier) == false);
	}

	/**
	 * Returns true if we detect changes in our settings that they require a new registration with GCM/Echo.
	 * 
	 * @param ctx
	 * @return
	 */
	public boolean isGCMRegistrationResetRequired(Context ctx) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		// Missing stored values read as "", so an absent entry counts as changed. For example,
		// app_version "1.0" stored and mAppVersion "1.1" gives true. The lucie identifier is not
		// compared.
		return TextUtils.isEmpty(pref.getString("registrationId", "")) == true // registration does not exist
				|| TextUtils.isEmpty(this.mSender) == true // sender does not exist
				|| this.mSender.equals(pref.getString("sender_id", "")) == false // sender has changed
				|| TextUtils.isEmpty(this.mRegistrationUrl) == true // registration url does not exist
				|| this.mRegistrationUrl.equals(pref.getString("server_url", "")) == false // registration url has changed
				|| TextUtils.isEmpty(this.mAppVersion) == true
				|| this.mAppVersion.equals(pref.getString("app_version", "")) == false;
	}
}
