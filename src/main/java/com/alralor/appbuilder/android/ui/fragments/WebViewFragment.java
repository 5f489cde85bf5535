/*
 * Base for fragments that show a WebView. onCreateView inflates the layout, calls the subclass's
 * setWebViewData, and then applies JavaScript, zoom and DOM storage settings from the flag
 * getters. The flags therefore have to be set before the view is created. A back press steps
 * through web history first, then falls back to BaseFragment's default, which returns false.
 */
package com.alralor.appbuilder.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alralor.appbuilder.android.R;

public abstract class WebViewFragment extends BaseFragment {

    protected WebView mWebView;
    private boolean javaScriptEnable;
    private boolean supportZoom;
    private boolean domStorageEnabled;

    public WebViewFragment() {
        super();
        javaScriptEnable = true;
        supportZoom = true;
        domStorageEnabled = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.web_view_layout, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);

        // The subclass hook runs with mWebView already assigned but before the settings below are
        // applied.
        setWebViewData();

        setWebSettings();

        return view;
    }

    private void setWebSettings() {

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(isJavaScriptEnable());
        webSettings.setSupportZoom(isSupportZoom());
        webSettings.setDomStorageEnabled(isDomStorageEnabled());
    }

    @Override
    public boolean onBackPressed() {
        boolean consumedBackPress;

        // Back moves through web history; only when none is left does it defer to the base class,
        // which does not consume the press.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            consumedBackPress = true;
        } else {
            consumedBackPress = super.onBackPressed();
        }

        return consumedBackPress;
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

    /**
     * Called once per view creation, after mWebView is assigned.
     */
    public abstract void setWebViewData();

}
