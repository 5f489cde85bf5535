/*
 * Shows the user's saved events from the cached main content feed as an expandable list grouped by
 * day, with an email-schedule button, an add-events link and an ad slot. fetchUserEvents picks the
 * feed items whose ids are in a shared-preference set. createData sorts them by date and time and
 * builds the groups the adapter renders, and favoriteItemRemoved reruns it to refresh. Clicks
 * reach the host activity through HostActivityCallbacks, which onAttach requires. createData runs
 * in onCreateView and must precede onResume, onChildClick and the email button, which read the
 * lists it fills.
 */
package ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.DFPAd;
import com.alralor.appbuilder.android.model.ExpandableListGroup;
import com.alralor.appbuilder.android.sharing.ShareMaster;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;
import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.alralor.appbuilder.android.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import model.MainContentFeed;
import model.dto.SelectionCriteria;

import ui.adapters.UserScheduleListAdapter;
import ui.enums.ItemType;

import util.EssenceOmnitureUtil;

public class UserScheduleFragment extends BaseFragment implements
        View.OnClickListener, ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {
	
	/**
	 * Callbacks the host activity must implement; onAttach throws ClassCastException otherwise, so
	 * any activity using this fragment fails at attach rather than on the first click.
	 */
	public interface HostActivityCallbacks {
		public void onUserItemSelected(Bundle args);

		public void addEventsClicked(Bundle args);
	}

	private static final String TAG = UserScheduleFragment.class
			.getSimpleName();

	private ExpandableListView mUserScheduleListView;
	private UserScheduleListAdapter mUserEventsListAdapter;

	private LinearLayout mEmptyListLayout;
	private TextView mAddEventsTextView;
 
	private HostActivityCallbacks mHostActivity;

	private Button mEmailToFriend;


	private View mButtonBackground; 
	/**
	 * Parses the date + "_" + time strings built in createData and sortFavorites, such as
	 * "5-Jul-15_2:30PM", reading month names and AM/PM in English as the feed writes them.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"d-MMM-yy_h:mma", Locale.US);
	/**
	 * Groups keyed 0, 1, 2… in the order createData appends them, so a key equals its group
	 * position. Each group holds the items of one day of the month, and its header is the
	 * date_time string of its earliest item.
	 */
	private LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> mFavoritedItems;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (!(activity instanceof HostActivityCallbacks)) {
			throw new ClassCastException(activity.toString()
					+ " must implement "
					+ HostActivityCallbacks.class.getSimpleName());
		}

		mHostActivity = (HostActivityCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.user_schedule_fragment, container, false);

		mUserEventsListAdapter = new UserScheduleListAdapter(getActivity(),
				createData(), R.layout.row_with_thumb_and_action);
		mUserScheduleListView = (ExpandableListView) root
				.findViewById(R.id.userScheduleList);
		mEmptyListLayout = (LinearLayout) root.findViewById(R.id.emptyListLayout);
        mAddEventsTextView = (TextView) root.findViewById(R.id.tvAddEvents);
		mUserScheduleListView.setAdapter(mUserEventsListAdapter);

		// Groups are expanded here because onGroupClick swallows taps, so the user can never open
		// a collapsed group.
		expandAllGroups();

		mEmailToFriend = (Button) root.findViewById(R.id.btnEmailToFriend);
		mButtonBackground = root.findViewById(R.id.vButtonBackground);


        // mAdView must be assigned before loadAds, since both loadAd and the failure listener use
        // it.
        mAdView = (LinearLayout) root.findViewById(R.id.adViewContainer);

        loadAds();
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

		// Refreshes and re-expands on each resume. This only turns the email button and its
		// background on when there are groups; hiding them is left to favoriteItemRemoved.
		mUserEventsListAdapter.notifyDataSetChanged();

		expandAllGroups();

		if(mFavoritedItems.size()!=0)
		{
			mEmailToFriend.setVisibility(View.VISIBLE);
			mButtonBackground.setVisibility(View.VISIBLE);
			mEmptyListLayout.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		removeEventListeners();
	}

	@Override
	public boolean onGroupClick(ExpandableListView expandableListView,
			View view, int groupPosition, long id) {
		// Returning true consumes the tap, so groups never expand or collapse from user input and
		// stay as expandAllGroups left them.
		return true;
	}

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {

        boolean handled = false;

        if (parent == mUserScheduleListView) {
            Bundle args = new Bundle();

            // groupPosition is used directly as the LongSparseArray key, which holds only because
            // createData appends keys 0 to n-1 in position order.
            MainContentFeed.Items item = mFavoritedItems.get(groupPosition).children
                    .get(childPosition);

            args.putInt(SelectionCriteria.ITEM_ID_KEY, item.getId());
            // The feed's type string is upper-cased before the ItemType lookup, and the host
            // receives the enum's ordinal, not its name.
            args.putInt(SelectionCriteria.ITEM_TYPE_KEY, ItemType.enumByName(item
                    .getType().toUpperCase()).ordinal());

			String selectedItemType = ItemType.enumByName(
					item.getType().toUpperCase()).name();
			EssenceOmnitureUtil.trackItemDetailScreen(item.getName(),
                    selectedItemType,false,item.isEvent_sponsored());


            mHostActivity.onUserItemSelected(args);

            handled = true;

        }

        return handled;
    }

	/**
	 * Listeners are attached in onStart and cleared in onStop, so no click reaches this fragment
	 * while it is stopped.
	 */
	private void addEventListeners() {
		mAddEventsTextView.setOnClickListener(this);
		mEmailToFriend.setOnClickListener(this);
		mUserScheduleListView.setOnGroupClickListener(this);
		mUserScheduleListView.setOnChildClickListener(this);
	}

	private void removeEventListeners() {
        mAddEventsTextView.setOnClickListener(null);
		mEmailToFriend.setOnClickListener(null);
		mUserScheduleListView.setOnGroupClickListener(null);
		mUserScheduleListView.setOnChildClickListener(null);

	}

	private void expandAllGroups() {
		int count = mUserEventsListAdapter.getGroupCount();
		for (int position = 0; position < count; position++)
			mUserScheduleListView.expandGroup(position);
	}

	/**
	 * Returns the feed items whose id, turned to a string by StringUtils.toStr, is in the stored
	 * set, in feed order. Stored ids with no matching feed item are simply not returned.
	 */
	public List<MainContentFeed.Items> fetchUserEvents() {
		Set<String> userEventsIndices = new HashSet<String>();
		List<MainContentFeed.Items> userEvents = new ArrayList<MainContentFeed.Items>();
		MainContentFeed mContentFeed = feedModelCache.getmMainContentFeed();
		MainContentFeed.Items[] items = mContentFeed.getItems(true);

		userEventsIndices = SharedPrefUtil.getInstance().getValue(
				SharedPrefUtil.ESSENCE_USER_EVENTS, userEventsIndices);

		for (MainContentFeed.Items item : items) {

			boolean shouldAddItem = userEventsIndices.contains(StringUtils
					.toStr(item.getId()));

			if (shouldAddItem) {
				userEvents.add(item);
			}
		}

		return userEvents;
	}

	/**
	 * The sorted list from the latest createData call; getUserSchedule reads it for the email, so
	 * it is null until createData has run.
	 */
	private List<MainContentFeed.Items> favoritedItems;

	/**
	 * Rebuilds mFavoritedItems from scratch on every call. For example, items at 5-Jul-15 2:30PM,
	 * 5-Jul-15 6:00PM and 6-Jul-15 10:00AM give group 0 "5-Jul-15_2:30PM" with two children and
	 * group 1 "6-Jul-15_10:00AM" with one.
	 */
	public LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> createData() {

		mFavoritedItems = new LongSparseArray<ExpandableListGroup<MainContentFeed.Items>>();
		Map<Integer, Integer> indexByDate = new HashMap<Integer, Integer>();
		// The Calendar and the formatter both use the default time zone, so the day of month read
		// here matches the day in the parsed text.
		Calendar c = Calendar.getInstance();
		try {
			// groupIndex is the key given to the next new group; it only grows when a day not yet
			// seen appears.
			Integer groupIndex = 0;
			// The full list is also what getUserSchedule emails. Grouping stops at the first
			// unparsable item, which sortFavorites puts after all the others.
			favoritedItems = fetchUserEvents();

			sortFavorites();
			for (MainContentFeed.Items item : favoritedItems) {
				String groupHeader = item.getDate() + "_" + item.getTime();
				Date keyDate = simpleDateFormat.parse(groupHeader);
				c.setTime(keyDate);
				// indexByDate maps Calendar.DAY_OF_MONTH alone to a group key; a null result means
				// this day has no group yet.
				Integer index = indexByDate.get(c.get(Calendar.DAY_OF_MONTH));
				if (index == null) {
					ExpandableListGroup<MainContentFeed.Items> newGroup = new ExpandableListGroup<MainContentFeed.Items>(
							groupHeader);
					newGroup.children.add(item);
					mFavoritedItems.append(groupIndex, newGroup);
					indexByDate.put(c.get(Calendar.DAY_OF_MONTH), groupIndex);
					groupIndex++;
				} else {
					mFavoritedItems.get(index).children.add(item);
				}
			}
		} catch (ParseException e) {
			Log.d(TAG, "createData(): Error creating date for favorited events",
					e);
		}
		return mFavoritedItems;
	}

	/**
	 * Sorts favoritedItems in place, ascending by the parsed date and time, so "5-Jul-15_9:00AM"
	 * comes before "5-Jul-15_2:30PM". Items on the same day are therefore adjacent, and
	 * createData's first item of each day becomes the header.
	 */
	private void sortFavorites() {
		Collections.sort(favoritedItems, new Comparator<MainContentFeed.Items>() {
			@Override
			public int compare(MainContentFeed.Items lhs,
					MainContentFeed.Items rhs) {

				// Each comparison reparses both strings. A failed parse is printed and leaves its
				// date null; a null lhs against a parsed rhs gives 1 - 0 = 1, and two nulls give
				// 0.
				Date dateLhs = null;
				Date dateRhs=null;

				try {
					dateLhs = simpleDateFormat.parse(lhs.getDate() + "_"
							+ lhs.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				try {
					dateRhs = simpleDateFormat.parse(rhs.getDate() + "_"
							+ rhs.getTime());

				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Items whose date fails to parse sort after all others, so the order stays
				// consistent.
				return dateLhs != null && dateRhs != null ? dateLhs.compareTo(dateRhs)
						: (dateLhs == null ? 1 : 0) - (dateRhs == null ? 1 : 0);

			}
		});
	}



	@Override
	public void onClick(View v) {
		// The email body is the resource text, a newline, then one line per saved item from
		// getUserSchedule.
		if (v== mEmailToFriend) {

			ShareMaster.getInstance().shareThisViaEMail(
					getResources().getString(R.string.email_friend_body)
							+ "\n" + getUserSchedule(),
					getResources().getString(R.string.email_friend_subject));
			// Track email to Friend Action
			EssenceOmnitureUtil.trackEmailSchedule();

		} else if (v== mAddEventsTextView) {
            Bundle bundle=new Bundle();

			bundle.putInt(SelectionCriteria.ITEM_POSITION_KEY, 4);
            mHostActivity.addEventsClicked(bundle);
        }
	}
	
	/**
	 * Builds one "name - date - time" line per item in sorted order, and "" when the list is
	 * empty. Html.fromHtml turns markup into styled text that concatenation flattens to plain
	 * text, so "<b>Panel</b>" becomes "Panel - 5-Jul-15 - 2:30PM".
	 */
	private String getUserSchedule()
	{
		String userSchedule="";
		for (MainContentFeed.Items userItem : favoritedItems)
		{
			userSchedule+=Html.fromHtml(userItem.getName())+" - "+ userItem.getDate()+" - "+ userItem.getTime() +"\n";
		}
		return userSchedule;
	}

	/**
	 * Rebuilds the groups from shared preferences, so the removed id must already be gone from the
	 * stored set. This method only hides the button and background when nothing is left, then
	 * hands the new data to the adapter and re-expands every group.
	 */
	public void favoriteItemRemoved(Bundle args) {
		LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> data = createData();

		if(data.size()==0)
		{
			mEmailToFriend.setVisibility(View.GONE);
			mButtonBackground.setVisibility(View.GONE);
			mEmptyListLayout.setVisibility(View.VISIBLE);
		}

		mUserEventsListAdapter.update(data);
		mUserScheduleListView.setAdapter(mUserEventsListAdapter);

		expandAllGroups();
	}

	@Override
	public String actionBarTitle() {
		return "MY SCHEDULE";
	}
	private LinearLayout mAdView;
	/**
	 * Requests the ad into mAdView. On failure the slot gets a white background and the
	 * placeholder drawable; a loaded ad needs no extra work here.
	 */
	private void loadAds() {
		DFPAd adUnit = new DFPAd(getString(R.string.ad_unit_myschedule));
		adUnit.setListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorId) {
				super.onAdFailedToLoad(errorId);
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

	@Override
	public int backButtonVisibility() {
		return View.INVISIBLE;
	}
}
