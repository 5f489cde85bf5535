/*
 * Hosts the app's tabbed main screen: onCreate builds the tabs from the cached navigation feed,
 * tracks screen views, and sets up the app-ratings controller whose prompts start on resume and
 * stop on pause. Fragments and adapters report selections through callback interfaces, and each
 * callback is forwarded to whichever container fragment last reported its view setup, so that
 * container decides what to show. A small key-value store lets other components share data through
 * the activity.
 */
package ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.ui.activities.TabbedLayout;
import com.alralor.appbuilder.android.ui.fragments.ContainerFragment;
import com.alralor.sdk.commons.appratings.AppRatingsController;

import java.util.HashMap;
import java.util.List;

import model.NavSettingsFeed;
import model.dto.SelectionCriteria;

import org.apache.commons.lang3.StringEscapeUtils;

import ui.adapters.ItemScheduleAdapter;
import ui.adapters.UserScheduleListAdapter;
import ui.enums.ContainerFragmentsEnum;
import ui.fragments.ArtistsSpeakersFragment;
import ui.fragments.EssenceContainerFragment;
import ui.fragments.FestivalEventsFragment;
import ui.fragments.FestivalScheduleFragment;
import ui.fragments.HomeContainerFragment;
import ui.fragments.HomeFragment;
import ui.fragments.ItemDetailFragment;
import ui.fragments.ItemListFragment;
import ui.fragments.LocationMapFragment;
import ui.fragments.LocationScheduleFragment;
import ui.fragments.LocationsListFragment;
import ui.fragments.MoreOptionsContainerFragment;
import ui.fragments.MoreOptionsFragment;
import ui.fragments.PhotoCardDetailsFragment;
import ui.fragments.PhotoCardsFragment;
import ui.fragments.TwitterFragment;
import ui.fragments.UserScheduleFragment;

import util.EssenceOmnitureUtil;

/**
 * Base Activity
 */
