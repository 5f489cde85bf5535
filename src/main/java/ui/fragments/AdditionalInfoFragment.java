/*
 * Loads the HTML description of the "Additional Information-android" feed item into the inherited
 * web view, under the title "ADDITIONAL INFO".
 */
package ui.fragments;

import com.alralor.appbuilder.android.ui.fragments.WebViewFragment;

public class AdditionalInfoFragment extends WebViewFragment{
    @Override
    public void setWebViewData() {
        mWebView.loadDataWithBaseURL("", feedModelCache.getmHtmlFeed().getItem("Additional Information-android").getDescription(), "text/html", "utf-8", null);

    }

    @Override
    public String actionBarTitle() {
        return "ADDITIONAL INFO";
    }
}
