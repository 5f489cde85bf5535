/*
 * Shows the more-options list and an ad banner. The options come from the cached NavSettingsFeed
 * and are amended when the test_mode_feed_amendments flag is set. They are loaded into an
 * OptionsAdapter in onCreateView. The adapter and click listeners are attached in onStart and
 * detached in onStop. A tapped row's name goes into a Bundle under
 * SelectionCriteria.SELECTED_OPTION_KEY and is passed to the host activity, which onAttach
 * requires to implement HostActivityCallbacks. The info button opens the privacy policy.
 */
package ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.DFPAd;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;

import java.util.List;

import model.NavSettingsFeed;
import model.dto.SelectionCriteria;

import ui.adapters.OptionsAdapter;

import util.FeedAmendmentsUtil;
import util.PrivacyPolicyUtil;

public class MoreOptionsFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * Contract the host activity must fulfil; onAttach rejects any activity that does not
	 * implement it.
	 */
	public interface HostActivityCallbacks
	{
		void onOptionSelected(Bundle criteria);
	}

	/**
	 * Assigned in onAttach, before the view exists, so it is set by the time a row can be tapped.
	 */
	private HostActivityCallbacks mHostActivity;


	private OptionsAdapter mMoreOptionsListAdapter;
	private ListView mMoreOptionsListView;
	private ImageView mInfoButton;

	/**
	 * Options as finally shown, after any test-mode amendments.
	 */
	private List<NavSettingsFeed.Items> mOptions;
	
    private LinearLayout mAdView; // the container
	
	public MoreOptionsFragment()
	{
		
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		if (! (activity instanceof HostActivityCallbacks))
		{
			// Fails at attach time, so a host without the callback is caught before any row is
			// tapped.
			throw new ClassCastException(activity.toString() + " must implement " + HostActivityCallbacks.class.getSimpleName());
		}
		
		mHostActivity = (HostActivityCallbacks) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.more_options_fragment, container, false);
		
		mMoreOptionsListAdapter = new OptionsAdapter(getActivity().getApplicationContext(), R.layout.row_with_thumb);

		mOptions = feedModelCache.getmNavSettingsFeed().getSortedItemsForMoreOptions();
		
		// feed amendment in test mode: add the notifications option
		if (getResources().getBoolean(R.bool.test_mode_feed_amendments))
    	{
    		// The returned list replaces mOptions, so the removal step below and the adapter both
    		// work on the amended list.
    		mOptions = FeedAmendmentsUtil.createListWithMoreNotificationsOption(mOptions, getActivity());
    	}
		
		// feed amendment in test mode: remove the Instagram and Twitter options
		if (getResources().getBoolean(R.bool.test_mode_feed_amendments))
    	{
			// No return value is kept here, so any removal has to act on mOptions itself; it runs
			// after the notifications option was added.
			FeedAmendmentsUtil.removeInstagramAndTwitterOptionsFromList(mOptions);
    	}
		

		// The adapter is filled here but bound to the list view only in onStart.
		mMoreOptionsListAdapter.addAll(mOptions);
	
		mMoreOptionsListView = (ListView) root.findViewById(R.id.moreOptionsList);
		// Removes the row separators.
		mMoreOptionsListView.setDivider(null);
	 
		mInfoButton = (ImageView) root.findViewById(R.id.ivInfoButton);
		
	    mAdView = (LinearLayout) root.findViewById(R.id.adViewContainer);
	    
	    // Must come after mAdView is looked up, because the failure listener writes into that
	    // container.
	    loadAds();


		return root;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		addEventListeners();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		removeEventListeners();

	}
	
	private void addEventListeners()
	{
		// Rebinding on every onStart pairs with the unbinding in removeEventListeners during
		// onStop.
		mMoreOptionsListView.setAdapter(mMoreOptionsListAdapter);
		mMoreOptionsListView.setOnItemClickListener(this);
		
		mInfoButton.setOnClickListener(this);
	}

	private void removeEventListeners()
	{
		mMoreOptionsListView.setAdapter(null);
		mMoreOptionsListView.setOnItemClickListener(null);
		
		mInfoButton.setOnClickListener(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Reacts only to clicks from this list, ignoring any other adapter view using the same
		// listener.
		if (parent == mMoreOptionsListView)
		{
			Bundle args = new Bundle();
			// The position indexes the adapter, so the name sent is the one of the row the user
			// sees.
			args.putString(SelectionCriteria.SELECTED_OPTION_KEY, mMoreOptionsListAdapter.getItem(position).getName());

			mHostActivity.onOptionSelected(args);
		}
	}


	@Override
	public void onClick(View view)
	{
		if (view == mInfoButton)
		{
			PrivacyPolicyUtil.startPrivacyPolicyActivity(this);
		}
	}

	@Override
	public boolean shouldDisplayActionbar()
	{
		// No action bar for this screen.
		return false;
	}
	
	private void loadAds()
    {
    	//load ad
    	DFPAd adUnit = new DFPAd(getString(R.string.ad_unit_more));
		
		adUnit.setListener(new AdListener()
		{
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
              // On failure the same container gets a white background and a placeholder image
              // instead of the ad.
              super.onAdFailedToLoad(errorCode);
              
              // show the placeholder on a white background
              mAdView.setBackgroundResource(com.brightcove.player.R.color.white);
              loadAdPlaceHolder(R.drawable.essence_ad_placeholder, mAdView);
            }

			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
			}
        });
		
		// The listener is set on the ad unit before it is handed to loadAd.
		loadAd(adUnit, mAdView);
    }

    @Override
	public int backButtonVisibility() {
        // Hides the back button on this screen.
        return View.INVISIBLE;
    }

}
