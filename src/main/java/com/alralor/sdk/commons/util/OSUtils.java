package com.alralor.sdk.commons.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class OSUtils {

    /**
     * The app's versionName from its manifest, or "" when it cannot be read. Never null.
     */
    public static String getBuildVersion(Context context) {
        String version = null;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version != null ? version : "";
    }
}
