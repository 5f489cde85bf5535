/*
 * Lists artists or speakers from the cached main content feed, switched by a two-button radio
 * group, with an ad banner above the list. onCreateView builds and fills the adapter, with artists
 * shown while mItemType is still null. onStart hooks up the tab, list and click listeners and
 * reloads the list for the checked tab, and onStop unhooks them. A tap packs the item id and type
 * ordinal into a Bundle for the host activity, which must implement HostActivityCallbacks.
 */
package ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.google.android.gms.ads.AdListener;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.DFPAd;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;

import model.dto.SelectionCriteria;

import ui.adapters.ItemsAdapter;
import ui.enums.ItemType;

import util.EssenceOmnitureUtil;

public class ArtistsSpeakersFragment extends BaseFragment implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {
    private static final String TAG = ArtistsSpeakersFragment.class.getSimpleName();

    private ListView mListView;
    private ItemsAdapter mAdapter;

    private RadioGroup mTabs;

    /**
     * Set in onAttach and used only when an item is tapped.
     */
    private HostActivityCallbacks mHostActivity;
    private LinearLayout mAdView;

    /**
     * Null until a tab is read. updateData and getItemType both treat null as ARTISTS.
     */
    private ItemType mItemType;



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejects a host without the callback at attach time rather than on the first tap.
        if (!(activity instanceof HostActivityCallbacks)) {
            throw new ClassCastException(activity.toString()
                    + " must implement " + HostActivityCallbacks.class.getSimpleName());
        }
        mHostActivity = (HostActivityCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.artists_speakers_fragment, container, false);

        mTabs = (RadioGroup) root.findViewById(R.id.rgArtistSpeakerTabs);
        mAdView = (LinearLayout)root.findViewById(R.id.adViewContainer);
        loadAds();
        // The adapter is filled here but only attached to the list in onStart.
        mAdapter = new ItemsAdapter(getActivity().getApplicationContext(), R.layout.row_with_thumb_and_action);
        updateData();
        mListView = (ListView) root.findViewById(R.id.listView);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        addEventListeners();
        // Re-reads the type from the checked tab, which a recreation restores after onCreateView
        // loaded the list, and reloads the list to match. An unknown id only logs and leaves
        // mItemType unchanged.
        switch (mTabs.getCheckedRadioButtonId()) {
            case R.id.rbArtistTab:
                mItemType = ItemType.ARTISTS;
                break;
            case R.id.rbSpeakerTab:
                mItemType = ItemType.SPEAKERS;
                break;
            default:
                Log.w(TAG, "unknown checkedId - " + mTabs.getCheckedRadioButtonId());
        }
        updateData();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Also detaches the adapter, so the list holds it only while the fragment is started.
        removeEventListeners();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rbArtistTab:
                mItemType = ItemType.ARTISTS;
                break;
            case R.id.rbSpeakerTab:
                mItemType = ItemType.SPEAKERS;
                break;
            default:
                Log.w(TAG, "unknown checkedId - " + checkedId);
                // An unknown id returns early, so nothing is tracked or reloaded.
                return;
        }
        EssenceOmnitureUtil.trackArtistSpeakerRadioGroup(mItemType.name());
        updateData();
        // The list content has just been replaced, so the view scrolls back to the first row.
        mListView.smoothScrollToPosition(0);
    }

    private void updateData() {
        // The list is rebuilt in full each time: it is cleared, refilled from the feed for the
        // current type, and then the change is announced.
        if (!mAdapter.isEmpty()) {
            mAdapter.clear();
        }
        if (mItemType == null || mItemType == ItemType.ARTISTS) {
            mAdapter.addAll(feedModelCache.getmMainContentFeed().getAllArtists());
        } else {
            mAdapter.addAll(feedModelCache.getmMainContentFeed().getAllSpeakers());
        }
        mAdapter.notifyDataSetChanged();
    }

    private void addEventListeners() {
        mTabs.setOnCheckedChangeListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void removeEventListeners() {
        mTabs.setOnCheckedChangeListener(null);
        mListView.setAdapter(null);
        mListView.setOnItemClickListener(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == mListView) {
            Bundle bundle = new Bundle();
            bundle.putInt(SelectionCriteria.ITEM_ID_KEY, toInt(id));
            bundle.putInt(SelectionCriteria.ITEM_TYPE_KEY, getItemType());
            // While mItemType is still null, tracking is skipped, but the bundle still reports the
            // ARTISTS ordinal.
            if (mItemType != null) {
                EssenceOmnitureUtil.trackItemDetailScreen(mAdapter.getItem(position).getName(), mItemType.name(), false, mAdapter.getItem(position).isEvent_sponsored());
            }
            mHostActivity.onItemSelected(bundle);
        }
    }

    @Override
    public String actionBarTitle() {
        return "ARTISTS & SPEAKERS";
    }

    private void loadAds(){
        DFPAd adUnit = new DFPAd(getString(R.string.ad_unit_artists_speakers));
        adUnit.setListener(new AdListener(){

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // On failure, the ad slot gets a white background and a placeholder drawable.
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

    /**
     * Returns an enum ordinal (ARTISTS 0, SPEAKERS 1), so reordering the ItemType constants
     * changes the value the receiver reads.
     */
    private int getItemType() {
        return (mItemType == null || mItemType == ItemType.ARTISTS) ?
                ItemType.ARTISTS.ordinal() : ItemType.SPEAKERS.ordinal();
    }

    /**
     * Converts through the decimal string: 42L becomes "42" and then 42. A value outside the int
     * range throws NumberFormatException.
     */
    private Integer toInt(long id) {
        return Integer.valueOf("" + id);
    }

    public interface HostActivityCallbacks {
        void onItemSelected(Bundle bundle);
    }

    @Override
    public int backButtonVisibility() {
        return View.INVISIBLE;
    };
}
