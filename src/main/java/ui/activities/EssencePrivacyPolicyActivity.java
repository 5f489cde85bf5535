/*
 * Shows the privacy policy screen from the base privacy activity, swapping in a custom action bar
 * with a back button each time the screen resumes and taking the policy URL from the cached app
 * settings feed by item name.
 */
package ui.activities;

import android.app.ActionBar;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.ui.activities.PrivacyPolicyActivity;

public class EssencePrivacyPolicyActivity extends PrivacyPolicyActivity {
    private static final String TAG = EssencePrivacyPolicyActivity.class.getSimpleName();
    @Override
    protected void onResume() {
        super.onResume();
        // Add a custom title bar with a back button
        makeActionBar();
    }

    /**
     * Runs on every onResume, so the custom bar is rebuilt each time; when there is no action bar
     * it only logs.
     */
    protected void makeActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar == null) {
            Log.d(TAG, "makeActionBar: actionbar was null");
        } else {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ViewGroup view = (ViewGroup) inflater.inflate(R.layout.action_bar_layout, null);

            TextView titleTextView = (TextView) view.findViewById(R.id.tvScreenTitle);
            // INVISIBLE keeps the info button's space in the layout while hiding it, unlike GONE.
            view.findViewById(R.id.ivInfoButton).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.ivBackButton).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ivBackButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // Allow the action bar to display a custom view with a back button
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            // This bar from the layout id is replaced at the later setCustomView call by the
            // inflated view, which alone holds the back listener and title.
            actionBar.setCustomView(R.layout.action_bar_layout);
            actionBar.setDisplayShowTitleEnabled(true);

            actionBar.setTitle("PRIVACY");
            // The title set just above is copied into the custom title view, since the custom view
            // draws its own title.
            titleTextView.setText(actionBar.getTitle());
            actionBar.setCustomView(view);
            actionBar.show();
        }
    }

    @SuppressWarnings("HardCodedStringLiteral")
    @Override
    protected String privacyPolicyUrl() {
        // Requires the cached settings feed to hold an item named exactly "Privacy Policy Link";
        // its URL is what the base activity displays.
        return FeedModelCache.getInstance().getmAppSettingsFeed().getItem("Privacy Policy Link").getUrl();
    }
}
