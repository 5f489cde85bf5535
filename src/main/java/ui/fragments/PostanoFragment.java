/*
 * Web view screen that loads the URL from the cached social feed, falling back to a string
 * resource URL when that lookup throws a NullPointerException, with DOM storage enabled.
 */
package ui.fragments;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.ui.fragments.WebViewFragment;

public class PostanoFragment extends WebViewFragment	{
	
	public static final String FRAGMENT_TAG = "fragment-" + PostanoFragment.class.getSimpleName();
	@Override
	public void setWebViewData()
	{
		try
		{
			mWebView.loadUrl(feedModelCache.getPostanoFeed().getUrl());
		} catch (NullPointerException npe)
		{
			mWebView.loadUrl(getResources().getString(R.string.postano_url));
		}
	}

	@Override
	public String actionBarTitle()
	{
		return "SOCIAL";
	}

	@Override
	public boolean isDomStorageEnabled() {
		return true;
	}

}
