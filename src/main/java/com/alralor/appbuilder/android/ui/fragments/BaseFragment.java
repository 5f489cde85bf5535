/*
 * Base for the app's fragments. It logs lifecycle steps and rebuilds a custom action bar on every
 * resume from overridable hooks for visibility, title and back-button state. It provides helpers
 * that load a DFP banner or a placeholder image into a container. It routes activity results to
 * nested children: registerRequestCode maps a request code to a child's hashCode, and
 * onActivityResult delivers the matching result once before falling back to the default.
 * getCurrentFragment finds the fragment whose tag equals the top back-stack entry's name, so
 * entries must be named with their fragment's tag.
 */
package com.alralor.appbuilder.android.ui.fragments;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.model.DFPAd;
import com.alralor.appbuilder.android.ui.interfaces.IActionBarFragment;
import com.alralor.appbuilder.android.ui.interfaces.OnBackPressedListener;

import java.util.List;

import util.PrivacyPolicyUtil;

public abstract class BaseFragment extends Fragment implements IActionBarFragment, OnBackPressedListener {
    public static final String LABEL_ARG_PARAM_NAME = "fragment.label";
    protected static final String FRAGMENT_TAG_PREFIX = "fragment-";
    private static final String TAG = BaseFragment.class.getSimpleName();
    protected ActionBar mActionBar;
    private CharSequence mLabel;
    private LayoutInflater mInflater = null;
    private ViewGroup mRootView = null;
    /**
     * Shared singleton instance, available to every subclass.
     */
    protected FeedModelCache feedModelCache = FeedModelCache.getInstance();

