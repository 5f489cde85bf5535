// Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh (not served by any registry): its
// SetupWizard makes a pull on a PullToRefreshLayout call the given OnRefreshListener.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {
        private OnRefreshListener mListener;

        // A SwipeRefreshLayout already lets its content start the pull.
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(final PullToRefreshLayout layout) {
            final OnRefreshListener listener = mListener;
            layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (listener != null) {
                        listener.onRefreshStarted(layout);
                    }
                }
            });
        }
    }
}
