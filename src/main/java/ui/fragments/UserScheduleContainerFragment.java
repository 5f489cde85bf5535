/*
 * Shows one schedule screen inside this container's fragments_container once the view exists,
 * using the child fragment manager, and keeps the tag of the shown child across state saves. The
 * tag is built from a string resource. It serves both to find an existing child and to name the
 * back-stack entry.
 */
package ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.alralor.appbuilder.android.R;

public class UserScheduleContainerFragment extends EssenceContainerFragment {
	private static final String TAG = UserScheduleContainerFragment.class.getSimpleName();

	private static final String CURRENT_FRAGMENT_KEY_PARAM_NAME = TAG + ".currentFragment";

	/**
	 * Tag of the child last shown. It stays empty until showUserScheduleScreenFragment runs, is
	 * written out in onSaveInstanceState and is read back in onViewStateRestored.
	 */
	private String mCurrentFragmentKey = "";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		showUserScheduleScreenFragment(savedInstanceState);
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
			// onViewStateRestored runs after onViewCreated, so a saved value replaces the key just
			// set by showUserScheduleScreenFragment; a bundle without the key yields "".
			mCurrentFragmentKey = savedInstanceState.getString(CURRENT_FRAGMENT_KEY_PARAM_NAME, "");
		}
	}

	private void showUserScheduleScreenFragment(Bundle savedInstaceState) {
		String fragmentUserScheduleScreenTag = "fragment-" + getString(R.string.fragment_user_schedule_screen_tag);
		// The child is looked up by tag first so that an instance the child fragment manager
		// restored after recreation is reused rather than built again.
		UserScheduleFragment userScheduleScreenFragment = (UserScheduleFragment) getChildFragmentManager().findFragmentByTag(fragmentUserScheduleScreenTag);

		if (userScheduleScreenFragment == null) {
			userScheduleScreenFragment = new UserScheduleFragment();
		}

		// A found child that is already added skips the transaction, so the same screen is not
		// replaced or pushed onto the back stack twice.
		if (!userScheduleScreenFragment.isAdded()) {
			getChildFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
					.replace(R.id.fragments_container, userScheduleScreenFragment, fragmentUserScheduleScreenTag)
					.addToBackStack(fragmentUserScheduleScreenTag)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
		}

		mCurrentFragmentKey = fragmentUserScheduleScreenTag;
	}
}