    /**
     * Maps request code to the hashCode of the child fragment that should receive the result; a
     * value of 0 means no registration.
     */
    private final SparseIntArray mRequestCodes = new SparseIntArray();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs "yes" when savedInstanceState is null, that is, on a fresh creation.
        Log.d(TAG, "fragment: onCreate: savedInstanceState= " + (savedInstanceState == null ? "yes" : "no"));
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        Log.d(TAG, "fragment: onInflate: savedInstanceState= " + (savedInstanceState == null ? "yes" : "no"));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "fragment: fragment: onAttach: " + this.getTag());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "fragment: onStart: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume so whichever fragment comes to the front applies its own action
        // bar hooks.
        makeActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "fragment: onPause: ");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "fragment: onStop: ");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "fragment: onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "fragment: onDestroy: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "fragment: onDetach: ");
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "fragment: onSaveInstanceState()");
    }

    @Override
    public boolean onBackPressed() {
        Log.d(TAG, "fragment: onBackPressed()");
        // False means not consumed, so a container such as ContainerFragment goes on to pop its
        // back stack.
        return false;
    }

    @Override
    public boolean shouldDisplayActionbar() {
        return true;
    }

    @Override
    public int backButtonVisibility() {
        // makeActionBar maps VISIBLE and INVISIBLE directly; any other value, such as View.GONE,
        // hides the back button.
        return View.VISIBLE;
    }

    @Override
    public String actionBarTitle() {
       // Uppercasing uses the default locale.
       return getResources().getString(R.string.app_name).toUpperCase();
    }

    @Override
    public boolean shouldDisplayActionbarTitle() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the current fragment.  This method will return null if there is no
     * fragment on the stack.
     *
     * @param fragmentManager Pass in the fragmentManager that contains the current fragments.
     * @return The current fragment.
     */
    protected Fragment getCurrentFragment(FragmentManager fragmentManager) {
        Fragment currentFragment = null;

        // Returns null when there is no manager, the back stack is empty, or no fragment has the
        // top entry's name as its tag.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() >= 1) {
            String topBackStackEntryName = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
            currentFragment = fragmentManager.findFragmentByTag(topBackStackEntryName);
        }

        return currentFragment;
    }

    protected void makeActionBar() {
        mActionBar = getActivity().getActionBar();

        // Activities without an action bar only get a log entry, and no hooks are applied.
        if (mActionBar == null) {
            Log.d(TAG, "makeActionBar: actionbar was null");
        } else {
            if (shouldDisplayActionbar()) {
                final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent; the action bar supplies the layout params when the view
                // is set as its custom view.
                final ViewGroup actionBarView = (ViewGroup) inflater.inflate(R.layout.action_bar_layout, null);

                TextView screenTitleTextView = (TextView) actionBarView.findViewById(R.id.tvScreenTitle);

                actionBarView.findViewById(R.id.ivInfoButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrivacyPolicyUtil.startPrivacyPolicyActivity(BaseFragment.this);
                    }
                });

                // The default branch is listed first but only runs when neither case matches, for
                // example View.GONE (8) hides the button.
                switch (backButtonVisibility()) {
                    default:
                        actionBarView.findViewById(R.id.ivBackButton).setVisibility(View.GONE);
                        break;
                    case View.INVISIBLE:
                        actionBarView.findViewById(R.id.ivBackButton).setVisibility(View.INVISIBLE);
                        break;
                    case View.VISIBLE:
                        actionBarView.findViewById(R.id.ivBackButton).setVisibility(View.VISIBLE);
                        break;
                }

                actionBarView.findViewById(R.id.ivBackButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards to the activity, which may in turn pass the back press to its
                        // fragments.
                        getActivity().onBackPressed();
                    }
                });

                // setDisplayOptions(int) replaces all display options, leaving only the custom
                // view; the next lines turn the title back on as the hook decides.
                mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
                mActionBar.setCustomView(R.layout.action_bar_layout);
                mActionBar.setDisplayShowTitleEnabled(shouldDisplayActionbarTitle());
                // The title is set on the action bar and then read back into the custom view's
                // text view, so tvScreenTitle shows actionBarTitle().
                mActionBar.setTitle(actionBarTitle());
                screenTitleTextView.setText(mActionBar.getTitle());
                // The inflated view, with its listeners and title, is the one finally shown; it
                // replaces the view set from the layout id above.
                mActionBar.setCustomView(actionBarView);

                mActionBar.show();
            } else {
                mActionBar.hide();
            }
        }
    }

    protected void loadAd(DFPAd adUnit, LinearLayout adViewContainer) {

        // Returns quietly if either the ad unit or the container is missing.
        if ((adUnit == null) || (adViewContainer == null)) {
            return;
        }
        PublisherAdView adView = new PublisherAdView(getActivity());
        // The default size comes from integer resources and is replaced below when the ad unit
        // carries its own size.
        adView.setAdSizes(new AdSize(
                getResources().getInteger(R.integer.DEFAULT_BANNER_AD_WIDTH),
                getResources().getInteger(R.integer.DEFAULT_BANNER_AD_HEIGHT)));

        adView.setAdUnitId(adUnit.getAdUnitId());
        adViewContainer.addView(adView);

        if (adUnit.getAdSize() != null)
            adView.setAdSizes(adUnit.getAdSize());

        if (adUnit.getListener() != null)
            adView.setAdListener(adUnit.getListener());

        PublisherAdRequest.Builder adBuilder = new PublisherAdRequest.Builder();

        // A test targeting pair is added only when the boolean resource is true.
        if (getResources().getBoolean(R.bool.use_test_ad_targeting)) {
            adBuilder.addCustomTargeting("test", "1");
        }

        PublisherAdRequest adRequest = adBuilder.build();
        adView.loadAd(adRequest);
    }

    protected void loadAdPlaceHolder(int placeholder, LinearLayout adViewContainer) {
        // Cleared first so the placeholder replaces any ad; if the fragment is detached the
        // container is simply left empty.
        adViewContainer.removeAllViews();
        if (getActivity() != null) {
            ImageView placeHolderImageView = new ImageView(getActivity());
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            placeHolderImageView.setLayoutParams(lp);
            placeHolderImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            placeHolderImageView.setImageResource(placeholder);
            adViewContainer.addView(placeHolderImageView);
        }
    }

    /**
     * The id is compared with a child fragment's hashCode; registering the same request code twice
     * keeps only the later id.
     */
    public void registerRequestCode(int requestCode, int id) {
        mRequestCodes.put(requestCode, id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The default handling runs only when no registered child received the result.
        boolean handled = checkNestedFragmentsForResult(requestCode, resultCode, data);

        if (!handled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected boolean checkNestedFragmentsForResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        // An unregistered code yields 0, so 0 cannot serve as a registered id.
        final int requestId = mRequestCodes.get(requestCode);

        if (requestId != 0) {
            // The entry is removed before the search, so each registration delivers at most once,
            // even when no child matches.
            mRequestCodes.delete(requestCode);

            // The child list may be null when no children have been added.
            final List<Fragment> childFragments = getChildFragmentManager().getFragments();

            if (childFragments != null) {
                for (Fragment fragment : childFragments) {
                    // The first child whose hashCode equals the registered id receives the result,
                    // and the search stops.
                    if (fragment.hashCode() == requestId) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                        handled = true;
                        break;
                    }
                }
            }
        }

        return handled;
    }
}
