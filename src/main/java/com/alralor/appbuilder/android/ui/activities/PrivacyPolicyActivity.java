/*
 * Shows a privacy policy page in a WebView, with the URL supplied by each subclass through
 * privacyPolicyUrl(). Three flags (JavaScript and zoom on, DOM storage off by default) are applied
 * once in onCreate, so setters called after that do not change the view. Each resume clears the
 * cache and reloads the URL, and each pause stops loading. A load error blanks the page, shows a
 * toast that depends on connectivity, and navigates up to the parent, which is also what back
 * does.
 */
package com.alralor.appbuilder.android.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.util.AndroidUtils;

public abstract class PrivacyPolicyActivity extends BaseActivity {

    private WebView mWebView;
    private boolean javaScriptEnable;
    private boolean supportZoom;
    private boolean domStorageEnabled;
    /**
     * Holds this activity so the anonymous WebViewClient can use it as the Context for toasts and
     * as the Activity for NavUtils.
     */
    private Activity mContext;
    public static final String PRIVACY_POLICY_LINK = "Privacy Policy Link";

    public PrivacyPolicyActivity() {
        super();
        javaScriptEnable = true;
        supportZoom = true;
        domStorageEnabled = false;
        mContext = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_view_layout);

        mWebView = (WebView) findViewById(R.id.webView);

        // applySettings reads the flags through their getters, so values set in a subclass
        // constructor or by overriding a getter take effect here.
        applySettings();

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mWebView.clearCache(true);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The blank page replaces the error page before the activity leaves.
                mWebView.loadUrl("about:blank");
                // The connectivity check only chooses the message: no network gives the
                // connection-unavailable text, anything else the unknown-error text.
                if (!AndroidUtils.isNetworkAvailableRightNow(mContext)) {
                    Toast.makeText(mContext, R.string.dialog_connection_unavailable, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.dialog_unknown_error, Toast.LENGTH_SHORT).show();
                }
                // After any load error the user is sent up to the parent activity, not left on a
                // blank page.
                NavUtils.navigateUpFromSameTask(mContext);
            }

        });
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the background fetches the policy again, with
        // the cache cleared first.
        mWebView.clearCache(true);
        mWebView.loadUrl(privacyPolicyUrl());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.stopLoading();
    }


    protected void applySettings() {

        WebSettings webSettings = mWebView.getSettings();
        // LOAD_NO_CACHE makes page loads go to the network instead of the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(isJavaScriptEnable());
        webSettings.setSupportZoom(isSupportZoom());
        webSettings.setDomStorageEnabled(isDomStorageEnabled());
    }

    public boolean isJavaScriptEnable() {
        return javaScriptEnable;
    }

    public void setJavaScriptEnable(boolean javaScriptEnable) {
        this.javaScriptEnable = javaScriptEnable;
    }

    public boolean isSupportZoom() {
        return supportZoom;
    }

    public void setSupportZoom(boolean supportZoom) {
        this.supportZoom = supportZoom;
    }

    public boolean isDomStorageEnabled() {
        return domStorageEnabled;
    }

    public void setDomStorageEnabled(boolean domStorageEnabled) {
        this.domStorageEnabled = domStorageEnabled;
    }

    @Override
    public void onBackPressed() {
        // Back always navigates up to the parent, without stepping through the WebView's history.
        NavUtils.navigateUpFromSameTask(this);
    }

    protected abstract String privacyPolicyUrl();
}
