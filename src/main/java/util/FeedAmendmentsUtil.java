/*
 * Adds fixed entries to the navigation and master feed lists.
 * createListWithMoreNotificationsOption returns a copy of the options with two entries appended: a
 * notifications screen and a web view whose feed name matches the name createPostanoFeed gives the
 * feed it appends to the master list, which links the two.
 * removeInstagramAndTwitterOptionsFromList removes two options by position.
 */
package util;

import android.content.Context;
import android.content.res.Resources;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.model.MasterFeedList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.NavSettingsFeed;

public class FeedAmendmentsUtil {


    public static List<NavSettingsFeed.Items> createListWithMoreNotificationsOption(List<NavSettingsFeed.Items> mOptions, Context context){
        final FeedModelCache feedModelCache = FeedModelCache.getInstance();
        final Resources resources = context.getApplicationContext().getResources();
        //Add notifications screen to list of options
        final ArrayList<NavSettingsFeed.Items> newList = new ArrayList<>(mOptions);

        // Items is an inner class, so it needs an existing feed object, and the cache must already
        // hold a navigation settings feed.
        NavSettingsFeed.Items notificationsListItem = feedModelCache.getmNavSettingsFeed().new Items();
        notificationsListItem.setName(resources.getString(R.string.more_options_notifications));
        notificationsListItem.setScreenTemplate("NotificationsListView");
        newList.add(notificationsListItem);

        //Add listing for Postano
        NavSettingsFeed.Items postanoItem = feedModelCache.getmNavSettingsFeed().new Items();
        postanoItem.setName(context.getApplicationContext().getResources().getString(R.string.more_options_postano));
        postanoItem.setScreenTemplate("PostanoWebView");
        postanoItem.setSortOrder("5");
        // This must equal the name set in createPostanoFeed so the entry resolves to that feed.
        postanoItem.setFeed("postano-feed");
        newList.add(postanoItem);

        return  newList;
    }

    public static void removeInstagramAndTwitterOptionsFromList(List<NavSettingsFeed.Items> mOptions){
        // The range is end-exclusive, so the items at indexes 3 and 4 are removed in place; the
        // list needs at least five items and must support removal.
        mOptions.subList(3, 5).clear();
    }

    public static MasterFeedList.Items[] createPostanoFeed(MasterFeedList.Items[] masterFeedItems, Context context){
        final Resources resources = context.getApplicationContext().getResources();
        final MasterFeedList masterFeedList= new MasterFeedList();
        final MasterFeedList.Items postanoFeed = masterFeedList.new Items();
        postanoFeed.setId(4);
        postanoFeed.setName("postano-feed");
        postanoFeed.setUrl(resources.getString(R.string.postano_url));
        // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before adding;
        // the result is a new array one longer than the input.
        final ArrayList<MasterFeedList.Items> newList = new ArrayList<>(Arrays.asList(masterFeedItems));
        newList.add(postanoFeed);
        MasterFeedList.Items[] items = new MasterFeedList.Items[newList.size()];
        return newList.toArray(items);
    }

}
