/*
 * Hosts a stack of child fragments in its own layout and handles back presses for them. The host
 * activity must implement HostActivityCallbacks; this is checked on attach, and the reference is
 * dropped on detach. A back press is first offered to the child at the top of the child back
 * stack. If that child does not consume it, the child stack is popped only when it holds more than
 * one entry, so the first child stays and the activity handles that case.
 */
package com.alralor.appbuilder.android.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.ui.interfaces.OnBackPressedListener;

public class ContainerFragment extends BaseFragment implements OnBackPressedListener {
    private static final String TAG = ContainerFragment.class.getSimpleName();
    private LayoutInflater mInflater;

    protected HostActivityCallbacks mHostActivity;



    /**
     * The contract a host activity must implement; onAttach enforces it.
     */
    public interface HostActivityCallbacks {
        void onContainerFragmentViewSetupComplete(Bundle savedInstanceState, Fragment fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        return inflater.inflate(R.layout.container_fragment, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time surfaces a host that does not implement the callbacks
        // immediately, rather than at a later use.
        if (!(activity instanceof HostActivityCallbacks)) {
            throw new ClassCastException(activity.toString() + " must implement " + HostActivityCallbacks.class.getSimpleName());
        }
        mHostActivity = (HostActivityCallbacks)activity;
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to an activity it is no longer
        // attached to.
        mHostActivity = null;
    }

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        boolean handled = false;
        final FragmentManager fragmentManager = getChildFragmentManager();

        // The cast expects every child on the stack to be a BaseFragment; null means the child
        // stack is empty or the tag was not found.
        BaseFragment currentFragment = (BaseFragment) getCurrentFragment(fragmentManager);
        if (currentFragment != null) {
            handled =  currentFragment.onBackPressed();
        }

        Log.i(TAG, "onBackPressed() handled = " + handled);

        if (!handled) {
            // For example, with two entries a pop leaves one and returns true; with one entry this
            // returns false and the activity decides.
            if (fragmentManager.getBackStackEntryCount() > 1) {
                try {
                    // handled becomes whether something was popped; if the pop throws, the error
                    // is logged and handled stays false.
                    handled = fragmentManager.popBackStackImmediate();
                } catch (Exception e) {
                    Log.e(TAG, "Could not pop back stack: " + e.getMessage());
                }
            }

            Log.i(TAG, "onBackPressed() fragmentPopped = " + handled);
        }

        return handled;

    }
}
