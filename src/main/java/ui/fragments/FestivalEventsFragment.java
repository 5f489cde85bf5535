/*
 * Shows a list of festival event names built from the cached main content feed and passes taps
 * back to the host activity. populateList groups the feed's scheduled events by subtype, or by
 * event name when the subtype is empty. It sorts the group names and gives them to the adapter.
 * onItemClick maps a row position back through that same sorted name list to its group. A
 * one-event group opens through onItemSelected with a single id, and a larger group through
 * onEventGroupSelected with a list of ids. The adapter and click listener are attached in onStart
 * and removed in onStop, and an ad is requested into the layout's ad container.
 */
package ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.DFPAd;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.MainContentFeed;
import model.dto.SelectionCriteria;

import ui.adapters.FestivalEventsAdapter;
import ui.enums.ItemType;

import util.EssenceOmnitureUtil;

public class FestivalEventsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	public interface HostActivityCallbacks {
		public void onItemSelected(Bundle criteria);
		public void onEventGroupSelected(Bundle criteria);
	}

	private FestivalEventsAdapter mEventsListAdapter;
	private List<MainContentFeed.Items> mEventItems;
	/**
	 * Sorted group keys. Index i is the name shown at list position i, and onItemClick relies on
	 * that match.
	 */
	private List<String> mFestivalEvents;
	private ListView mEventsListView;
	private HostActivityCallbacks mHostActivity;
	/**
	 * Keyed by subtype, or by event name when the subtype is empty. Each key also appears exactly
	 * once in mFestivalEvents.
	 */
	private Map<String, List<MainContentFeed.Items>> mEventsBySubtype;
	private LinearLayout mAdView;

	//----------------------- Fragment Lifecycle
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Throws at attach time when the activity lacks the callbacks, because onItemClick calls
		// mHostActivity with no further check.
		if (!(activity instanceof HostActivityCallbacks)) {
			throw new ClassCastException(activity.toString() + " must implement "
					+ HostActivityCallbacks.class.getSimpleName());
		}

		mHostActivity = (HostActivityCallbacks) activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.item_list_layout, container, false);
		// A new adapter is made on each view creation, so populateList's addAll never stacks names
		// on top of an earlier view's rows; it must exist before populateList runs.
		mEventsListAdapter = new FestivalEventsAdapter(getActivity().getApplicationContext(), R.layout.row_with_action);
		mEventsListView = ((ListView) root.findViewById(R.id.listView));
        // mAdView must be assigned before loadAds, because the ad failure listener draws the
        // placeholder into it.
        mAdView = (LinearLayout) root.findViewById(R.id.adViewContainer);
        loadAds();
		populateList();
		return root;
	}
	@Override
	public void onStart() {
		super.onStart();

		addEventListeners();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();

		removeEventListeners();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == mEventsListView) {

			// Handle list item clicks
			List<MainContentFeed.Items> eventGroup = mEventsBySubtype.get(mFestivalEvents.get(position));

			// Get basic criteria
			Bundle args = new Bundle();
			args.putInt(SelectionCriteria.ITEM_TYPE_KEY, ItemType.EVENT.ordinal());

			//check if it is a single event or a group of items
			if (eventGroup.size() == 1) {

				// Get item id to open
				MainContentFeed.Items item = eventGroup.get(0);
				args.putInt(SelectionCriteria.ITEM_ID_KEY, item.getId());
				
				//Omniture tracking
				EssenceOmnitureUtil.trackItemDetailScreen(item.getName(), ItemType.EVENT.name(), false, item.isEvent_sponsored());

				// Invoke callback
				mHostActivity.onItemSelected(args);
			} else {
				
				//create an array with the ids of the items in the group
				ArrayList<Integer> eventIds = new ArrayList<Integer>();
				for (MainContentFeed.Items event : eventGroup) {
					eventIds.add(event.getId());
				}

				// Get item ids to open
				args.putIntegerArrayList(SelectionCriteria.ITEM_ID_LIST_KEY, eventIds);

				// Invoke callback
				mHostActivity.onEventGroupSelected(args);
			}
		}
	}

	//----------------------- Implementation methods
	private void populateList() {
		mEventItems = feedModelCache.getmMainContentFeed().getScheduledEventsAndEmpowerUArtistsSpeakers();
		mEventsBySubtype = new HashMap<String, List<MainContentFeed.Items>>();
		mFestivalEvents = new ArrayList<String>();

		// Create groups based on subtypes
		for (MainContentFeed.Items event : mEventItems) {
			String subtype = event.getSubtype();
			String name;
			if (TextUtils.isEmpty(subtype)) {
				// Indicates no subtype. We'll use the event name.
				name = event.getName();
			} else {
				name = subtype;
			}

			// An event without a subtype whose name equals some other event's subtype lands in
			// that subtype's group.
			List<MainContentFeed.Items> eventGroup = mEventsBySubtype.get(name);
			if (eventGroup == null) {
				// The group wasn't found. Add a new one.
				eventGroup = new ArrayList<MainContentFeed.Items>();
				mEventsBySubtype.put(name, eventGroup);
				mFestivalEvents.add(name);
			}

			// Check the subtype and add this event.
			if (!TextUtils.isEmpty(subtype)) {
				// Events sharing a subtype are all added to its group.
				eventGroup.add(event);
			} else if (eventGroup.isEmpty()) {
				// We have no existing value. Add it.
				eventGroup.add(event);
			}
		}

		// Alphabetize the events
		Collections.sort(mFestivalEvents);

		// Set the adapter up
		mEventsListAdapter.addAll(mFestivalEvents);
	}

	private void addEventListeners() {
		// Attaching here and clearing in removeEventListeners ties the list's adapter and click
		// handling to the started state.
		mEventsListView.setAdapter(mEventsListAdapter);
		mEventsListView.setOnItemClickListener(this);
	}

	private void removeEventListeners() {
		mEventsListView.setAdapter(null);
		mEventsListView.setOnItemClickListener(null);
	}

	//----------------------- BaseFragment
	@Override
	public String actionBarTitle() {
		return "FESTIVAL EVENTS";
	}

	@Override
	public int backButtonVisibility() {
		return View.INVISIBLE;
	}

	private void loadAds() {
		//Festival Events ad
		DFPAd adUnit = new DFPAd(getString(R.string.ad_unit_festiva_events));
	    adUnit.setListener(new AdListener(){

	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	            super.onAdFailedToLoad(errorCode);
	            // On failure the container gets a white background and a placeholder drawable
	            // instead of an ad; a successful load needs nothing extra.
	            mAdView.setBackgroundResource(com.brightcove.player.R.color.white);
	            loadAdPlaceHolder(R.drawable.essence_ad_placeholder, mAdView);
	        }

	        @Override
	        public void onAdLoaded() {
	            super.onAdLoaded();
	        }
	    });
	    loadAd(adUnit, mAdView);
	}

}
