/*
 * Lists the locations from the maps feed in its sorted order above an ad banner, and reports a
 * tapped row's position to the host activity. onCreateView creates and fills the adapter and
 * requests the ad. The adapter is attached to the ListView in onStart and detached in onStop. A
 * click also records the chosen location's name for tracking.
 */
package ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.DFPAd;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;

import java.util.Arrays;
import java.util.List;

import model.MapsFeed;
import model.dto.SelectionCriteria;

import ui.adapters.LocationsAdapter;

import util.EssenceOmnitureUtil;

public class LocationsListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    // Android UI Objects
    private ListView mLocationsListView;
    private LinearLayout mAdView;

    // Adapter for the ListView
    private LocationsAdapter mAdapter;

    // Activity that hosts this fragment.
    private HostActivityCallbacks mHostActivity;

    // Interfaces.
    public interface HostActivityCallbacks {
        public void onLocationSelected(Bundle data);
    }

    // Life Cycle Methods

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing on attach lets onItemClick call the host later without a check.
        if (activity instanceof HostActivityCallbacks) {
            mHostActivity = (HostActivityCallbacks) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement "
                    + HostActivityCallbacks.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.item_list_layout, container,
                false);

        mLocationsListView = (ListView) rootView.findViewById(R.id.listView);
        // Created new with each view, so updateView always adds rows to an empty adapter.
        mAdapter = new LocationsAdapter(getActivity(), R.layout.row_with_thumb_and_action);
        
        // Add the ADs
        mAdView = (LinearLayout) rootView.findViewById(R.id.adViewContainer);      
        loadAds();
        // Runs before onStart attaches the adapter, so the list is already filled when it first
        // appears.
        updateView();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        addEventListners();
    }

    @Override
    public void onStop() {
        super.onStop();
        removeEventListeners();
    }

    // Event Handlers

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mLocationsListView) {
            Bundle selectionArgs = new Bundle();
            // The row position is sent as ITEM_POSITION_KEY. The map and schedule screens read it
            // back as an index into the maps feed's sorted items.
            selectionArgs.putInt(SelectionCriteria.ITEM_POSITION_KEY, position);
            mHostActivity.onLocationSelected(selectionArgs);

            // The name comes from the adapter row at the tapped position, which is the location
            // shown in that row.
            EssenceOmnitureUtil.trackLocationDetailScreen(true, mAdapter.getItem(position).getName());
        }
    }

    // Private Interface
    private void updateView() {
        
        // Any exception while reading the feed or adding rows removes the rows already added and
        // shows a short error toast. The list is therefore either complete or empty.
        try{
            List<MapsFeed.Items> feedItems = Arrays.asList(feedModelCache.getmMapsFeed().getSortedItems());
            
            for (MapsFeed.Items location : feedItems){
                // Null entries in the sorted array get no row.
                if(location != null)
                    mAdapter.add(location);
            }
            
        } catch (Exception ex){
            ex.printStackTrace();
            mAdapter.clear();

            Toast.makeText(getActivity()
                                 , R.string.dialog_data_retrieval_error
                                 , Toast.LENGTH_SHORT).show();
        }
    }

    private void addEventListners() {
        mLocationsListView.setAdapter(mAdapter);
        mLocationsListView.setOnItemClickListener(this);
    }

    private void removeEventListeners() {
        mLocationsListView.setAdapter(null);
    }

    @Override
    public String actionBarTitle() {
        return "LOCATIONS";
    }
  
    private void loadAds(){
        
        
        DFPAd adDFP = new DFPAd(getString((R.string.ad_unit_locations)));       
        // If the ad fails to load, the container gets a white background and a placeholder
        // drawable through the base class. A loaded ad needs no extra handling here.
        adDFP.setListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode){
                super.onAdFailedToLoad(errorCode);
                mAdView.setBackgroundResource(com.brightcove.player.R.color.white);
                loadAdPlaceHolder(R.drawable.essence_ad_placeholder, mAdView);
            }
            
            @Override
            public void onAdLoaded(){
                super.onAdLoaded();
            }
        });

        // Hands the ad and its container to the base class loader, whose result reaches the
        // listener set above.
        super.loadAd(adDFP, mAdView);
    }  
}
