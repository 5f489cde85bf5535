package com.alralor.sdk.commons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Reads the active network from ConnectivityManager. Needs the ACCESS_NETWORK_STATE permission.
 */
public class NetworkUtils {

    private static final String NETWORK_STATE_OFFLINE = "offline";

    /**
     * True when there is an active network that is connected or connecting.
     */
    public static boolean isNetworkReachable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);

        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * The lower-case type name of the active network, e.g. "wifi" or "mobile", or "offline" when
     * it is not reachable. Never null.
     */
    public static String getNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);

        if (info == null || !info.isConnectedOrConnecting()) {
            return NETWORK_STATE_OFFLINE;
        }

        return info.getTypeName().toLowerCase(Locale.US);
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm != null ? cm.getActiveNetworkInfo() : null;
    }
}
