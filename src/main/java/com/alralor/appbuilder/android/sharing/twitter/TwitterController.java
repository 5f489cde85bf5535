/*
 * Posts, retweets and replies on Twitter through twitter4j, and falls back to a login activity
 * when the user is not connected. Each action first checks TwitterLoginActivity.isConnected, then
 * puts the token and secret saved in shared preferences onto the one Twitter client. It then calls
 * the API on a new background thread and, when an observer is given, reports true or false to it.
 * Replies also need setActivityContext to have been called, because their editing dialog is built
 * on that context. Without a connection, startTwitterLogin launches TwitterLoginActivity with the
 * app key and secret read from resources.
 */
package com.alralor.appbuilder.android.sharing.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.sharing.ShareObserver;
import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.alralor.appbuilder.android.util.StringUtils;

import java.util.List;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;

public class TwitterController {

    public static final String TWITTER_CALLBACK_URL = "x-oauthflow-twitter://twitterlogin";
    public final static String TWITTER_IEXTRA_OAUTH_VERIFIER = "oauth_verifier";
    public final static int TWITTER_LOGIN_REQUEST_CODE = 1;
    /**
     * These are intent extra names.
     */
    public static final String TWITTER_APP_KEY = "appbuilder_twitter_app_key";
    public static final String TWITTER_APP_SECRET = "appbuilder_twitter_app_secret";
    /**
     * These names are also the shared-preference keys that loadSavedAccessToken reads the user's
     * token and secret from.
     */
    public static final String TWITTER_USER_ACCESS_TOKEN_KEY = "appbuilder_twitter_access_key";
    public static final String TWITTER_USER_ACCESS_TOKEN_SECRET = "appbuilder_twitter_access_secret";

    /**
     * Created once in the constructor with the consumer key and secret. loadSavedAccessToken sets
     * the user access token on it later, and every background thread uses this same client.
     */
    private Twitter twitter;

    private static final String TAG = "Twitter Controller";
    private static final String EXCEPTION_NO_KEYS = "Twitter key and secret must be declared in strings.xml file." +
            "We look for \"twitter_api_key\" and \"twitter_api_secret\" in the strings file.";

    private AccessToken mAccessToken;
    private Context mContext;
    /**
     * replyToTweet builds its dialog on this; it stays null until setActivityContext is called.
     */
    private Context activityContext;

    public TwitterController(String appKey, String appSecret, Context ctx) throws TwitterException {


        // A null or empty key or secret aborts construction with TwitterException, so a built
        // controller always has a configured client.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            Log.e(TAG, EXCEPTION_NO_KEYS);
            throw new TwitterException(EXCEPTION_NO_KEYS);
        } else {
            twitter = new TwitterFactory().getInstance();
            twitter.setOAuthConsumer(appKey, appSecret);
        }

        mContext = ctx;

    }

    public boolean isUserAuthorized() {

        return TwitterLoginActivity.isConnected();
    }


    public void setActivityContext(Context actContext) {
        activityContext = actContext;
    }

    private void loadSavedAccessToken() {

        // With an empty default, a missing preference counts the same as an empty one, and the
        // token already on the client stays in place.
        String token = SharedPrefUtil.getInstance().getValue(TWITTER_USER_ACCESS_TOKEN_KEY, "");

        String secret = SharedPrefUtil.getInstance().getValue(TWITTER_USER_ACCESS_TOKEN_SECRET, "");

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
            mAccessToken = new AccessToken(token, secret);

            if (mAccessToken != null) {
                twitter.setOAuthAccessToken(mAccessToken);
            }
        }


    }

    /**
     * True only when a token has been loaded and both of its parts are non-null.
     */
    private boolean isTokenValid() {
        if (mAccessToken != null && mAccessToken.getToken() != null && mAccessToken.getTokenSecret() != null)
            return true;
        return false;
    }


    public void replyToTweet(final String tweetId, final List<String> celebs, final ShareObserver observer) {

        if (isUserAuthorized()) {
            loadSavedAccessToken();

            final Dialog dialog = new Dialog(activityContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.twitter_reply_dialog);
            dialog.setCanceledOnTouchOutside(false);

            final EditText editText = (EditText) dialog.findViewById(R.id.twitter_reply_edittext);

            // The dialog opens pre-filled with the celebs strings joined by the StringUtils
            // helper, with the cursor placed at the end.
            String celebHandles = StringUtils.concatStringwithSpaceDelimeterForTwitter(celebs);

            editText.setText(celebHandles);

            editText.setSelection(celebHandles.length());

            final Button button = (Button) dialog.findViewById(R.id.btn_reply_to_tweet);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The network call runs off the UI thread. The dialog is dismissed at once
                    // without waiting for it, and the observer is called on this background
                    // thread.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // A non-numeric tweetId makes Long.parseLong throw
                                // NumberFormatException, which is not a twitter4j.TwitterException
                                // and so escapes this catch.
                                twitter.updateStatus(new StatusUpdate(editText.getText().toString())
                                        .inReplyToStatusId(Long.parseLong(tweetId)));

                                if (observer != null) {
                                    observer.onShareSuccess(true);
                                }

                            } catch (twitter4j.TwitterException e) {
                                e.printStackTrace();
                                if (observer != null) {
                                    // Failure is reported through onShareSuccess with false rather
                                    // than through onShareFiled; reTweet and postThisTweet follow
                                    // the same convention.
                                    observer.onShareSuccess(false);
                                }
                            }
                        }
                    }).start();

                    dialog.dismiss();
                }
            });

            dialog.show();

        } else
            startTwitterLogin();
    }


    public void reTweet(final String tweetId, final ShareObserver observer) {

        if (isUserAuthorized()) {

            loadSavedAccessToken();

            new Thread(new Runnable() {
                public void run() {
                    try {
                        twitter.retweetStatus(Long.parseLong(tweetId));

                        if (observer != null) {
                            observer.onShareSuccess(true);
                        }

                    } catch (twitter4j.TwitterException e) {
                        e.printStackTrace();
                        if (observer != null) {
                            observer.onShareSuccess(false);
                        }
                    }
                }
            }).start();

        } else {
            startTwitterLogin();
        }


    }


    /**
     * Same flow as reTweet, but it posts message as a new status.
     */
    public void postThisTweet(final String message, final ShareObserver observer, final boolean blockUi) {

        if (isUserAuthorized()) {

            loadSavedAccessToken();

            new Thread(new Runnable() {
                public void run() {
                    try {
                        twitter.updateStatus(message);

                        if (observer != null) {
                            observer.onShareSuccess(true);
                        }

                    } catch (twitter4j.TwitterException e) {
                        e.printStackTrace();
                        if (observer != null) {
                            observer.onShareSuccess(false);
                        }
                    }
                }
            }).start();

        } else {
            startTwitterLogin();
        }
    }


    /**
     * The key and secret are read again from the string resources rather than taken from the
     * constructor arguments. FLAG_ACTIVITY_NEW_TASK is set because mContext need not be an
     * Activity.
     */
    private void startTwitterLogin() {

        Intent twitterLoginIntent = new Intent(mContext, TwitterLoginActivity.class);
        twitterLoginIntent.putExtra(TWITTER_APP_KEY, mContext.getResources().getString(R.string.twitter_api_key));
        twitterLoginIntent.putExtra(TWITTER_APP_SECRET, mContext.getResources().getString(R.string.twitter_api_secret));
        twitterLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(twitterLoginIntent);

    }


}
