/*
 * Shows a grid of photo cards and hands a tapped card's position to the host activity, which must
 * implement HostActivityCallbacks. A tap only proceeds on devices that report a camera. The
 * position then goes to the host in a Bundle, and the card's name, looked up by the same position
 * in the cached feed, is tracked. The grid's adapter and click listener are attached in onStart
 * and removed in onStop. An ad unit is requested when the view is created.
 */
package ui.fragments;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.model.DFPAd;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;

import model.dto.SelectionCriteria;

import ui.adapters.PhotoCardsAdapter;

import util.EssenceOmnitureUtil;

public class PhotoCardsFragment extends BaseFragment implements AdapterView.OnItemClickListener
{

    private GridView mGridview;
    private HostActivityCallbacks mHostActivity;
    private LinearLayout mAdView;

    public interface HostActivityCallbacks
    {
        void onPhotoCardSelected(Bundle selectionCriteria);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Fails at attach time so onItemClick can call the host without checking it.
        if (!(activity instanceof HostActivityCallbacks))
        {
            throw new ClassCastException(activity.toString() + " must implement " + HostActivityCallbacks.class.getSimpleName());
        }
        mHostActivity = (HostActivityCallbacks)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup)inflater.inflate(R.layout.photo_cards_fragment, container, false);
        mGridview = (GridView)root.findViewById(R.id.gridview);
        mAdView = (LinearLayout)root.findViewById(R.id.adViewContainer);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (parent == mGridview)
        {
            // Without a camera only a toast is shown and the host is not told.
            if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            {
                // no camera on this device
                Toast.makeText(getActivity(), "No camera on this device", Toast.LENGTH_LONG).show();
            } else
            {
                Bundle args = new Bundle();
                args.putInt(SelectionCriteria.ITEM_POSITION_KEY, position);
                mHostActivity.onPhotoCardSelected(args);

                // The grid position indexes the cached feed's item array directly to get the name
                // used for tracking.
                String photoCardName = feedModelCache.getmPhotoCardsFeed().getItems()[position].getName();
                EssenceOmnitureUtil.trackPhotoCardSelection(photoCardName);
                EssenceOmnitureUtil.trackPhotoCardDetailsScreen(photoCardName);
            }
        }
    }

    private void addEventListeners()
    {
        // A new adapter is built on each start and dropped on stop, so the grid is empty while
        // stopped.
        mGridview.setAdapter(new PhotoCardsAdapter(getActivity()));
        mGridview.setOnItemClickListener(this);
    }

    private void removeEventListeners()
    {
        mGridview.setAdapter(null);
        mGridview.setOnItemClickListener(null);
    }

    @Override
    public String actionBarTitle()
    {
        return "PHOTOCARDS";
    }

    private void loadAds()
    {
        DFPAd adUnit = new DFPAd(getString(R.string.ad_unit_photocards));
        adUnit.setListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                mAdView.setBackgroundResource(com.brightcove.player.R.color.white);
                loadAdPlaceHolder(R.drawable.essence_ad_placeholder, mAdView);
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }


        });
        loadAd(adUnit, mAdView);
    }
}
