/*
 * Shows the cached HTML feed item named sponsors in the web view, under the action bar title
 * SPONSORS.
 */
package ui.fragments;

import com.alralor.appbuilder.android.ui.fragments.WebViewFragment;

public class SponsorsFragment extends WebViewFragment{

	@Override
	public void setWebViewData() {
		mWebView.loadDataWithBaseURL("", feedModelCache.getmHtmlFeed().getItem("sponsors").getDescription(), "text/html", "utf-8", null);
	}

	@Override
	public String actionBarTitle() {
		return "SPONSORS";
	}

}
