package com.alralor.sdk.commons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class AppConfiguration {
    private static final String TAG = "AppConfiguration";
    private static final String PREFS_NAME = "AppConfiguration_settings";
    private static final String PREF_DEVICE_ID = "AppConfiguration_deviceId";

    /**
     * Lower-case hex SHA-1 of Settings.Secure.ANDROID_ID. Without an ANDROID_ID, a random UUID is
     * made once and kept in preferences, so the result stays the same across runs.
     */
    public static String getEncryptedDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (deviceId == null || deviceId.length() == 0) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            deviceId = prefs.getString(PREF_DEVICE_ID, null);

            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString(PREF_DEVICE_ID, deviceId).commit();
            }
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(deviceId.getBytes("UTF-8"));

            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            CustomLog.e(TAG, "SHA-1 unavailable: " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            CustomLog.e(TAG, "UTF-8 unavailable: " + e.getMessage());
        }

        // Unhashed, but still stable and non-empty.
        return deviceId;
    }
}
