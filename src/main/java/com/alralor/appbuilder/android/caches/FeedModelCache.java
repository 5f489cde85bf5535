/*
 * Process-wide holder for the most recently loaded feed models, one slot per feed type, shared by
 * the code that loads feeds and the code that reads them. Each slot is a plain field with a getter
 * and setter. Setting a slot replaces the previous model, and a getter returns null until its
 * setter has been called. Nothing expires or is persisted, so the contents last only as long as
 * the process.
 */
package com.alralor.appbuilder.android.caches;

import com.alralor.appbuilder.android.model.MasterFeedList;

import model.AppScreensFeed;
import model.AppSettingsFeed;
import model.FiltersFeed;
import model.HtmlFeed;
import model.InstagramFeed;
import model.MainContentFeed;
import model.MapsFeed;
import model.NavSettingsFeed;
import model.PhotoCardsFeed;
import model.PostanoFeed;
import model.TwitterFeed;
import model.VideosFeed;

public class FeedModelCache {
    /**
     * Created lazily on the first getInstance call and then reused, so every caller sees the same
     * slots.
     */
    private static FeedModelCache fmc;

    public static FeedModelCache getInstance() {
        if (fmc == null) {
            fmc = new FeedModelCache();
        }
        return fmc;
    }

    /**
     * Each field holds one feed model and none depends on another, so they can be set in any
     * order.
     */
    private MainContentFeed mMainContentFeed;
    private NavSettingsFeed mNavSettingsFeed;
    private MasterFeedList mMasterFeedList;
    private VideosFeed mVideosFeed;
    private MapsFeed mMapsFeed;
    private AppScreensFeed mAppScreensFeed;
    private FiltersFeed mFiltersFeed;
    private PhotoCardsFeed mPhotoCardsFeed;
    private AppSettingsFeed mAppSettingsFeed;
    private TwitterFeed mTwitterFeed;
    private InstagramFeed mInstagramFeed;
    private HtmlFeed mHtmlFeed;
    private PostanoFeed mPostanoFeed;

    public MainContentFeed getmMainContentFeed() {
        return mMainContentFeed;
    }

    public void setmMainContentFeed(MainContentFeed mMainContentFeed) {
        this.mMainContentFeed = mMainContentFeed;
    }

    public NavSettingsFeed getmNavSettingsFeed() {
        return mNavSettingsFeed;
    }

    public void setmNavSettingsFeed(NavSettingsFeed mNavSettingsFeed) {
        this.mNavSettingsFeed = mNavSettingsFeed;
    }

    public MasterFeedList getmMasterFeedList() {
        return mMasterFeedList;
    }

    public void setmMasterFeedList(MasterFeedList mMasterFeedList) {
        this.mMasterFeedList = mMasterFeedList;
    }

    /**
     * Passing null clears the slot, after which the getter returns null again.
     */
    public void setmVideosFeed(VideosFeed pVideosFeed) {
        mVideosFeed = pVideosFeed;
    }

    public VideosFeed getmVideosFeed() {
        return mVideosFeed;
    }

    public void setmMapsFeed(MapsFeed pMapsFeed) {
        mMapsFeed = pMapsFeed;
    }

    public MapsFeed getmMapsFeed() {
        return mMapsFeed;
    }

    public void setmAppScreensFeed(AppScreensFeed pAppScreensFeed) {
        mAppScreensFeed = pAppScreensFeed;
    }

    public AppScreensFeed getmAppScreensFeed() {
        return mAppScreensFeed;
    }

    public void setmFiltersFeed(FiltersFeed pFiltersFeed) {
        mFiltersFeed = pFiltersFeed;
    }

    public FiltersFeed getmFiltersFeed() {
        return mFiltersFeed;
    }

    public void setmPhotoCardsFeed(PhotoCardsFeed pPhotoCardsFeed) {
        mPhotoCardsFeed = pPhotoCardsFeed;
    }

    public PhotoCardsFeed getmPhotoCardsFeed() {
        return mPhotoCardsFeed;
    }

    public void setmAppSettingsFeed(AppSettingsFeed pAppSettingsFeed) {
        mAppSettingsFeed = pAppSettingsFeed;
    }

    public AppSettingsFeed getmAppSettingsFeed() {
        return mAppSettingsFeed;
    }

    public void setmTwitterFeed(TwitterFeed pFeed) {
        mTwitterFeed = pFeed;
    }

    public TwitterFeed getmTwitterFeed() {
        return mTwitterFeed;
    }

    public void setmInstagramFeed(InstagramFeed pFeed) {
        mInstagramFeed = pFeed;
    }

    public InstagramFeed getmInstagramFeed() {
        return mInstagramFeed;
    }

    public void setmHtmlFeed(HtmlFeed feed) {
        this.mHtmlFeed = feed;
    }

    public HtmlFeed getmHtmlFeed() {
        return mHtmlFeed;
    }

    /**
     * Unlike the other accessors, the Postano pair has no m prefix in its names; callers must use
     * these exact names.
     */
    public PostanoFeed getPostanoFeed() {
        return mPostanoFeed;
    }

    public void setPostanoFeed(PostanoFeed postanoFeed) {
        mPostanoFeed = postanoFeed;
    }

}
