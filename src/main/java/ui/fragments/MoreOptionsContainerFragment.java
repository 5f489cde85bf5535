/*
 * Hosts the more-options screen as a child fragment. Once the view exists, it places a
 * MoreOptionsFragment into R.id.fragments_container with a fade, reusing an instance already
 * registered under the same tag. The tag of the shown child is kept in mCurrentFragmentKey, which
 * is written to and read back from the saved-instance bundle. Activity requests go up through the
 * parent fragment when there is one. Results are offered to nested fragments before the default
 * handling.
 */
package ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.alralor.appbuilder.android.R;

public class MoreOptionsContainerFragment extends EssenceContainerFragment
{
	private static final String TAG = MoreOptionsContainerFragment.class.getSimpleName();
	/**
	 * Key is prefixed with the class's simple name, giving
	 * "MoreOptionsContainerFragment.currentFragment".
	 */
	private static final String CURRENT_FRAGMENT_KEY_PARAM_NAME = TAG + ".currentFragment";

	/**
	 * Tag of the child last shown; empty until showMoreOptionsScreenFragment runs or a saved value
	 * is restored.
	 */
	private String mCurrentFragmentKey = "";

	public MoreOptionsContainerFragment()
	{

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Runs on every view creation, including after recreation; the bundle is passed on but the
		// method never reads it.
		showMoreOptionsScreenFragment(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString(CURRENT_FRAGMENT_KEY_PARAM_NAME, mCurrentFragmentKey);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null)
		{
			// Falls back to "" when the bundle has no saved key.
			mCurrentFragmentKey = savedInstanceState.getString(CURRENT_FRAGMENT_KEY_PARAM_NAME, "");

		}
	}

	/**
	 * Shows the more options screen with a fade animation
	 */
	public void showMoreOptionsScreenFragment(Bundle savedInstanceState)
	{
		String fragmentMoreOptionsScreenTag = "fragment-" + getString(R.string.fragment_more_options_screen_tag);

		// After recreation the child fragment manager may already hold this child under the tag,
		// so it is looked up before a new one is built.
		MoreOptionsFragment moreOptionsScreenFragment = (MoreOptionsFragment)getChildFragmentManager().findFragmentByTag(fragmentMoreOptionsScreenTag);

		if (moreOptionsScreenFragment == null)
		{
			moreOptionsScreenFragment = new MoreOptionsFragment();
		}

		// Skipping the transaction for an added child avoids a second copy and a second back-stack
		// entry under the same tag.
		if (!moreOptionsScreenFragment.isAdded())
		{
			getChildFragmentManager()
					.beginTransaction()
					.setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
					.replace(R.id.fragments_container, moreOptionsScreenFragment, fragmentMoreOptionsScreenTag)
					.addToBackStack(fragmentMoreOptionsScreenTag)
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
					.commit();
		}

		mCurrentFragmentKey = fragmentMoreOptionsScreenTag;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		Log.d(TAG, "startActivityForResult()");

		// When nested, the request is handed to the parent fragment; only a top-level instance
		// starts it through its own super call.
		if (getParentFragment() != null)
		{
			getParentFragment().startActivityForResult(intent, requestCode);
		}
		else
		{
			super.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "startActivityForResult()");

		//otherwise allow the containing activity's callback
		if (!checkNestedFragmentsForResult(requestCode, resultCode, data))
		{
			// Reached only when checkNestedFragmentsForResult returned false, meaning no nested
			// fragment claimed the result.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
