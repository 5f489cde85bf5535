package com.alralor.appbuilder.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.NetworkInfo;

import com.alralor.appbuilder.android.R;
import com.alralor.sdk.commons.util.NetworkUtils;

/**
 * Static helpers for network state and simple dialogs.
 */
public class AndroidUtils {

    private AndroidUtils() {
    }

    /**
     * True when an active network exists and is connected or connecting. A null context gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        return context != null && NetworkUtils.isNetworkReachable(context);
    }

    /**
     * Stricter than {@link #isNetworkAvailable(Context)}: the active network must be connected now.
     */
    public static boolean isNetworkAvailableRightNow(Context context) {
        NetworkInfo info = context == null ? null : NetworkUtils.getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * Shows a message with a single button. A null listener just closes the dialog.
     */
    public static void showOneButtonDialog(Context context, String message, String buttonLabel,
                                           DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(buttonLabel, listener)
                .show();
    }

    /**
     * Shows a Yes/No question. Either listener may be null, which just closes the dialog.
     */
    public static void showTwoButtonsDialog(Context context, String title, String message,
                                            DialogInterface.OnClickListener positiveListener,
                                            DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.yes, positiveListener)
                .setNegativeButton(R.string.dialog_button_no, negativeListener)
                .show();
    }
}
