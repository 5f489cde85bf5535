/*
 * Hosts one child slot, R.id.fragments_container, and swaps screens into it through the child
 * fragment manager when other parts of the app call its public methods. The screen-opening methods
 * share one recipe. Each builds a tag from "fragment-" plus a string resource, looks that tag up,
 * and reuses the instance found or creates a new one. Only when that instance is not already added
 * does it commit an animated replace, pushed on the back stack under the same tag. Methods taking
 * a Bundle then hand it to the screen through a setter, so a repeated call updates the visible
 * screen instead of stacking a duplicate. showOptionDetail is the dispatcher that turns a menu
 * selection string into one of the private show methods plus an analytics call. The Postano screen
 * and the home-image path build their tags differently.
 */
package ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.ui.fragments.ContainerFragment;
import com.alralor.appbuilder.android.util.AndroidUtils;

import model.AppScreensFeed;
import model.dto.SelectionCriteria;

import util.EssenceOmnitureUtil;

public class EssenceContainerFragment extends ContainerFragment {
    /**
     * Back stack entry id returned by commit() the last time showLocationsFragment added the
     * locations list; commit returns this id because addToBackStack was called on that
     * transaction. Being static, it is shared by every instance and keeps its old value whenever
     * the list was already added and no commit ran.
     */
    public static int mLocationFragmentId;

