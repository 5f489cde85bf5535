/*
 * Holds a Facebook app id and a Context, and sends a plain-text link share through the system
 * chooser. The constructor rejects an empty id with FacebookException and also keeps the context
 * as an Activity when it is one. shareOnFacebook then uses that Activity to start the chooser for
 * a result, or falls back to the plain context in a new task.
 */
package com.alralor.appbuilder.android.sharing.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import util.ActivityForResult;

public class FacebookController {


    private static final String TAG = FacebookController.class.getSimpleName();
    private static final String EXCEPTION_NO_KEYS = "Facebook appId must be declared in a resource file.";

    private String facebookAppId = null;
    private Context mContext;
    private Activity mActivityContext;

    public FacebookController(String key, Context ctx) throws FacebookException {

        // TextUtils.isEmpty treats both null and "" as empty, so either one aborts construction.
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, EXCEPTION_NO_KEYS);
            throw new FacebookException(EXCEPTION_NO_KEYS);
        } else {
            facebookAppId = key;
        }

        mContext = ctx;
        if (ctx instanceof Activity) {
            mActivityContext = (Activity) ctx;
        }

    }


    public void shareOnFacebook(String sharedLinkUrl, String message, String imageUrl) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, sharedLinkUrl);
        // The link URL alone goes into EXTRA_TEXT, with the app id carried as a separate extra.
        shareIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", facebookAppId);

        if (mActivityContext != null) {
            mActivityContext.startActivityForResult(Intent.createChooser(shareIntent, "Share"), ActivityForResult.RequestCode.SHARE_PHOTOCARD.getValue());
        } else {
            // Not built with an activity, so there is none to return a result to.
            mContext.startActivity(Intent.createChooser(shareIntent, "Share").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

    }
}
