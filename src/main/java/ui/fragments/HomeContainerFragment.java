/*
 * Hosts a HomeFragment inside its own child fragment container and keeps the tag of the shown
 * child across state saves. After the view is created, it looks up a HomeFragment by tag, so one
 * that the child manager already holds is reused instead of duplicated. It adds the fragment only
 * when it is not yet added. The tag is written in onSaveInstanceState and read back in
 * onViewStateRestored.
 */
package ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alralor.appbuilder.android.R;

public class HomeContainerFragment extends EssenceContainerFragment {
    private static final String TAG = HomeContainerFragment.class.getSimpleName();

    /**
     * Bundle key for mCurrentFragmentKey, prefixed with this class's simple name.
     */
    public static final String CURRENT_FRAGMENT_KEY_PARAM_NAME = TAG + ".currentFragment";

    private String mCurrentFragmentKey;

    public HomeContainerFragment() {
        // Empty until a child is shown, so a save before that writes an empty string.
        mCurrentFragmentKey = "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Show the HomeScreenFragment
        showHomeScreenFragment(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current fragment
        outState.putString(CURRENT_FRAGMENT_KEY_PARAM_NAME, mCurrentFragmentKey);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Restore the current fragment
        if (savedInstanceState != null) {
            // This runs after onViewCreated, so the restored tag replaces the one that
            // showHomeScreenFragment just set.
            mCurrentFragmentKey = savedInstanceState.getString(CURRENT_FRAGMENT_KEY_PARAM_NAME, "");
        }
    }

    public void showHomeScreenFragment(Bundle savedInstaceState) {
        // Get the tag of the HomeScreenFragment.
        String fragmentHomeScreenTag = "fragment-" + getString(R.string.fragment_home_screen_tag);

        // Look for the HomeScreenFragment
        HomeFragment homeScreenFragment = (HomeFragment) getChildFragmentManager().findFragmentByTag(fragmentHomeScreenTag);

        // Create a new HomeScreenFragment if necessary
        if (homeScreenFragment == null) {
            homeScreenFragment = new HomeFragment();
        }

        // Add the HomeScreenFragment to the FragmentManager stack if necessary
        if (!homeScreenFragment.isAdded()) {
            getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .replace(R.id.fragments_container, homeScreenFragment, fragmentHomeScreenTag)
                .addToBackStack(fragmentHomeScreenTag)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commit();
        }

        // Save the current fragment
        mCurrentFragmentKey = fragmentHomeScreenTag;
    }

}
