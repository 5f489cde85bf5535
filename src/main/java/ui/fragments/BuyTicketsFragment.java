/*
 * Loads the HTML description of the "Buy Tickets" feed item into the inherited web view, under the
 * title "TICKETS".
 */
package ui.fragments;

import com.alralor.appbuilder.android.ui.fragments.WebViewFragment;

public class BuyTicketsFragment extends WebViewFragment {
    @Override
    public void setWebViewData() {
        mWebView.loadDataWithBaseURL("", feedModelCache.getmHtmlFeed().getItem("Buy Tickets").getDescription(), "text/html", "utf-8", null);
    }

    @Override
    public String actionBarTitle() {
        return "TICKETS";
    }
}
