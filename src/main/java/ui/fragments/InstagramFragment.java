/*
 * Shows a web page whose URL comes from the cached Instagram feed, falling back to the
 * instagram_url string resource whenever that lookup throws NullPointerException.
 */
package ui.fragments;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.ui.fragments.WebViewFragment;

public class InstagramFragment extends WebViewFragment {
	@Override
	public void setWebViewData() {
        try {
            mWebView.loadUrl(feedModelCache.getmInstagramFeed().getUrl());
        } catch(NullPointerException e) {
            mWebView.loadUrl(getResources().getString(R.string.instagram_url));
        }
	}

	@Override
	public String actionBarTitle() {
		return "INSTAGRAM";
	}
}
