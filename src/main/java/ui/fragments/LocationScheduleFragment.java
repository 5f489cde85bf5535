/*
 * Shows the schedule for one location as an expandable list, with one group per distinct start
 * date and time and that time's events as children. setData, or onCreate after a recreation, picks
 * the location from a position in the maps feed. onCreateView then builds the groups from the
 * time-sorted main content feed and expands them all. The field data holds those groups and is
 * read again by onChildClick, so the adapter and the click handling work on the same structure.
 * Clicks on the map icon or text, or on an event row, go to the host activity as Bundles.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.ExpandableListGroup;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;
import com.alralor.sdk.commons.util.CustomLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import model.MainContentFeed;
import model.MapsFeed;
import model.dto.SelectionCriteria;

import ui.adapters.ScheduleAdapter;
import ui.enums.ItemType;

import util.EssenceOmnitureUtil;

public class LocationScheduleFragment extends BaseFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    public static final String TAG = LocationScheduleFragment.class.getSimpleName();

    // Android Views modified by this fragment
    private TextView mLocationName;
    private ImageView mShowMapButton;
    private TextView mShowMapText;
    private ExpandableListView mLocationScheduleListView;
    /**
     * Group keys are 0, 1, 2 and so on, in the order groups are appended, so a group's key equals
     * its list position. onChildClick depends on this when it calls data.get(groupPosition).
     */
    private LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> data;

    // The currently visible location;
    private MapsFeed.Items mLocation;
    /**
     * The only state saved across recreation; mLocation is looked up again from it through
     * setData.
     */
    private int mLocationPos;

    // The adapter for ExpandableListView
    private ScheduleAdapter mScheduleListAdapter;
    private HostActivityCallbacks mHostActivity;

    // Interfaces.

    public interface HostActivityCallbacks {
        public void onShowMapClicked(Bundle data);

        public void onLocationScheduleItemSelected(Bundle data);
    }

    // Life Cycle methods.

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof HostActivityCallbacks) {
            mHostActivity = (HostActivityCallbacks) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement "
                    + HostActivityCallbacks.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment gets no setData call, so it takes the location from its saved state.
        if (savedInstanceState != null) {
            setData(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same key setData reads, so onCreate can pass the restored Bundle straight to
        // setData.
        outState.putInt(SelectionCriteria.ITEM_POSITION_KEY, mLocationPos);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.location_schedule_fragment,
                container, false);

        // Get the views
        mLocationName = (TextView) rootView.findViewById(R.id.tvLocationTitle);
        mShowMapButton = (ImageView) rootView.findViewById(R.id.ivShowMapIcon);
        mShowMapText = (TextView) rootView.findViewById(R.id.tvViewMap);
        mLocationScheduleListView = (ExpandableListView) rootView
                .findViewById(R.id.locationScheduleList);

        // updateView creates the adapter that expandAllGroups reads, from the location that setData
        // (or onCreate, after a recreation) has set, so expandAllGroups must run after it.
        updateView();
        expandAllGroups();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        addEventListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
        removeEventListeners();
    }

    // Event Handlers

    @Override
    public void onClick(View view) {
        if (view == mShowMapButton || view == mShowMapText) {
            Bundle selectionArgs = new Bundle();
            selectionArgs.putInt(SelectionCriteria.ITEM_POSITION_KEY, mLocationPos);
            mHostActivity.onShowMapClicked(selectionArgs);

            // Only the button event is tracked here, with the first argument true; the map screen
            // sends false for its own button.
            EssenceOmnitureUtil.trackLocationDetailButton(true, mLocation.getName());
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        // Consume group clicks so groups stay expanded
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        // Only clicks from this fragment's list are handled and consumed; any other list gets
        // false, so its default handling runs.
        if (parent == mLocationScheduleListView) {
            // Children keep the time-sorted order in which getLocationSchedule added them, so
            // childPosition indexes the tapped row directly.
            MainContentFeed.Items selectedChild = data.get(groupPosition).children.get(childPosition);

            Bundle selectionArgs = new Bundle();
            selectionArgs.putInt(SelectionCriteria.ITEM_ID_KEY, selectedChild.getId());
            // The item's type text, upper-cased, is resolved through ItemType.enumByName and sent
            // as its ordinal. This is the same encoding the item list screen uses for
            // ITEM_TYPE_KEY.
            selectionArgs.putInt(SelectionCriteria.ITEM_TYPE_KEY,
                    ItemType.enumByName(selectedChild.getType().toUpperCase()).ordinal());

            mHostActivity.onLocationScheduleItemSelected(selectionArgs);
            return true;
        }

        return false;
    }

    // Public Interface

    public void setData(Bundle locationData) {
        // As on the map screen, the position indexes getSortedItems(); a value outside that array
        // throws.
        mLocationPos = locationData.getInt(SelectionCriteria.ITEM_POSITION_KEY); // Our initial
                                                                                 // content
        mLocation = (feedModelCache.getmMapsFeed().getSortedItems())[mLocationPos];
    }

    // Private Interface

    private void updateView() {
        if (mLocation != null) {
            mLocationName.setText(mLocation.getName());
            mShowMapButton.setImageResource(R.drawable.more_locations);
            // Each call builds a new schedule through getLocationSchedule, which also replaces
            // data, so the adapter and onChildClick always share the newest groups.
            mScheduleListAdapter = new ScheduleAdapter(getActivity(), getLocationSchedule(),
                    R.layout.row_with_thumb_and_action);
            mLocationScheduleListView.setAdapter(mScheduleListAdapter);
        }
    }

    private LongSparseArray<ExpandableListGroup<MainContentFeed.Items>> getLocationSchedule() {
        data = new LongSparseArray<ExpandableListGroup<MainContentFeed.Items>>();

        // Keys are parsed start times in milliseconds. Items with the same instant share a group
        // even if their date or time text is written differently.
        Map<Long, Integer> dateIndexedGroups = new HashMap<Long, Integer>();

        // Date and time are joined with "_" before parsing. The feed writes month names and the
        // AM/PM marker in English, whatever the device's language.
        SimpleDateFormat df = new SimpleDateFormat("d-MMM-yy_h:mma", Locale.US);

        try {
            Date d;
            // The key the next new group receives. It also counts the groups built so far.
            Integer groupCount = 0;

            for (MainContentFeed.Items item : getSortedItems()) {

                // Build our FEED SCHEDULE Entries
                if (!item.isHide()
                        && item.getEvent_location_name().equalsIgnoreCase(mLocation.getName())) {

                    String date = item.getDate() + "_" + item.getTime();

                    // The catch sits outside the loop. One unparsable item ends the scan, and the
                    // groups built so far are returned; unparsable items sort last, so only they
                    // are left out.
                    d = df.parse(date);

                    // Example: three matching items at 10:00, 10:00 and 11:00 give group 0 with
                    // two children and group 1 with one, and groupCount ends at 2. Because the
                    // items arrive sorted, groups are created in time order.
                    Integer groupIndex = dateIndexedGroups.get(d.getTime());

                    if (groupIndex == null) { // Add new group
                        ExpandableListGroup<MainContentFeed.Items> tempGroup = new ExpandableListGroup<MainContentFeed.Items>(
                                date);
                        tempGroup.children.add(item);
                        data.append(groupCount, tempGroup);
                        dateIndexedGroups.put(d.getTime(), groupCount);
                        groupCount++;
                    } else {
                        data.get(groupIndex).children.add(item);
                    }
                }

            }

        } catch (ParseException e) {
            Log.d(TAG, "getLocationSchedule: error parsing date", e);
        }

        return data;
    }

    private MainContentFeed.Items[] getSortedItems() {

        // Arrays.sort below reorders this returned array itself.
        MainContentFeed.Items[] sortedList = feedModelCache.getmMainContentFeed().getItems(true);

        // Sort the items by date/time
        Arrays.sort(sortedList, new Comparator<MainContentFeed.Items>() {
            // Each comparison parses both items again with its own formatter. A failed parse is
            // logged and leaves that date null.
            @Override
            public int compare(MainContentFeed.Items item1, MainContentFeed.Items item2) {

                Date date1 = null;
                Date date2 = null;

                SimpleDateFormat df = new SimpleDateFormat("d-MMM-yy_h:mma", Locale.US);

                try {
                    date1 = df.parse(item1.getDate() + "_" + item1.getTime());
                } catch (ParseException e) {
                    CustomLog.e(TAG, e.getMessage() + " item1: " + item1.getName() + " Date: "
                            + item1.getDate() + "Time: " + item1.getTime());
                }

                try {
                    date2 = df.parse(item2.getDate() + "_" + item2.getTime());
                } catch (ParseException e) {
                    CustomLog.e(TAG, e.getMessage() + " item2: " + item2.getName() + " Date: "
                            + item2.getDate() + "Time: " + item2.getTime());
                }

                // Items whose date fails to parse sort after all others, so the order stays
                // consistent.
                if (date1 == null || date2 == null) {
                    // Example: item1 unparsable and item2 valid gives 1 - 0 = 1, placing item1
                    // after item2. Two unparsable items give 0, and because Arrays.sort on objects
                    // is stable they keep their feed order.
                    return (date1 == null ? 1 : 0) - (date2 == null ? 1 : 0);
                } else {
                    return date1.compareTo(date2);
                }

            }
        });

        return sortedList;
    }

    @Override
    public boolean onBackPressed() {
        // Same back behaviour as the map screen, so either screen returns to the locations list.
        getFragmentManager().popBackStack(EssenceContainerFragment.mLocationFragmentId, 0);
        return true;
    }

    @Override
    public String actionBarTitle() {
        return "LOCATIONS";
    }

    private void addEventListeners() {
        // Attached in onStart and cleared in onStop, so clicks are handled only while the fragment
        // is started.
        mLocationScheduleListView.setOnGroupClickListener(this);
        mLocationScheduleListView.setOnChildClickListener(this);
        mShowMapButton.setOnClickListener(this);
        mShowMapText.setOnClickListener(this);
    }

    private void removeEventListeners() {
        mLocationScheduleListView.setOnGroupClickListener(null);
        mLocationScheduleListView.setOnChildClickListener(null);
        mShowMapButton.setOnClickListener(null);
        mShowMapText.setOnClickListener(null);
    }

    private void expandAllGroups() {
        // Expands each group the adapter reports, so every event is visible at once. Since
        // onGroupClick consumes group taps, the groups then stay open.
        int cnt = mScheduleListAdapter.getGroupCount();
        for (int i = 0; i < cnt; i++) {
            mLocationScheduleListView.expandGroup(i);
        }
    }

}
