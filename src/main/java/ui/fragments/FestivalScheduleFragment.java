/*
 * Shows the festival schedule as an expandable list of feed items grouped by date-and-time slot,
 * with two radio groups that narrow it by day and by item type. prepareListData and
 * applyDateFilter parse each visible item's date and time into an instant and group the items that
 * share one. sortGroups then orders the groups by time and re-keys them 0..n-1 in the data field.
 * Any radio change first runs the day filter, which rebuilds data from the feed, and then the type
 * filter, which narrows that data; after that the adapter is refreshed and every group expanded.
 * onResume re-selects the day button named by setBundleData and reports the filter choice once,
 * and tapping an item passes its id and type to the host activity.
 */
package ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdListener;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.DFPAd;
import com.alralor.appbuilder.android.model.ExpandableListGroup;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.MainContentFeed;
import model.dto.SelectionCriteria;

import ui.adapters.ScheduleAdapter;
import ui.enums.ItemType;

import util.EssenceOmnitureUtil;

public class FestivalScheduleFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private static final String TAG = FestivalScheduleFragment.class.getSimpleName();

	public interface HostActivityCallbacks {
		public void onFestivalScheduleItemSelected(Bundle criteria);
	}

	private HostActivityCallbacks mHostActivity;
	/**
	 * Child index in the top radio group to select on resume. It is 0 until setBundleData runs,
	 * and 4 when the bundle lacks the position key.
	 */
	private int topFilterExtraArg;
	/**
	 * Keys are list positions 0..n-1 in display order, so get(groupPosition) in onChildClick
	 * returns the tapped group.
	 */
	private LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> data;
	private ExpandableListView listView;
	private ScheduleAdapter mAdapter;
	private RadioGroup topFilter;
	private RadioGroup bottomFilter;
	/**
	 * Raw date strings for the four day buttons, compared exactly with each item's getDate.
	 */
	private String[] eventDates;
	/**
	 * Id of the last day button that trackFilters saw checked.
	 */
	private int previousTopFilterSelection;
	private LinearLayout mAdView;

	/**
	 * The pattern is day, short month name, two-digit year, underscore, then 12-hour time with an
	 * AM/PM marker. The feed writes month names and the marker in English, so it parses them in
	 * English whatever the device's language.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d-MMM-yy_h:mma", Locale.US);
	/**
	 * False only while onResume checks a day button itself, so that programmatic change applies
	 * the filters without sending its own tracking call.
	 */
	private boolean mTrackAboutScheduleCheckedChange = true;

	//----------------------- Fragment Lifecycle
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof HostActivityCallbacks)) {
			throw new ClassCastException(activity.toString() + " must implement "
					+ HostActivityCallbacks.class.getSimpleName());
		}

		mHostActivity = (HostActivityCallbacks) activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here, before any view exists, so applyFilter can index the day strings.
		eventDates = getResources().getStringArray(R.array.event_filter_dates);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.festival_schedule_fragment, container, false);
		topFilter = (RadioGroup) root.findViewById(R.id.days_filter);
		bottomFilter = (RadioGroup) root.findViewById(R.id.events_filter);
		setupFilters(topFilter, bottomFilter);
		// The first contents are every visible item, unfiltered, built before the adapter that
		// wraps data is created.
		prepareListData();
		mAdapter = new ScheduleAdapter(getActivity(),data,R.layout.row_with_thumb_and_action);
		listView = (ExpandableListView) root.findViewById(R.id.festival_schedule_listview);
		listView.setOnGroupClickListener(this);
		listView.setOnChildClickListener(this);
		listView.setAdapter(mAdapter);
		// Groups are expanded again each time the adapter is set; see expandAllGroups.
		expandAllGroups();
        mAdView = (LinearLayout) root.findViewById(R.id.adViewContainer);
        loadAds();
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();

		// check() calls the shared change listener straight away, which applies both filters.
		// Tracking is muted during that call and done once by trackFilters below, so a resume is
		// reported a single time.
		mTrackAboutScheduleCheckedChange = false;
		if (topFilterExtraArg >= 0) {
			topFilter.check(topFilter.getChildAt(topFilterExtraArg).getId()); // Have to manually trigger CheckedChangeListener
		}
		mTrackAboutScheduleCheckedChange = true;

		trackFilters();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onStop() {

		// Clearing the day selection lets the check() in the next onResume change the selection
		// and reach the listener, because RadioGroup ignores a check of the id that is already
		// checked.
		topFilter.clearCheck();

		super.onStop();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}
	@Override
	public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long id) {
		// Consuming header taps stops the list from collapsing groups, so they stay expanded as
		// expandAllGroups left them.
		return true;
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		boolean handled = false;

		if (parent == listView) {
			// Handle list item clicks
			MainContentFeed.Items selectedItem = data.get(groupPosition).children.get(childPosition);

			// Get basic criteria
			Bundle args = new Bundle();
			args.putInt(SelectionCriteria.ITEM_ID_KEY, selectedItem.getId());
			// The feed's type string is upper-cased to match an ItemType constant name, and the
			// constant's ordinal is what the host receives as the type.
			args.putInt(SelectionCriteria.ITEM_TYPE_KEY, ItemType.enumByName(selectedItem.getType().toUpperCase()).ordinal());

			String selectedItemType = ItemType.enumByName(selectedItem.getType().toUpperCase()).name();
			EssenceOmnitureUtil.trackItemDetailScreen(selectedItem.getName(),selectedItemType, false, selectedItem.isEvent_sponsored());

			// Invoke callback
			mHostActivity.onFestivalScheduleItemSelected(args);

			handled = true;
		}

		// True only for clicks that come from this fragment's list.
		return handled;
	}

	public void setBundleData(Bundle args) {
		if (args != null) {
			// A missing key gives 4, so the top group's fifth child is selected on resume; a null
			// bundle keeps the earlier index.
			topFilterExtraArg = args.getInt(SelectionCriteria.ITEM_POSITION_KEY, 4);
		}
	}

	private void setupFilters(final RadioGroup top, final RadioGroup bottom) {
		RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.e(TAG, "checked Id:" + checkedId);
				// Order matters: the day filter rebuilds data from the feed, then the type filter
				// narrows it. For example, switching the type from Artist to Speaker first
				// rebuilds the day's full list, instead of filtering the artist-only list, which
				// would come out empty.
				applyFilter(top);
				applyFilter(bottom);

				if (mTrackAboutScheduleCheckedChange) {
					trackFilters();
				}
			}
		};

		top.setOnCheckedChangeListener(changeListener);
		bottom.setOnCheckedChangeListener(changeListener);
	}

	// Prepare the list data
	private void prepareListData() {
		Map<Long, ExpandableListGroup<MainContentFeed.Items>> groupHashMap = new HashMap<Long, ExpandableListGroup<MainContentFeed.Items>>();
				// An item whose date fails to parse is left out; the others are still grouped.
				for (MainContentFeed.Items itm : feedModelCache.getmMainContentFeed().getItems(true)) {
					// Hidden items never appear in the schedule.
					if (!itm.isHide()) {
						try {
							addItemToGroup(groupHashMap, itm);
						} catch (ParseException e) {
							Log.d(TAG, "Error parsing date", e);
						}
					}
				}
		data = sortGroups(groupHashMap);
	}

	private void applyDateFilter(String dateFilter) {
		Map<Long, ExpandableListGroup<MainContentFeed.Items>> groupHashMap = new HashMap<Long, ExpandableListGroup<MainContentFeed.Items>>();
		for (MainContentFeed.Items itm : feedModelCache.getmMainContentFeed().getItems(true)) {
			// Exact string match against the day resource, so an item whose date is written any
			// other way is left out.
			if (!itm.isHide() && itm.getDate().equals(dateFilter)) {
				try {
					addItemToGroup(groupHashMap, itm);
				} catch (ParseException e) {
					Log.d(TAG, "Error parsing date", e);
				}
			}
		}
		data = sortGroups(groupHashMap);
	}

	private void applyEventsFilter(String eventType) {
		LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> groups = new LongSparseArray<ExpandableListGroup<MainContentFeed.Items>>();
		// "All" leaves data as the day filter built it.
		if (!eventType.equalsIgnoreCase("All")) {
			int groupIndex = 0;
			for (int i = 0; i < data.size(); i++) {
				ExpandableListGroup<MainContentFeed.Items> thisGrp = data.valueAt(i);
				List<MainContentFeed.Items> newList = new ArrayList<MainContentFeed.Items>();
				for (MainContentFeed.Items itm : thisGrp.children) {
					if (itm.getType().equalsIgnoreCase(eventType)) {
						newList.add(itm);
					}
				}
				// Groups emptied by the type filter are dropped, and the rest are renumbered from
				// 0 so keys still equal list positions.
				if (!newList.isEmpty()) {
					thisGrp.children = newList;
					groups.append(groupIndex, thisGrp);
					groupIndex++;
				}
			}
			data = groups;
		}
	}

	private void applyFilter(RadioGroup group) {
		// When no button is checked the id matches no case, and data is left as it is before the
		// adapter refresh.
		switch (group.getCheckedRadioButtonId()) {
			case R.id.date1:
				applyDateFilter(eventDates[0]);
				break;
			case R.id.date2:
				applyDateFilter(eventDates[1]);
				break;
			case R.id.date3:
				applyDateFilter(eventDates[2]);
				break;
			case R.id.date4:
				applyDateFilter(eventDates[3]);
				break;
			case R.id.all_dates:
				prepareListData();
				break;
			case R.id.artists:
				applyEventsFilter("Artist");
				break;
			case R.id.speakers:
				applyEventsFilter("Speaker");
				break;
			case R.id.events:
				applyEventsFilter("Event");
				break;
			case R.id.all_events:
				applyEventsFilter("All");
				break;
			default:
				break;
		}

		// The adapter is updated and set again after every filter pass, and then the groups are
		// expanded again.
		mAdapter.update(data);
		listView.setAdapter(mAdapter);
		expandAllGroups();
	}

	private void addItemToGroup(Map<Long, ExpandableListGroup<MainContentFeed.Items>> groupHashMap, MainContentFeed.Items itm) throws ParseException {
		// Date and time are joined with an underscore to fit simpleDateFormat's pattern; the
		// joined text also becomes the header of a new group.
		String groupHeader = itm.getDate() + "_" + itm.getTime();
		Date keyDate = simpleDateFormat.parse(groupHeader);
		// Groups are keyed by the parsed instant in milliseconds, so items in the same slot share
		// one group, whose header is the first such item's text.
		ExpandableListGroup<MainContentFeed.Items> currentGroup = groupHashMap.get(keyDate.getTime());
		if (currentGroup == null) {
			ExpandableListGroup<MainContentFeed.Items> newGroup = new ExpandableListGroup<MainContentFeed.Items>(groupHeader);
			newGroup.children.add(itm);
			groupHashMap.put(keyDate.getTime(), newGroup);
		} else {
			currentGroup.children.add(itm);
		}
	}

	private LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> sortGroups(Map<Long, ExpandableListGroup<MainContentFeed.Items>> groupHashMap) {

		ArrayList<ExpandableListGroup<MainContentFeed.Items>> finalList = new ArrayList<ExpandableListGroup<MainContentFeed.Items>>(groupHashMap.values());
		// Each group is ordered by its first child's date and time. Every child was already parsed
		// once in addItemToGroup, so the parse here repeats one that succeeded.
		Collections.sort(finalList, new Comparator<ExpandableListGroup<MainContentFeed.Items>>() {
			@Override
			public int compare(ExpandableListGroup<MainContentFeed.Items> lhs, ExpandableListGroup<MainContentFeed.Items> rhs) {
				Date lhsDate = null;
				Date rhsDate = null;
				try {
					lhsDate = simpleDateFormat.parse(lhs.children.get(0).getDate()
							+ "_" + lhs.children.get(0).getTime());
					rhsDate = simpleDateFormat.parse(rhs.children.get(0).getDate()
							+ "_" + rhs.children.get(0).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return lhsDate != null ? lhsDate.compareTo(rhsDate) : 0;
			}
		});

		LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> groups = new LongSparseArray<ExpandableListGroup<MainContentFeed.Items>>();
		for (int i = 0; i < finalList.size(); i++) {
			// Keys 0..n-1 in sorted order let callers index the sparse array by list position.
			groups.append(i, finalList.get(i));
		}

		return groups;
	}

	private void expandAllGroups() {
		// Runs after each setAdapter so every new group shows its children.
		int count = mAdapter.getGroupCount();
		for (int position = 0; position < count; position++) {
			listView.expandGroup(position);
		}
	}

	//----------------------- BaseFragment
	@Override
	public String actionBarTitle() {
		return "FESTIVAL SCHEDULE";
	}

	private void trackFilters() {
		int topRadioButtonId = topFilter.getCheckedRadioButtonId();
		int bottomRadioButtonId = bottomFilter.getCheckedRadioButtonId();
		// Nothing is reported until both groups have a checked button, for example after onStop
		// has cleared the day group.
		if (topRadioButtonId == RadioGroup.NO_ID || bottomRadioButtonId == RadioGroup.NO_ID) {
			return;
		}

		// Both branches report the visible labels of the checked buttons; only a changed day
		// selection updates previousTopFilterSelection.
		if (topRadioButtonId != previousTopFilterSelection) {
			previousTopFilterSelection = topRadioButtonId;

			String selectedDate = ((RadioButton) getActivity().findViewById(topRadioButtonId)).getText().toString();
			String selectedType = ((RadioButton) getActivity().findViewById(bottomRadioButtonId)).getText().toString();
			EssenceOmnitureUtil.trackFilters(selectedDate, selectedType);
		} else {
			String selectedDate = ((RadioButton) getActivity().findViewById(topRadioButtonId)).getText().toString();
			String selectedType = ((RadioButton) getActivity().findViewById(bottomRadioButtonId)).getText().toString();
			EssenceOmnitureUtil.trackFilters(selectedDate, selectedType);
		}

	}

    private void loadAds() {
        //Festival Schedule ad
        DFPAd adUnit = new DFPAd(getString(R.string.ad_unit_festival_schedule));
        adUnit.setListener(new AdListener(){

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On failure the container turns white and shows the placeholder drawable; a
                // successful load adds nothing.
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
