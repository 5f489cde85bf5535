/*
 * Exposes a push topic as a community resource: the constructor fixes the topic id and name,
 * returned as the community id and name, while the URL stays null until setCommunityUrl is called.
 */
package model;

import com.alralor.sdk.community.model.CommunityResource;

/**
 * Implementation of {@link CommunityResource} to define push topics
 */
public class PushTopics implements CommunityResource {

    private String mTopicId;
    private String mName;
    private String communityUrl;

    public PushTopics(String topicId, String name) {
        mTopicId = topicId;
        mName = name;
    }

    public void setCommunityUrl(String communityUrl) {
        this.communityUrl = communityUrl;
    }

    @Override
    public String communityId() {
        // The topic id passed to the constructor doubles as the community id.
        return mTopicId;
    }

    @Override
    public String communityUrl() {
        return communityUrl;
    }

    @Override
    public String communityName() {
        return mName;
    }
}
