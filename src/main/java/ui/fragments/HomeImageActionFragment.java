/*
 * Loads the home screen's main-image destination URL from the cached screens feed into the web
 * view, with DOM storage enabled.
 */
package ui.fragments;

import com.alralor.appbuilder.android.ui.fragments.WebViewFragment;

public class HomeImageActionFragment extends WebViewFragment {

    @Override
    public void setWebViewData() {
        mWebView.loadUrl(feedModelCache.getmAppScreensFeed().getScreen("Home Screen").getMain_image_destination());
        setDomStorageEnabled(true);
    }

}
