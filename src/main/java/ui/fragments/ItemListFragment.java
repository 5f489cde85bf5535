package ui.fragments;

import android.app.Activity;
import android.os.Bundle;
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
import java.util.List;

import model.MainContentFeed;
import model.dto.SelectionCriteria;

import ui.adapters.ItemsAdapter;
import ui.enums.ItemType;

import util.EssenceOmnitureUtil;

/**
 * Shows the feed items of one ItemType. The host activity must implement HostActivityCallbacks,
 * and setListData must run before onStart, because onStart fills the adapter from mListItems.
 */
public class ItemListFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    @SuppressWarnings("unused")
	private static final String TAG = ItemListFragment.class.getSimpleName();

    
    /*
     *  Fragment ACTIONBAR TITLE
     */
    private String ACTIONBAR_TITLE = "ESSENCE FESTIVAL";
    
    // ListView Adapter and Data.
    private ItemsAdapter mItemsListAdapter;

    // ListView to display Items.
    private ListView mItemsListView;

    // Activity that hosts this fragment.
    private HostActivityCallbacks mHostActivity;

    // ItemList type to be displayed in ListView.
    private ItemType mListItemType;

    // Essence Items
    private List<MainContentFeed.Items> mListItems;
    
    // Last seen ListView position, restored on resume
    private int index;
    private int top;
    
    // Contents Ad View
    private LinearLayout mAdView;
    
    // Interfaces.

    public interface HostActivityCallbacks {
        public void onItemSelected(Bundle selectionArgs);
    }

    // LifeCycle Methods

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Failing at attach time means every later mHostActivity call can rely on the cast having
        // succeeded.
        if (activity instanceof HostActivityCallbacks) {
            mHostActivity = (HostActivityCallbacks) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implement " + HostActivityCallbacks.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.item_list_layout, container, false);

        // Now, Onto Item Adapter.
        mItemsListAdapter = new ItemsAdapter(getActivity().getApplicationContext(), R.layout.row_with_thumb_and_action);

        // Lets go capture our layout views
        mItemsListView = (ListView) rootView.findViewById(R.id.listView);
        mAdView = (LinearLayout) rootView.findViewById(R.id.adViewContainer);

        // Now, time to load our ads
        loadAds();

        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		
		// Recreate the adapter when restoring a saved state
		if(savedInstanceState != null){
			// After a restore, this fresh adapter replaces the one built in onCreateView. onStart
			// attaches it and refills it from mListItems.
			mItemsListAdapter = new ItemsAdapter(getActivity().getApplicationContext(), R.layout.row_with_thumb_and_action);
			mItemsListView.setAdapter(mItemsListAdapter); 
		}
	
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // The adapter and click listener are attached here and detached in onStop, so the list
        // only holds them while the fragment is started.
        addEventListeners();

        // Clearing first keeps a stop/start cycle from adding every row a second time.
        mItemsListAdapter.clear();
        mItemsListAdapter.addAll(mListItems);
    }

    @Override
    public void onResume(){
      super.onResume();

      // Restore the last seen position
      mItemsListView.setSelectionFromTop(index, top);
    }   
       
    @Override
    public void onPause(){
      super.onPause();

        // Capture the Item to be selected again on Resume
      index = mItemsListView.getFirstVisiblePosition();
      View v = mItemsListView.getChildAt(0);
      top = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onStop() {
        super.onStop();
        removeEventListeners();
    }

    // Event Handlers

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mItemsListView) {
            Bundle selectionArgs = new Bundle();
            // The click position indexes mListItems directly, since onStart fills the adapter from
            // that list in the same order.
            MainContentFeed.Items selectedItem = mListItems.get(position);

            selectionArgs.putInt(SelectionCriteria.ITEM_ID_KEY, selectedItem.getId());

            selectionArgs.putBoolean(".showAllEmpowerUEvents", false);
            
            // Only these three types set ITEM_TYPE_KEY. Any other type sends the bundle without
            // it.
            if(mListItemType == ItemType.ARTISTS){
            	selectionArgs.putInt(SelectionCriteria.ITEM_TYPE_KEY, ItemType.ARTISTS.ordinal());
            }else if(mListItemType == ItemType.SPEAKERS){
            	selectionArgs.putInt(SelectionCriteria.ITEM_TYPE_KEY, ItemType.SPEAKERS.ordinal());
            }else if(mListItemType == ItemType.EVENT){
            	selectionArgs.putInt(SelectionCriteria.ITEM_TYPE_KEY, ItemType.EVENT.ordinal());
            }

            EssenceOmnitureUtil.trackItemDetailScreen(selectedItem.getName(),  mListItemType.name(), true, selectedItem.isEvent_sponsored());

            mHostActivity.onItemSelected(selectionArgs);
        }
    }

    // Public Interface

    public void setListData(Bundle listData) {
    	
    	// ITEM_TYPE_KEY holds an ItemType ordinal, and a missing key reads as 0. Reordering the
    	// ItemType constants changes which type a stored number means.
    	mListItemType = ItemType.values()[listData.getInt(SelectionCriteria.ITEM_TYPE_KEY)];
    	ArrayList<Integer> listItemIds = listData.getIntegerArrayList(SelectionCriteria.ITEM_ID_LIST_KEY);

        /*
         * 1.) Check if a valid item id list has been passed.
         *     If not, we default to EMPOWER U EVENTS list
         */
        if (listItemIds == null) { // Get all Empower U Events.
            // A missing id list always means Empower U events, whatever type was passed.
            mListItemType = ItemType.EVENT;
            listItemIds = feedModelCache.getmMainContentFeed().getEmpowerUEvents();
        }

        // 2.) Initialize our list of entities to fill in the adapter.
        MainContentFeed mainFeed = feedModelCache.getmMainContentFeed();
        mListItems = new ArrayList<MainContentFeed.Items>();

        // 3.) Now, using the list of ITEM IDs (integers) get our items added to this entity list.
        if (mListItemType == ItemType.ARTISTS) {
        	for (Integer id : listItemIds)
                mListItems.add(mainFeed.getArtist(id));
        }else if(mListItemType == ItemType.SPEAKERS){
            for (Integer id : listItemIds){
                mListItems.add(mainFeed.getSpeaker(id));
            }
        }else if(mListItemType == ItemType.EVENT){
            for (Integer id : listItemIds){
            	mListItems.add(mainFeed.getEvent(id));
            }
        }
        
        // The title comes from the first item's subtype; an empty list keeps the default title.
        if (!mListItems.isEmpty()) {
            ACTIONBAR_TITLE = mListItems.get(0).getSubtype();
        }
    }
    
    // Private Interface

    private void addEventListeners() {
        mItemsListView.setAdapter(mItemsListAdapter);
        mItemsListView.setOnItemClickListener(this);
    }

    private void removeEventListeners() {
        mItemsListView.setAdapter(null);
        mItemsListView.setOnItemClickListener(null);
    }

    @Override
    public String actionBarTitle() {
        return ACTIONBAR_TITLE;
    }

    @Override
    public boolean onBackPressed()
    {

        // Pops only the top entry and returns true to mark the back press as handled.
        getFragmentManager().popBackStack();
        return true;
    }

	// Load ads
    private void loadAds(){
    	
        // Add our event ADs
        DFPAd adDFP = new DFPAd(getString((R.string.ad_unit_events)));       
        adDFP.setListener(new AdListener() {
        	
        	// On Ad failed, show a white background and a placeholder
        	@Override
        	public void onAdFailedToLoad(int errorCode){
        		super.onAdFailedToLoad(errorCode);
        		// On failure the ad container turns white and shows the placeholder image instead.
        		mAdView.setBackgroundResource(com.brightcove.player.R.color.white);
                loadAdPlaceHolder(R.drawable.essence_ad_placeholder, mAdView);
        	}
        	
        	@Override
        	public void onAdLoaded(){
        		super.onAdLoaded();
        	}
        });
        
        super.loadAd(adDFP, mAdView);
    }  
}
