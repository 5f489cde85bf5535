/*
 * Builds the home screen: a logo, a main image and four schedule tab images, filled from the "Home
 * Screen" entry of the cached screens feed, with an ad slot below them. onAttach requires the host
 * activity to implement HostActivityCallbacks, and taps are forwarded to it: the main image
 * reports an empty bundle, and the four tabs report a schedule day as position 0 to 3. Views are
 * looked up in onCreateView, and click listeners are attached in onResume and removed in onPause.
 * The inner gesture listener counts right swipes on the logo, and every fifth one opens a dialog.
 */
package ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.ads.AdListener;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.DFPAd;
import com.alralor.appbuilder.android.services.VolleyHelper;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;
import com.alralor.appbuilder.android.util.AndroidUtils;

import model.AppScreensFeed;
import model.dto.SelectionCriteria;

import util.PrivacyPolicyUtil;

public class HomeFragment extends BaseFragment implements
		View.OnClickListener {
	private HostActivityCallbacks mHostActivity;
	private NetworkImageView mCenterArtistImage;
	private NetworkImageView mTab1;
	private NetworkImageView mTab2;
	private NetworkImageView mTab3;
	private NetworkImageView mTab4;
	private ImageView mInfoButton;
	private ImageView mEssenceLogo;
	private LinearLayout mAdView;
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	/**
	 * Right swipes on the logo since the last dialog; holds 0 to 4 and is reset to 0 when the
	 * dialog opens.
	 */
	private int flingCount;

	public interface HostActivityCallbacks {
		void onHomeMainImageClicked(Bundle itemSelectionCriteria);

		void onFestivalScheduleDaySelected(Bundle daySelectionCriteria);
	}

	/**
	 * Throws ClassCastException when the host lacks the callbacks, so the click handlers can call
	 * mHostActivity without checking it.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof HostActivityCallbacks) {
			mHostActivity = (HostActivityCallbacks) activity;
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implement "
					+ HostActivityCallbacks.class.getSimpleName());
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.home_fragment, container,
				false);
		mEssenceLogo = (ImageView) rootView.findViewById(R.id.ivEssenceLogo);
		mCenterArtistImage = (NetworkImageView) rootView
				.findViewById(R.id.ivCenterArtistImage);
		mTab1 = (NetworkImageView) rootView.findViewById(R.id.ivScheduleTab1);
		mTab2 = (NetworkImageView) rootView.findViewById(R.id.ivScheduleTab2);
		mTab3 = (NetworkImageView) rootView.findViewById(R.id.ivScheduleTab3);
		mTab4 = (NetworkImageView) rootView.findViewById(R.id.ivScheduleTab4);
		mInfoButton = (ImageView) rootView.findViewById(R.id.ivInfoButton);
		mAdView = (LinearLayout) rootView.findViewById(R.id.adViewContainer);
		gestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());
		// Every logo touch goes to the detector, and its return value decides whether the logo
		// keeps receiving the rest of the gesture.
		gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
		mEssenceLogo.setOnTouchListener(gestureListener);

		// Runs after every field above is assigned, because updateView and loadAds use these
		// views.
		updateView();
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {

		super.onResume();

		// Listeners exist only between onResume and onPause, so taps on a paused screen do
		// nothing; removeEventListeners undoes these same six.
		addEventListeners();
	}

	@Override
	public void onPause() {
		super.onPause();
		removeEventListeners();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void addEventListeners() {
		mInfoButton.setOnClickListener(this);
		mCenterArtistImage.setOnClickListener(this);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		mTab3.setOnClickListener(this);
		mTab4.setOnClickListener(this);

	}

	private void removeEventListeners() {
		mInfoButton.setOnClickListener(null);
		mCenterArtistImage.setOnClickListener(null);
		mTab1.setOnClickListener(null);
		mTab2.setOnClickListener(null);
		mTab3.setOnClickListener(null);
		mTab4.setOnClickListener(null);

	}

	private void updateView() {
        // The screen is looked up by exact name; when it is missing, the images keep their layout
        // defaults and the ad still loads.
        AppScreensFeed.Items screen = feedModelCache.getmAppScreensFeed().getScreen("Home Screen");
        if (screen != null) {
            mEssenceLogo.setBackgroundResource(R.drawable.home_logo);
            mCenterArtistImage.setImageUrl(screen.getMain_image(),VolleyHelper.getInstance().getmImageLoader());
            mTab1.setImageUrl(screen.getItem1_image(),VolleyHelper.getInstance().getmImageLoader());
            mTab2.setImageUrl(screen.getItem2_image(),VolleyHelper.getInstance().getmImageLoader());
            mTab3.setImageUrl(screen.getItem3_image(),VolleyHelper.getInstance().getmImageLoader());
            mTab4.setImageUrl(screen.getItem4_image(),VolleyHelper.getInstance().getmImageLoader());
        }
        loadAds();
	}

	@Override
	public boolean shouldDisplayActionbar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// A new bundle is made for each click; the info button ignores it and the main image sends
		// it empty.
		Bundle extras = new Bundle();
		switch (v.getId()) {
		case R.id.ivInfoButton:
			PrivacyPolicyUtil.startPrivacyPolicyActivity(this);
			break;
		case R.id.ivCenterArtistImage:
			mHostActivity.onHomeMainImageClicked(extras);
			break;
		// Tabs map to zero-based positions: tab 1 sends 0 and tab 4 sends 3.
		case R.id.ivScheduleTab1:
			extras.putInt(SelectionCriteria.ITEM_POSITION_KEY, 0);
			mHostActivity.onFestivalScheduleDaySelected(extras);
			break;
		case R.id.ivScheduleTab2:
			extras.putInt(SelectionCriteria.ITEM_POSITION_KEY, 1);
			mHostActivity.onFestivalScheduleDaySelected(extras);
			break;
		case R.id.ivScheduleTab3:
			extras.putInt(SelectionCriteria.ITEM_POSITION_KEY, 2);
			mHostActivity.onFestivalScheduleDaySelected(extras);
			break;
		case R.id.ivScheduleTab4:
			extras.putInt(SelectionCriteria.ITEM_POSITION_KEY, 3);
			mHostActivity.onFestivalScheduleDaySelected(extras);
			break;
		default:
			break;
		}
	}

    /**
     * INVISIBLE rather than GONE, so the hidden back button still takes up its layout space.
     */
    @Override
    public int backButtonVisibility() {
        return View.INVISIBLE;
    }

	public void loadAds() {
		DFPAd dfpAd = new DFPAd(getActivity().getString(R.string.ad_unit_home));
		// A failed load sets a white background and the placeholder drawable in the container, so
		// the slot is not left blank; a successful load only calls the default handler.
		dfpAd.setListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				mAdView.setBackgroundResource(com.brightcove.player.R.color.white);
				loadAdPlaceHolder(R.drawable.essence_ad_placeholder, mAdView);
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});
		loadAd(dfpAd, mAdView);
	}

    /**
     * Shows the developer dialog after five right swipes on the logo.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // A fling counts only when vertical drift is at most 250 px, the rightward move is
                // over 120 px and the horizontal speed is over 200 px/s; for example, 300 px right
                // with 80 px drift at 500 px/s counts.
                if (Math.abs(e1.getY() - e2.getY()) > 250.0F)
                    return false;

                // left to right swipe
                if(e2.getX() - e1.getX() > 120.0F && Math.abs(velocityX) > 200.0F) {
                    // Swipes 1 to 4 only raise the count; the swipe that finds 4 resets it to 0
                    // and opens the dialog, so the next cycle needs five more.
                    if (flingCount == 4) {
                        flingCount = 0;
                        AndroidUtils.showOneButtonDialog(getActivity(), getResources().getString(R.string.developer_string), "OK", null);
                    } else {
                        flingCount++;
                    }
                }
            } catch (Exception e) {
            }
            // Returns false in every case, and any exception from the checks or the dialog is
            // caught and dropped.
            return false;
        }

        /**
         * GestureDetector reports a fling only if onDown returned true; with false the logo would
         * not receive the rest of the touch.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

    }

}
