package com.alralor.appbuilder.android.sharing.twitter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.util.SharedPrefUtil;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Twitter OAuth sign-in. Gets a request token for the app key and secret passed as extras, lets
 * the user authorise it in a WebView, catches the callback URL with its verifier, and saves the
 * user's access token and secret where {@link TwitterController} reads them. The result is
 * RESULT_OK after a successful sign-in; on any failure a toast is shown and the screen closes.
 */
public class TwitterLoginActivity extends Activity {

    private static final String TAG = TwitterLoginActivity.class.getSimpleName();

    private Twitter mTwitter;
    private RequestToken mRequestToken;
    private WebView mWebView;

    /**
     * True when a user token and secret are both saved.
     */
    public static boolean isConnected() {
        SharedPrefUtil prefs = SharedPrefUtil.getInstance();
        return !TextUtils.isEmpty(prefs.getValue(TwitterController.TWITTER_USER_ACCESS_TOKEN_KEY, ""))
                && !TextUtils.isEmpty(prefs.getValue(TwitterController.TWITTER_USER_ACCESS_TOKEN_SECRET, ""));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appKey = getIntent().getStringExtra(TwitterController.TWITTER_APP_KEY);
        String appSecret = getIntent().getStringExtra(TwitterController.TWITTER_APP_SECRET);
        mTwitter = new TwitterFactory().getInstance();
        mTwitter.setOAuthConsumer(appKey, appSecret);

        mWebView = new WebView(this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(TwitterController.TWITTER_CALLBACK_URL)) {
                    onCallback(Uri.parse(url).getQueryParameter(TwitterController.TWITTER_IEXTRA_OAUTH_VERIFIER));
                    return true;
                }
                return false;
            }
        });
        setContentView(mWebView);
        requestToken();
    }

    private void requestToken() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    mRequestToken = mTwitter.getOAuthRequestToken(TwitterController.TWITTER_CALLBACK_URL);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mWebView.loadUrl(mRequestToken.getAuthorizationURL());
                        }
                    });
                } catch (twitter4j.TwitterException e) {
                    failOnUiThread(e);
                }
            }
        }).start();
    }

    /**
     * A callback without a verifier means the user declined.
     */
    private void onCallback(final String verifier) {
        if (TextUtils.isEmpty(verifier) || mRequestToken == null) {
            fail(null);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
                    SharedPrefUtil prefs = SharedPrefUtil.getInstance();
                    prefs.putValue(TwitterController.TWITTER_USER_ACCESS_TOKEN_KEY, accessToken.getToken());
                    prefs.putValue(TwitterController.TWITTER_USER_ACCESS_TOKEN_SECRET, accessToken.getTokenSecret());
                    prefs.commit();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                } catch (twitter4j.TwitterException e) {
                    failOnUiThread(e);
                }
            }
        }).start();
    }

    private void failOnUiThread(final Exception e) {
        runOnUiThread(new Runnable() {
            public void run() {
                fail(e);
            }
        });
    }

    private void fail(Exception e) {
        Log.e(TAG, "Twitter sign-in failed", e);
        Toast.makeText(this, R.string.twitter_login_failed, Toast.LENGTH_LONG).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
