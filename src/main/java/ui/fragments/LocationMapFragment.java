/*
 * Shows one location from the maps feed: its name, a zoomable map photo, and an icon and label
 * that both ask the host activity to open that location's schedule. The host calls setData before
 * the view is created, so onCreateView can fill the views from the chosen location. Click
 * listeners are set in onStart and cleared in onStop. Back navigation returns to the back stack
 * entry recorded as the locations screen.
 */
package ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import model.MapsFeed;
import model.dto.SelectionCriteria;

import util.EssenceOmnitureUtil;

public class LocationMapFragment extends BaseFragment implements View.OnClickListener {

  // Activity that hosts this fragment.
  private HostActivityCallbacks mHostActivity;

  // Android Views to be modified by controller.
  private TextView mLocationName;
  private ImageView mShowScheduleButton;
  private TextView mShowScheduleText;
  private ImageViewTouch mMapImageView;

  // Current Location context.
  private MapsFeed.Items mLocation;
  /**
   * Index into the maps feed's sorted item array. It is passed back to the host on a schedule
   * click, so the schedule screen looks up the same location.
   */
  private int mLocationPos;

  // Interfaces.
  public interface HostActivityCallbacks {
    public void onShowScheduleClicked(Bundle data);
  }

  // LifeCycle Methods

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (activity instanceof HostActivityCallbacks) {
      mHostActivity = (HostActivityCallbacks) activity;
    } else {
      // Failing here on attach is what lets onClick call the host later without a null or type
      // check.
      throw new ClassCastException(activity.toString() + " must implement "
          + HostActivityCallbacks.class.getSimpleName());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.location_map_fragment, container,
        false);

    // Capture our views and set our resources
    mLocationName = (TextView) rootView.findViewById(R.id.tvLocationTitle);
    mShowScheduleButton = (ImageView) rootView.findViewById(R.id.ivShowScheduleIcon);
    mShowScheduleText = (TextView) rootView.findViewById(R.id.tvShowSchedule);
    mMapImageView = (ImageViewTouch) rootView.findViewById(R.id.ivMapImage);

    // Update our screen
    updateView();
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
    // The icon and its text label act as one button and send the same request.
    if (view == mShowScheduleButton || view == mShowScheduleText) {
      Bundle selectionArgs = new Bundle();
      selectionArgs.putInt(SelectionCriteria.ITEM_POSITION_KEY, mLocationPos);

      mHostActivity.onShowScheduleClicked(selectionArgs);

      // Tracking runs after the host callback, using the location held since setData.
      EssenceOmnitureUtil.trackLocationDetailScreen(false, mLocation.getName());
      EssenceOmnitureUtil.trackLocationDetailButton(false, mLocation.getName());
    }
  }

  // Public Interface
  public void setData(Bundle locationData) {
    mLocationPos = locationData.getInt(SelectionCriteria.ITEM_POSITION_KEY); // Our initial content
    // The position must be a valid index into getSortedItems(); a value outside the array throws
    // here rather than later in updateView.
    mLocation = (feedModelCache.getmMapsFeed().getSortedItems())[mLocationPos];
  }

  // Private Interface

  private void updateView() {
    // With no location set, the layout's default contents stay and no image is requested.
    if (mLocation != null) {
      mLocationName.setText(mLocation.getName());
      // Picasso fetches the photo in the background and sets it on the zoomable view when it
      // arrives, so the map can appear after the rest of the screen.
      Picasso.with(getActivity()).load(mLocation.getPhoto()).into(mMapImageView);
      mShowScheduleButton.setImageResource(R.drawable.more_festival_schedules);
    }
  }

  private void addEventListeners() {
    mShowScheduleButton.setOnClickListener(this);
    mShowScheduleText.setOnClickListener(this);
  }

  private void removeEventListeners() {
    mShowScheduleButton.setOnClickListener(null);
    mShowScheduleText.setOnClickListener(null);
  }

  @Override
  public String actionBarTitle() {
    return "LOCATIONS";
  }

  @Override
  public boolean onBackPressed() {
    // Pops every entry above the one with this id, leaving the locations screen on top. Returning
    // true tells the caller the back press is handled.
    getFragmentManager().popBackStack(EssenceContainerFragment.mLocationFragmentId, 0);
    return true;
  }
}
