package ui.activities;

import android.os.Bundle;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.ui.activities.BaseActivity;

import ui.fragments.PreferencesFragment;

/**
 * An activity for displaying the PreferencesFragment
 */
public class PreferencesActivity extends BaseActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preferences_activity);

        // The fragment is added only when the layout has this container; a layout without it shows
        // no preferences. A recreated activity gets its fragment back from the saved state.
        if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {
            PreferencesFragment preferencesFragment;

            preferencesFragment = new PreferencesFragment();

            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, preferencesFragment).commit();
        }
    }
}