public class EssenceBaseActivity extends TabbedLayout
        implements
        TabHost.OnTabChangeListener,
        ContainerFragment.HostActivityCallbacks,
        ItemScheduleAdapter.HostActivityCallbacks,
        UserScheduleListAdapter.HostActivityCallbacks,
        ArtistsSpeakersFragment.HostActivityCallbacks,
        FestivalEventsFragment.HostActivityCallbacks,
        FestivalScheduleFragment.HostActivityCallbacks,
        HomeFragment.HostActivityCallbacks,
        ItemDetailFragment.HostActivityCallbacks,
        ItemListFragment.HostActivityCallbacks,
        LocationMapFragment.HostActivityCallbacks,
        LocationScheduleFragment.HostActivityCallbacks,
        LocationsListFragment.HostActivityCallbacks,
        MoreOptionsFragment.HostActivityCallbacks,
        PhotoCardDetailsFragment.HostActivityCallbacks,
        PhotoCardsFragment.HostActivityCallbacks,
        TwitterFragment.HostActivityCallbacks,
        UserScheduleFragment.HostActivityCallbacks {

    private static final String TAG = EssenceBaseActivity.class.getSimpleName();
    public static final ContainerFragmentsEnum MORE_OPTIONS_TAB = ContainerFragmentsEnum.MORE_OPTIONS_TEMPLATE;
    /**
     * Assigned only in onContainerFragmentViewSetupComplete; every forwarding callback and
     * onBackPressed dereference it, so they assume a container has already reported setup.
     */
    private EssenceContainerFragment containerFragment;
    /**
     * Created lazily on the first putData call, so it is null until something is stored.
     */
    private HashMap<String, Object> mUserContext;
    /**
     * Indexed by the selected day position when festival schedule days are tracked.
     */
    private String[] homeScreenDates;
    /**
     * Created in onCreate and cleared in onDestroy; the rating helpers check for null so calls
     * outside that window do nothing.
     */
    private AppRatingsController mAppRatingsController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EssenceOmnitureUtil.trackHomeScreen(EssenceBaseActivity.this);
        // Loaded before the tabs are built so day-selection tracking can index it later.
        homeScreenDates = getResources().getStringArray(R.array.event_day_dates);
        setupTabsUI();
        getActionBar().hide();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Must exist before the run count is incremented, because incrementAppRatingsRunCount does
        // nothing while the controller is null.
        mAppRatingsController = new AppRatingsController(this);
        incrementAppRatingsRunCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scheduled rating prompts are stopped while the activity is not in the foreground and
        // restarted in onResume.
        scheduleRatingPrompts(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleRatingPrompts(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Later calls to the rating helpers become no-ops once the controller is dropped.
        mAppRatingsController = null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Builds one tab per sorted navigation item, up to four; a fifth item or more collapses the
     * rest into a single More tab and stops the loop. With six items this gives four item tabs
     * plus More; with four items there is no More tab.
     */
    private void setupTabsUI() {
        NavSettingsFeed navData = FeedModelCache.getInstance().getmNavSettingsFeed();
        // Ends the process when no navigation feed is cached, since every later step needs it.
        if (navData == null) {
            System.exit(0);
        }
        List<NavSettingsFeed.Items> tabs = navData.getSortedItems();
        for (int i = 0; i < tabs.size(); i++) {
            // Tabs beyond the fourth are grouped under a single "More" tab
            if (i > 3) {
                View tabView = createTabView(mTabHost.getContext(), MORE_OPTIONS_TAB.getTitle(),
                        MORE_OPTIONS_TAB.getIconResource());
                mTabHost.addTab(mTabHost.newTabSpec(MORE_OPTIONS_TAB.getTitle()).setIndicator(tabView),
                        MoreOptionsContainerFragment.class, null);
                break;
            }

            NavSettingsFeed.Items item = tabs.get(i);
            // The item's screen template picks the container type, which supplies the icon,
            // fragment class and tab tag.
            ContainerFragmentsEnum containerType = ContainerFragmentsEnum.getEnumByTitle(item.getScreenTemplate());

            // Names are HTML-unescaped before display, so "&amp;" shows as "&".
            View tabView = createTabView(mTabHost.getContext(), StringEscapeUtils.unescapeHtml4(item.getName()),
                    containerType.getIconResource());
            // The tag is the container type's title rather than the displayed name, and
            // onTabChanged and the touch listener compare tags against fixed strings.
            mTabHost.addTab(mTabHost.newTabSpec(containerType.getTitle())
                    .setIndicator(tabView), containerType.getContainerClass(), null);
        }
        mTabHost.getTabWidget().setDividerDrawable(null);
        // The change listener and touch listeners are attached only after all tabs exist;
        // setOnTabTouchListener covers just the tab views present when it runs.
        mTabHost.setOnTabChangedListener(this);

        setOnTabTouchListener();
    }

    private static View createTabView(final Context context, final String text, final int imageResource) {
        // Inflated without a parent, so the tab widget attaches it when the indicator is set.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_custom_tab, null);
        TextView tv = (TextView) view.findViewById(R.id.tabsText);
        tv.setText(text);
        ImageView img = (ImageView) view.findViewById(R.id.tabsImage);
        img.setImageResource(imageResource);
        return view;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        // The current container gets first chance at Back, for example to pop its own fragment
        // stack; the activity's default Back runs only when the container reports it did not
        // handle it.
        boolean backPressHandled = containerFragment.onBackPressed();
        if (!backPressHandled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onContainerFragmentViewSetupComplete(Bundle args, Fragment containerFragment) {
        // The cast requires every container reporting setup to be an EssenceContainerFragment,
        // otherwise a ClassCastException is thrown.
        this.containerFragment = (EssenceContainerFragment) containerFragment;
    }

    @Override
    public void onItemSelected(Bundle args) {
        // Item selections from lists, the user schedule, the festival schedule and location
        // schedules all end in the same showItemDetail call.
        containerFragment.showItemDetail(args);
    }

    @Override
    public void onEventGroupSelected(Bundle args) {
        containerFragment.showEventGroup(args);
        EssenceOmnitureUtil.trackEmpowerUList();
    }

    @Override
    public void onUserItemSelected(Bundle args) {
        containerFragment.showItemDetail(args);
    }

    @Override
    public void onOptionSelected(Bundle args) {
        containerFragment.showOptionDetail(args);
    }

    @Override
    public void onLocationSelected(Bundle args) {
        containerFragment.showLocationMap(args);
    }

    @Override
    public void onShowScheduleClicked(Bundle args) {
        containerFragment.showLocationSchedule(args);
    }

    @Override
    public void onShowMapClicked(Bundle args) {
        containerFragment.showLocationMap(args);
    }

    @Override
    public void onFestivalScheduleItemSelected(Bundle args) {
        containerFragment.showItemDetail(args);
    }

    @Override
    public void onLocationScheduleItemSelected(Bundle args) {
        containerFragment.showItemDetail(args);
    }

    @Override
    public void onFestivalScheduleDaySelected(Bundle args) {
        // The day position from the selection args indexes the dates array, so position 1 tracks
        // the second date; a position outside the array throws before the schedule is shown.
        EssenceOmnitureUtil.trackHomeDateTabs(homeScreenDates[args.getInt(
                SelectionCriteria.ITEM_POSITION_KEY)]);
        containerFragment.showFestivalSchedule(args);
    }

    @Override
    public void onPhotoCardSelected(Bundle selectionArgs) {
        containerFragment.showPhotoCardDetails(selectionArgs);
    }

    @Override
    public void onPictureTaken(Bundle selectionArgs) {
        containerFragment.showPhotoCardPreview(selectionArgs);
    }

    @Override
    public void onHomeMainImageClicked(Bundle args) {
        EssenceOmnitureUtil.trackHerosModule();
        containerFragment.onHomeImageClicked(args);
    }

    @Override
    public void addEventsClicked(Bundle selectionArgs) {
        // Adding events leads to the festival schedule, the same screen a day selection opens.
        containerFragment.showFestivalSchedule(selectionArgs);
    }

    @Override
    public void onFavoriteItemRemoved(Bundle selectionArgs) {
        containerFragment.favoriteItemRemoved(selectionArgs);
    }

    @Override
    public void showAllEmpowerUEvents(Bundle selectionArgs) {
        containerFragment.showEventGroup(selectionArgs);
    }


    @Override
    public void onTabChanged(String tabId) {
        // Only these five tags send a tracking call; switching to any other tab is not tracked.
        if(tabId.equals("HomePlainScreen")) {
            EssenceOmnitureUtil.trackHomeScreen(EssenceBaseActivity.this);
        }
        else if(tabId.equals("MyScheduleTableView")) {
            EssenceOmnitureUtil.trackUserScheduleScreen(EssenceBaseActivity.this);
        }
        else if(tabId.equals("ArtistsAndSpeakersView")) {
            EssenceOmnitureUtil.trackArtistSpeakerScreen(EssenceBaseActivity.this);
        }
        else if(tabId.equals("FestivalEventsTableView")) {
            EssenceOmnitureUtil.trackFestivalEventsScreen(EssenceBaseActivity.this);
        }
        else if(tabId.equals("More")) {
            EssenceOmnitureUtil.trackMoreScreen(EssenceBaseActivity.this);
        }

    }

    /**
     * Re-tapping the current tab resets Home or More to its first screen instead of leaving the
     * user deep in that tab.
     */
    private void setOnTabTouchListener() {
        int numberOfTabs = mTabHost.getTabWidget().getChildCount();
        for (int t = 0; t < numberOfTabs; t++) {
            // The listener is attached to each indicator view in the tab widget.
            mTabHost.getTabWidget().getChildAt(t).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final String newSelectedTabTag = mTabHost.getCurrentTabTag();

                    // ignore touches that didnt occur on the currently selected tab
                    if (event.getAction() == MotionEvent.ACTION_DOWN && v.equals(mTabHost.getCurrentTabView()) && containerFragment.getTag().equals(newSelectedTabTag)) {
                        // if touch gesture was over currently opened tab, reset the tabs view of the container
                        if (newSelectedTabTag.equals("HomePlainScreen")) {
                            ((HomeContainerFragment) containerFragment)
                                    .showHomeScreenFragment(null);
                        } else if (newSelectedTabTag.equals("More")) {
                            ((MoreOptionsContainerFragment) containerFragment)
                                    .showMoreOptionsScreenFragment(null);
                        }
                        // Consumed for every re-tap, including tabs other than Home and More,
                        // which then see no reset and no default tab handling.
                        return true;
                    }
                    // Other touches fall through so the tab host switches tabs normally.
                    return false;
                }
            });
        }
    }

    /**
     * Save an individual data point for access by other components.
     * @param key A key to access the data
     * @param value The data element
     */
    public void putData(String key, Object value) {
        // A repeated key overwrites the earlier value.
        if (mUserContext == null) {
            mUserContext = new HashMap<String, Object>();
        }
        mUserContext.put(key, value);
    }

    /**
     * Retrieve the data element.
     * @param key The key used to store the element
     * @return The data element, or null if not found.
     */
    public Object getData(String key) {
        // Returns null both when nothing was ever stored and when the key is absent, and also when
        // null was stored, so callers cannot tell these apart.
        return mUserContext == null?null:mUserContext.get(key);
    }

    /**
     * Increment the run count necessary for the app ratings prompt
     *
     * Called from {@link #onCreate(Bundle)}; subclasses may add their own
     * implementation to increment their required run counts as well.
     */
    protected void incrementAppRatingsRunCount() {
        // Called only once per onCreate, so the run count reflects activity creations, not
        // resumes.
        if (mAppRatingsController != null) {
            mAppRatingsController.incrementRunCount();
        }
    }

    /**
     * Adjust the scheduling of the rating prompt
     * @param start true to start the scheduled prompts, false to stop them
     */
    protected void scheduleRatingPrompts(boolean start) {
        // True starts and false stops the controller's scheduled prompts; with no controller the
        // call does nothing.
        if (mAppRatingsController != null) {
            if (start) {
                mAppRatingsController.startScheduledPrompts();
            } else {
                mAppRatingsController.stopScheduledPrompts();
            }
        }
    }
}
