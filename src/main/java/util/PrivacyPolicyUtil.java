/*
 * Opens the privacy policy screen from a fragment when the network is available, and otherwise
 * shows a short connection-unavailable toast.
 */
package util;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.util.AndroidUtils;

import ui.activities.EssencePrivacyPolicyActivity;

public class PrivacyPolicyUtil {
    public static void startPrivacyPolicyActivity(Fragment fromFragment){
        if (!AndroidUtils.isNetworkAvailableRightNow(fromFragment.getActivity())) {
            Toast.makeText(fromFragment.getActivity(), R.string.dialog_connection_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            final Intent intent = new Intent(fromFragment.getActivity(), EssencePrivacyPolicyActivity.class);
            // Starting through the fragment rather than its activity keeps the launch tied to the
            // fragment.
            fromFragment.startActivity(intent);
        }
    }
}
