/*
 * Hosts ArtistsSpeakersFragment as a child fragment in its own container. The child is shown when
 * this view is created, and its tag is kept as the current fragment key, which is saved with and
 * restored from instance state.
 */
package ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alralor.appbuilder.android.R;

public class ArtistsSpeakersContainerFragment extends EssenceContainerFragment {
    private static final String TAG = ArtistsSpeakersContainerFragment.class.getSimpleName();

    /**
     * Bundle key under which mCurrentFragmentKey is saved.
     */
    public static final String CURRENT_FRAGMENT_KEY_PARAM_NAME = TAG + ".currentFragment";

    private String mCurrentFragmentKey = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showArtistsAndSpeakersScreenFragment(savedInstanceState);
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
            // A missing key falls back to the empty string, the same as the field's initial value.
            mCurrentFragmentKey = savedInstanceState.getString(CURRENT_FRAGMENT_KEY_PARAM_NAME, "");
        }
    }

    /**
     * The child is looked up by tag first, because after recreation the child fragment manager
     * restores it by itself. A new instance is made only when none is found, and the transaction
     * runs only when the child is not already added, so a second copy is never pushed onto the
     * back stack.
     */
    private void showArtistsAndSpeakersScreenFragment(Bundle savedInstaceState) {
        String fragmentArtistsAndSpeakersScreenTag = "fragment-" + getString(R.string.fragment_artists_and_speakers_screen_tag);
        ArtistsSpeakersFragment artistsAndSpeakersScreenFragment = (ArtistsSpeakersFragment) getChildFragmentManager()
                .findFragmentByTag(fragmentArtistsAndSpeakersScreenTag);
        if (artistsAndSpeakersScreenFragment == null) {
            artistsAndSpeakersScreenFragment = new ArtistsSpeakersFragment();
        }
        if (!artistsAndSpeakersScreenFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(
                            R.anim.fade_in,  // enter
                            R.anim.fade_out)  // exit
                    .replace(R.id.fragments_container, artistsAndSpeakersScreenFragment, fragmentArtistsAndSpeakersScreenTag)
                    .addToBackStack(fragmentArtistsAndSpeakersScreenTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
        // This is set whether or not a transaction was committed. onViewStateRestored runs after
        // onViewCreated, so a saved key then replaces it.
        mCurrentFragmentKey = fragmentArtistsAndSpeakersScreenTag;
    }
}
