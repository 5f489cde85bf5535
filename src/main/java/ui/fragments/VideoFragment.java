/*
 * Lists the videos from the cached video feed, sorted by their sort order with hidden items left
 * out, above an ad slot. A Brightcove Catalog built in onCreate from a string resource is given to
 * the adapter before data is bound in onCreateView. The adapter is set on the ListView in onStart
 * and removed in onStop. Any failure while reading, sorting or adding feed items empties the
 * adapter and shows a short error toast.
 */
package ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brightcove.player.media.Catalog;
import com.google.android.gms.ads.AdListener;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.DFPAd;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;

import java.util.Arrays;
import java.util.Comparator;

import model.VideosFeed;

import ui.adapters.VideosAdapter;

public class VideoFragment extends BaseFragment {

	private ListView mVideoList;
	private VideosAdapter mAdapter;

	private Catalog catalog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built in onCreate so it exists before onCreateView passes it to the adapter.
		catalog = new Catalog(getResources().getString(R.string.brightcov_catalog_id));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.video_fragment, container, false);

		mVideoList = (ListView) root.findViewById(R.id.videoList);
		mAdapter = new VideosAdapter(getActivity(), R.layout.row_with_video);
		mAdapter.setCatalog(catalog);

		bindData();

		mAdView = (LinearLayout) root.findViewById(R.id.adViewContainer);
		loadAds();

		return root;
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

	/**
	 * Setting the adapter is this method's only effect, so the list shows nothing between onStop
	 * and the next onStart.
	 */
	private void addEventListners() {
		mVideoList.setAdapter(mAdapter);
	}

	private void removeEventListeners() {
		mVideoList.setAdapter(null);
		
	}

	private void bindData() {
		try {
			VideosFeed.Items[] allItems = feedModelCache.getmVideosFeed().getItems();

			// Sorts the returned array in place, ascending by getSortOrder's own compareTo. Any
			// pair where either side has a null sort order counts as equal.
			Arrays.sort(allItems, new Comparator<VideosFeed.Items>() {
				public int compare(VideosFeed.Items lhs, VideosFeed.Items rhs) {

					if (lhs.getSortOrder() != null && rhs.getSortOrder() != null) {
						return lhs.getSortOrder().compareTo(rhs.getSortOrder());
					}
					else
						return 0;
				}
			});
			for (VideosFeed.Items item : allItems) {
				if (!item.isHide()) {
					mAdapter.add(item);
				}
			}
		}

		catch (Exception e) {
			e.printStackTrace();
			mAdapter.clear();
			Toast.makeText(getActivity(), R.string.dialog_data_retrieval_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public String actionBarTitle() {
		return "VIDEO";
	}
	private LinearLayout mAdView;
	/**
	 * Requests the video ad into mAdView. On failure the slot is painted white and shows the
	 * placeholder drawable.
	 */
	private void loadAds() {
		DFPAd adUnit = new DFPAd(getString(R.string.ad_unit_video));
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
}
