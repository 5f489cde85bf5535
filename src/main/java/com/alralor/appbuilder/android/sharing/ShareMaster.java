package com.alralor.appbuilder.android.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.sharing.facebook.FacebookController;
import com.alralor.appbuilder.android.sharing.facebook.FacebookException;
import com.alralor.appbuilder.android.sharing.twitter.TwitterController;
import com.alralor.sdk.commons.concurrent.Task;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Process-wide holder for the sharing controllers, built once by init() and then reached through
 * getInstance().
 */
public class ShareMaster {

    private static ShareMaster mShareMaster;

    private static final String NOT_INIT_ERROR = "ShareMaster.init() not called yet, Must be called during app boot";

    private ArrayList<Task> facebookJobs;
    private ArrayList<Task> twitterJobs;

    private Context mContext;
    private TwitterController twitterController;
    private FacebookController fbController;
    private Set<ShareObserver> mObservers;
    private static final String TAG = ShareMaster.class.getSimpleName();

    /**
     * Both controllers read their credentials here, so init() must run after resources are
     * available.
     */
    private ShareMaster(Context ctx) throws SharingException {

        mContext = ctx;

        mObservers = new HashSet<ShareObserver>();

        // A rejected app id is only printed, leaving fbController null while the rest of the
        // instance is still built.
        try {
            fbController = new FacebookController("YOUR_FACEBOOK_APP_ID", mContext);
        } catch (FacebookException e) {
            e.printStackTrace();
        }

        // An empty twitter_api_key or twitter_api_secret makes the TwitterController constructor
        // throw, which aborts construction of ShareMaster.
        twitterController = new TwitterController(mContext.getResources().getString(R.string.twitter_api_key), mContext.getResources().getString(R.string.twitter_api_secret), mContext);

    }

    /**
     * Returns the initialized instance of the class. Make sure init() is called during application boot.
     * Log entry will be made if init not called before accessing this instance, but NPE will NOT be thrown
     *
     * @returns null if init was never called.
     */
    public static synchronized ShareMaster getInstance() {
        // Logs instead of throwing, so callers get null and must check it themselves.
        if (mShareMaster == null) {
            Log.e(TAG, NOT_INIT_ERROR);
        }
        return mShareMaster;
    }

    /**
     * This method needs to be called during app's launch before using ShareMaster class.
     * returns the intialized instance
     */
    public static ShareMaster init(Context ctx) throws SharingException {
        // Only the first call builds the instance; later contexts are ignored and the existing
        // instance is returned.
        if (mShareMaster == null)
            mShareMaster = new ShareMaster(ctx);
        return mShareMaster;
    }

    public TwitterController gettwitterController() {
        return twitterController;
    }

    /**
     * launch native app
     */
    public void tweetThis(String message, Context context) {

        // Uses the caller's context, not mContext, so the composer opens from the current screen.
        final TweetComposer.Builder builder = new TweetComposer.Builder(context)
                .text(message);

        builder.show();


    }


    public void reTweetThis(String statusId, ShareObserver observer) {
        twitterController.reTweet(statusId, observer);
    }

    public void replyThisTweet(String tweetId, List<String> celebs, ShareObserver observer) {
        twitterController.replyToTweet(tweetId, celebs, observer);
    }

    public void shareOnFacebook(String message, ShareObserver observer) {
    }

    public void shareThisViaEMail(String message, String subject) {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.setType("text/plain");

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // The message is plain text, not a format pattern
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

        // NEW_TASK is needed because mContext may not be an Activity, and Android refuses to start
        // an activity from such a context without it.
        mContext.startActivity(Intent.createChooser(emailIntent, "Send mail...").
                setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

    }


    public void smsThis(String message) {

        String defaultSmsPackageName = null;

        // From KitKat on, ACTION_SEND is aimed at the default SMS app; older versions fall back to
        // viewing an sms: URI with an sms_body extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)  // At least KitKat
        {
            defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);  // Need to change the build to API 19

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);

            // With no default SMS app the intent stays open, so any app handling ACTION_SEND may
            // receive the text.
            if (defaultSmsPackageName != null)  // Can be null in case that there is no default, then the user would be able to choose
            // any app that support this intent.
            {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            mContext.startActivity(sendIntent);
        } else  // For earlier versions, open the sms: URI.
        {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", message);
            mContext.startActivity(sendIntent);
        }

    }
}