    /**
     * References from the most recent showEventGroup and showItemDetail calls; each call re-reads
     * them by tag before use, so they only hold the result of the last lookup.
     */
    private ItemListFragment mItemListFragment;
    private ItemDetailFragment mItemDetailFragment;

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not just the first, so the host activity is told the container is
        // ready each time it comes back to the foreground; null is passed as the first argument.
        mHostActivity.onContainerFragmentViewSetupComplete(null, this);
    }

    /**
     * Opens or refreshes the item detail screen: when the detail fragment is already attached, no
     * transaction is committed and only its data is replaced with selectionArgs.
     */
    public void showItemDetail(Bundle selectionArgs) {
        String fragmentItemDetailTag = "fragment-" + getString(R.string.fragment_item_detail_screen_tag);
        // findFragmentByTag returns null when no fragment with this tag is in the child manager,
        // including after it was popped off the back stack; that is when a fresh instance is
        // built.
        mItemDetailFragment = (ItemDetailFragment) getChildFragmentManager().findFragmentByTag(fragmentItemDetailTag);

        if (mItemDetailFragment == null) {
            mItemDetailFragment = new ItemDetailFragment();
        }

        // The isAdded check stops a second replace of a screen already on display; without it each
        // call would push another back stack entry and the user would need several back presses to
        // leave one screen.
        if (!mItemDetailFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, mItemDetailFragment, fragmentItemDetailTag)
                    .addToBackStack(fragmentItemDetailTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        // commit() only schedules the transaction, so on a first call setItem reaches the new
        // fragment before it is attached; on later calls it updates the one already shown.
        mItemDetailFragment.setItem(selectionArgs);
    }

    /**
     * Same recipe as showItemDetail, applied to the item list screen, whose data is delivered
     * through setListData after the transaction is scheduled.
     */
    public void showEventGroup(Bundle selectionArgs) {
        String fragmentItemListTag = "fragment-" + getString(R.string.fragment_item_list_screen_tag);
        mItemListFragment = (ItemListFragment) getChildFragmentManager().findFragmentByTag(fragmentItemListTag);

        if (mItemListFragment == null) {
            mItemListFragment = new ItemListFragment();
        }

        if (!mItemListFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, mItemListFragment, fragmentItemListTag)
                    .addToBackStack(fragmentItemListTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        mItemListFragment.setListData(selectionArgs);
    }

    /**
     * Maps the SELECTED_OPTION_KEY string to a screen by comparing it, ignoring case, with
     * localized menu strings; a missing key or a string matching no branch does nothing. For
     * example, a selection equal to the more_options_videos string opens the video screen and then
     * records the videos tracking call.
     */
    public void showOptionDetail(Bundle selectionArgs) {
        String selection = selectionArgs.getString(SelectionCriteria.SELECTED_OPTION_KEY);

        if(selection != null){
            // Branches are tested top to bottom and the first match wins, so two menu resources
            // with the same text would always resolve to the earlier branch.
            if (selection.equalsIgnoreCase(getResources().getString(R.string.more_options_preferences))) {
                showPrefereces();
                EssenceOmnitureUtil.trackPreferencesScreen();

            } else if (selection.equalsIgnoreCase(getResources().getString(R.string.more_options_instagram))) {
                // Instagram needs the network: when offline a long toast is shown in place of the
                // screen, but the tracking call below still runs in both cases.
                if (AndroidUtils.isNetworkAvailable(getActivity())) {
                    showInstagramFragment();

                } else {
                    // Notify user
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.offline_instagram_message),
                            Toast.LENGTH_LONG).show();
                }

                EssenceOmnitureUtil.trackInstagramScreen();

            } else if (selection.equalsIgnoreCase(getResources().getString(R.string.more_options_videos))) {
                showVideoFragment();
                EssenceOmnitureUtil.trackVideosScreen();

            } else if (selection.equalsIgnoreCase(getResources().getString(R.string.more_options_locations))) {
                showLocationsFragment();
                EssenceOmnitureUtil.trackLocationsScreen();

            } else if (selection.equalsIgnoreCase(getResources().getString(R.string.more_options_buy_tickets))) {
                showBuyTicketsFragment();
                EssenceOmnitureUtil.trackBuyTicketsScreen();

            } else if (selection.equalsIgnoreCase(getResources().getString(R.string.more_options_additional_info))) {
                showAdditionalInfoFragment();
                EssenceOmnitureUtil.trackAdditionalInfoScreen();

            } else if (selection.equalsIgnoreCase(getResources().getString(R.string.more_options_sponsors))) {
                showSponsorsFragment();
                EssenceOmnitureUtil.trackSponsorsScreen();

            } else if (selection.equalsIgnoreCase(getResources().getString(R.string.more_options_festival_schedule))) {
                // Writes position 4 into the caller's own Bundle before passing it on, so the
                // caller sees the changed bundle afterwards; unlike its neighbours, this branch
                // makes no tracking call.
                selectionArgs.putInt(SelectionCriteria.ITEM_POSITION_KEY, 4);

                showFestivalSchedule(selectionArgs);

            } else if (selection.equalsIgnoreCase(getResources().getString(R.string.more_options_twitter))) {
                showTwitterList(selectionArgs);
                EssenceOmnitureUtil.trackTwitterScreen();

            } else if (selection.equalsIgnoreCase(getResources().getString(R.string.more_options_photocards))) {
                showPhotoCardsFragment();
                EssenceOmnitureUtil.trackPhotoCardsScreen();

            } else if (selection.equalsIgnoreCase(getResources().getString(R.string.more_options_notifications))) {
                showNotificationsFragment();
                EssenceOmnitureUtil.trackNotificationsScreen();

            } else if (selection.equalsIgnoreCase(getResources().getString(R.string.more_options_postano))) {
                // Mirrors the Instagram branch: offline shows a toast instead of the screen, and
                // the tracking call after it runs either way.
                if (AndroidUtils.isNetworkAvailable(getActivity())) {
                    showPostanoFragment();
                } else {
                    // Notify user
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.offline_postano_message),
                            Toast.LENGTH_LONG).show();
                }

                EssenceOmnitureUtil.trackPostanoScreen();
            }
        }
    }

    /**
     * Screens opened without data: finding an existing instance only prevents a duplicate back
     * stack entry, nothing on that instance is updated.
     */
    private void showPrefereces() {
        String fragmentPreferencesTag = "fragment-" + getString(R.string.fragment_preferences_tag);
        PreferencesFragment preferencesFragment = (PreferencesFragment) getChildFragmentManager().findFragmentByTag(fragmentPreferencesTag);

        if (preferencesFragment == null) {
            preferencesFragment = new PreferencesFragment();
        }

        if (!preferencesFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, preferencesFragment, fragmentPreferencesTag)
                    .addToBackStack(fragmentPreferencesTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    private void showInstagramFragment() {
        String fragmentInstagramTag = "fragment-" + getString(R.string.fragment_instagram_tag);
        InstagramFragment instagramFragment = (InstagramFragment) getChildFragmentManager().findFragmentByTag(fragmentInstagramTag);

        if (instagramFragment == null) {
            instagramFragment = new InstagramFragment();
        }

        if (!instagramFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, instagramFragment, fragmentInstagramTag)
                    .addToBackStack(fragmentInstagramTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    private void showVideoFragment() {
        String fragmentVideoTag = "fragment-" + getString(R.string.fragment_video_tag);
        VideoFragment videoFragment = (VideoFragment) getChildFragmentManager().findFragmentByTag(fragmentVideoTag);

        if (videoFragment == null) {
            videoFragment = new VideoFragment();
        }

        if (!videoFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, videoFragment, fragmentVideoTag)
                    .addToBackStack(fragmentVideoTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    /**
     * Same recipe as the other data-less screens, except that the commit result is stored for
     * other code to read.
     */
    private void showLocationsFragment() {
        String fragmentLocationsTag = "fragment-" + getString(R.string.fragment_locations_tag);
        LocationsListFragment locationsListFragment = (LocationsListFragment) getChildFragmentManager().findFragmentByTag(fragmentLocationsTag);

        if (locationsListFragment == null) {
            locationsListFragment = new LocationsListFragment();
        }

        if (!locationsListFragment.isAdded()) {
            // Assigned only when a transaction is actually committed; when the list is already
            // added, mLocationFragmentId keeps the id from the earlier commit.
            mLocationFragmentId = getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, locationsListFragment, fragmentLocationsTag)
                    .addToBackStack(fragmentLocationsTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    private void showBuyTicketsFragment() {
        String fragmentBuyTicketsTag = "fragment-" + getString(R.string.fragment_buy_tickets_tag);
        BuyTicketsFragment buyTicketsFragment = (BuyTicketsFragment) getChildFragmentManager().findFragmentByTag(fragmentBuyTicketsTag);

        if (buyTicketsFragment == null) {
            buyTicketsFragment = new BuyTicketsFragment();
        }

        if (!buyTicketsFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, buyTicketsFragment, fragmentBuyTicketsTag)
                    .addToBackStack(fragmentBuyTicketsTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    private void showAdditionalInfoFragment() {
        String fragmentAdditionalInfoTag = "fragment-" + getString(R.string.fragment_additional_info_tag);
        AdditionalInfoFragment additionalInfoFragment = (AdditionalInfoFragment) getChildFragmentManager().findFragmentByTag(fragmentAdditionalInfoTag);

        if (additionalInfoFragment == null) {
            additionalInfoFragment = new AdditionalInfoFragment();
        }

        if (!additionalInfoFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, additionalInfoFragment, fragmentAdditionalInfoTag)
                    .addToBackStack(fragmentAdditionalInfoTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    private void showSponsorsFragment() {
        String fragmentSponsorsTag = "fragment-" + getString(R.string.fragment_sponsors_tag);
        SponsorsFragment sponsorsFragment = (SponsorsFragment) getChildFragmentManager().findFragmentByTag(fragmentSponsorsTag);

        if (sponsorsFragment == null) {
            sponsorsFragment = new SponsorsFragment();
        }

        if (!sponsorsFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, sponsorsFragment, fragmentSponsorsTag)
                    .addToBackStack(fragmentSponsorsTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    /**
     * Public entry for the map screen; location data reaches it only through setData, called after
     * the transaction is scheduled.
     */
    public void showLocationMap(Bundle selectionArgs) {
        String fragmentLocationMapTag = "fragment-" + getString(R.string.fragment_location_map_tag);
        LocationMapFragment locationMapFragment = (LocationMapFragment) getChildFragmentManager().findFragmentByTag(fragmentLocationMapTag);

        if (locationMapFragment == null) {
            locationMapFragment = new LocationMapFragment();
        }

        if (!locationMapFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, locationMapFragment, fragmentLocationMapTag)
                    .addToBackStack(fragmentLocationMapTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        locationMapFragment.setData(selectionArgs);
    }

    /**
     * Called directly or from showOptionDetail, where ITEM_POSITION_KEY has already been set to 4;
     * the bundle reaches the schedule through setBundleData, on a new instance before it is
     * attached.
     */
    public void showFestivalSchedule(Bundle args) {
        String fragmentFestivalScheduleTag = "fragment-" + getString(R.string.fragment_festival_schedule_tag);
        FestivalScheduleFragment festivalScheduleFragment = (FestivalScheduleFragment) getChildFragmentManager().findFragmentByTag(fragmentFestivalScheduleTag);

        if (festivalScheduleFragment == null) {
            festivalScheduleFragment = new FestivalScheduleFragment();
        }

        if (!festivalScheduleFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, festivalScheduleFragment, fragmentFestivalScheduleTag)
                    .addToBackStack(fragmentFestivalScheduleTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        festivalScheduleFragment.setBundleData(args);
    }

    public void showTwitterList(Bundle args) {
        String twitterListTag = "fragment-" + getString(R.string.fragment_twitter_tag);
        TwitterFragment twitterFragment = (TwitterFragment) getChildFragmentManager().findFragmentByTag(twitterListTag);

        if (twitterFragment == null) {
            twitterFragment = new TwitterFragment();
        }

        if (!twitterFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, twitterFragment, twitterListTag)
                    .addToBackStack(twitterListTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    private void showPhotoCardsFragment() {
        String photoCardsFragmentTag = "fragment-" + getString(R.string.fragment_photocards_tag);
        PhotoCardsFragment photoCardsFragment = (PhotoCardsFragment) getChildFragmentManager().findFragmentByTag(photoCardsFragmentTag);

        if (photoCardsFragment == null) {
            photoCardsFragment = new PhotoCardsFragment();
        }

        if (!photoCardsFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, photoCardsFragment, photoCardsFragmentTag)
                    .addToBackStack(photoCardsFragmentTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    /**
     * getResources().getString yields the same text as the getString shortcut used by the other
     * methods, so tags are built the same way here.
     */
    public void showLocationSchedule(Bundle selectionArgs) {
        String fragmentLocationScheduleTag = "fragment-" + getResources().getString(R.string.fragment_location_schedule_tag);
        LocationScheduleFragment locationScheduleFragment = (LocationScheduleFragment) getChildFragmentManager().findFragmentByTag(fragmentLocationScheduleTag);

        if (locationScheduleFragment == null) {
            locationScheduleFragment = new LocationScheduleFragment();
        }

        if (!locationScheduleFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, locationScheduleFragment, fragmentLocationScheduleTag)
                    .addToBackStack(fragmentLocationScheduleTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        locationScheduleFragment.setData(selectionArgs);
    }

    /**
     * Details and preview use separate tags, so opening the preview from the details screen pushes
     * a new back stack entry on top rather than replacing details in place; back then returns to
     * details.
     */
    public void showPhotoCardDetails(Bundle selectionArgs) {
        String fragmentPhotoCardDetailsTag = "fragment-" + getResources().getString(R.string.fragment_photocard_details_tag);
        PhotoCardDetailsFragment photoCardDetailsFragment = (PhotoCardDetailsFragment) getChildFragmentManager().findFragmentByTag(fragmentPhotoCardDetailsTag);

        if (photoCardDetailsFragment == null) {
            photoCardDetailsFragment = new PhotoCardDetailsFragment();
        }

        if (!photoCardDetailsFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, photoCardDetailsFragment, fragmentPhotoCardDetailsTag)
                    .addToBackStack(fragmentPhotoCardDetailsTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        photoCardDetailsFragment.setData(selectionArgs);
    }

    public void showPhotoCardPreview(Bundle selectionArgs) {
        String fragmentPhotoCardPreviewTag = "fragment-" + getResources().getString(R.string.fragment_photocard_preview_tag);
        PhotoCardPreviewFragment photoCardPreviewFragment = (PhotoCardPreviewFragment) getChildFragmentManager().findFragmentByTag(fragmentPhotoCardPreviewTag);

        if (photoCardPreviewFragment == null) {
            photoCardPreviewFragment = new PhotoCardPreviewFragment();
        }

        if (!photoCardPreviewFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, photoCardPreviewFragment, fragmentPhotoCardPreviewTag)
                    .addToBackStack(fragmentPhotoCardPreviewTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }

        photoCardPreviewFragment.setData(selectionArgs);
    }

    /**
     * Public, so it can be opened directly as well as from the notifications branch of
     * showOptionDetail.
     */
    public void showNotificationsFragment() {
        String notificationsFragmentTag = "fragment-" + getString(R.string.fragment_notifications_tag);
        NotificationsFragment notificationsFragment = (NotificationsFragment) getChildFragmentManager().findFragmentByTag(notificationsFragmentTag);

        if (notificationsFragment == null) {
            notificationsFragment = new NotificationsFragment();
        }

        if (!notificationsFragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, notificationsFragment, notificationsFragmentTag)
                    .addToBackStack(notificationsFragmentTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    private void showPostanoFragment() {
        // The tag is PostanoFragment's own constant with no "fragment-" prefix, so any other
        // lookup of this screen by tag has to use that same constant.
        String fragmentTag = PostanoFragment.FRAGMENT_TAG;
        PostanoFragment fragment = (PostanoFragment) getChildFragmentManager().findFragmentByTag(fragmentTag);

        if (fragment == null) {
            fragment = new PostanoFragment();
        }

        if (!fragment.isAdded()) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragments_container, fragment, fragmentTag)
                    .addToBackStack(fragmentTag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();
        }
    }

    /**
     * Chooses what the home screen's main image opens, reading the screen entry named by the
     * literal "Home Screen" from the cached app screens feed.
     */
    public void onHomeImageClicked(Bundle args) {
        AppScreensFeed.Items homeScreen = feedModelCache.getmAppScreensFeed().getScreen("Home Screen");

        // equals is case sensitive here, unlike the menu matching in showOptionDetail; only the
        // exact string "webView" takes this branch.
        if (homeScreen.getMain_image_action().equals("webView")) {
            // Open in web view
            String fragmentWebViewFragmentTag = "fragment-" + getString(R.string.fragment_web_view_tag);
            HomeImageActionFragment webViewFragment = (HomeImageActionFragment) getChildFragmentManager().findFragmentByTag(fragmentWebViewFragmentTag);

            if (webViewFragment == null) {
                webViewFragment = new HomeImageActionFragment();
            }

            if (!webViewFragment.isAdded()) {
                getChildFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .replace(R.id.fragments_container, webViewFragment, fragmentWebViewFragmentTag)
                        .addToBackStack(fragmentWebViewFragmentTag)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }

        } else {
            String onClickDestination = getHomeMainImageDestination();
            String destinationFragmentTag = "fragment-" + onClickDestination;
            // Whatever fragment is registered under this tag is reused regardless of its type,
            // while a newly built one is always a HomeImageActionFragment.
            Fragment destinationFragment = getChildFragmentManager().findFragmentByTag(destinationFragmentTag);

            if (destinationFragment == null) {
                destinationFragment = new HomeImageActionFragment();
            }

            if (!destinationFragment.isAdded()) {
                getChildFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                        .replace(R.id.fragments_container, destinationFragment, destinationFragmentTag)
                        .addToBackStack(destinationFragmentTag)
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .commit();
            }
        }
    }

    private String getHomeMainImageDestination() {
        return null;
    }

    /**
     * Forwards a removed favourite to the user schedule screen only when that screen is present in
     * the child manager; otherwise nothing happens and no screen is opened.
     */
    public void favoriteItemRemoved(Bundle selectionArgs) {
        String fragmentUserScheduleFragmentTag = "fragment-" + getString(R.string.fragment_user_schedule_screen_tag);

        UserScheduleFragment userScheduleFragment = (UserScheduleFragment) getChildFragmentManager().findFragmentByTag(fragmentUserScheduleFragmentTag);

        if (userScheduleFragment != null) {
            userScheduleFragment.favoriteItemRemoved(selectionArgs);
        }
    }
}
