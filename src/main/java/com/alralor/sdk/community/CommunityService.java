package com.alralor.sdk.community;

import com.alralor.sdk.commons.concurrent.Task;
import com.alralor.sdk.community.model.CommunityException;
import com.alralor.sdk.community.model.CommunityProfile;
import com.alralor.sdk.community.model.CommunityResource;
import com.alralor.sdk.community.task.FindOrCreateProfileTask;
import com.alralor.sdk.community.task.SetBookmarkTask;

/**
 * Entry point to the Community service for one app, section and signed-in user. Each call runs a
 * task in the background with a fresh CommunityRequest; callbacks arrive on the calling thread's
 * Looper.
 */
public class CommunityService {
    private String mBaseUrl;
    private String mAppId;
    private String mSectionName;
    private String mAuthToken;

    public CommunityService(String baseUrl, String appId, String sectionName, String authToken) throws CommunityException {
        mBaseUrl = baseUrl;
        mAppId = appId;
        mSectionName = sectionName;
        mAuthToken = authToken;
    }

    public void findOrCreateProfile(String username, String email, Task.Callback<CommunityProfile> callback) {
        FindOrCreateProfileTask task = new FindOrCreateProfileTask(newRequest(), username, email);

        if (callback != null) {
            task.registerOnCompleteCallback(callback);
        }
        task.start();
    }

    public void setResourceBookmarked(CommunityResource resource, boolean bookmarked, Task.Callback<Boolean> callback) {
        SetBookmarkTask task = new SetBookmarkTask(newRequest(), resource, bookmarked, mSectionName);

        if (callback != null) {
            task.registerOnCompleteCallback(callback);
        }
        task.start();
    }

    private CommunityRequest newRequest() {
        return new CommunityRequest(mBaseUrl, mAppId, mAuthToken);
    }
}
