/*
 * Installs the festival events screen as the first child of the inherited container as soon as its
 * view exists, and keeps that screen's tag in mCurrentFragmentKey across saved instance state. It
 * reuses the parent's lookup-then-replace recipe, so the events screen is not added a second time
 * when the view is recreated while it is still attached.
 */
package ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alralor.appbuilder.android.R;

public class FestivalEventsContainerFragment extends EssenceContainerFragment {
    private static final String TAG = FestivalEventsContainerFragment.class.getSimpleName();
    private static final String CURRENT_FRAGMENT_KEY_PARAM_NAME = TAG + ".currentFragment";

    private String mCurrentFragmentKey = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs on every view creation; the isAdded check inside keeps this from stacking the
        // events screen again after a configuration change.
        showFestivalEventsScreenFragment(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(CURRENT_FRAGMENT_KEY_PARAM_NAME, mCurrentFragmentKey);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            // onViewStateRestored runs after onViewCreated, so a saved key overwrites the one just
            // set; a bundle without the key falls back to the empty string.
            mCurrentFragmentKey = savedInstanceState.getString(CURRENT_FRAGMENT_KEY_PARAM_NAME, "");
        }
    }

    private void showFestivalEventsScreenFragment(Bundle savedInstaceState) {
        String fragmentFestivalEventsScreenTag = "fragment-" + getResources()
                .getString(R.string.fragment_festival_events_screen_tag);
        FestivalEventsFragment festivalEventsScreenFragment = (FestivalEventsFragment) getChildFragmentManager().findFragmentByTag(fragmentFestivalEventsScreenTag);

        if (festivalEventsScreenFragment == null) {
            festivalEventsScreenFragment = new FestivalEventsFragment();
        }

        if (!festivalEventsScreenFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, festivalEventsScreenFragment, fragmentFestivalEventsScreenTag)
                    .addToBackStack(fragmentFestivalEventsScreenTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        // Set whether or not a transaction ran, so the key names the events screen even when an
        // existing instance was reused.
        mCurrentFragmentKey = fragmentFestivalEventsScreenTag;
    }
}
