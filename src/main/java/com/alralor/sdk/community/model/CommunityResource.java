/*
 * Exposes an identifier, display name and URL for a community item.
 */
package com.alralor.sdk.community.model;

public interface CommunityResource {
    String communityId();

    String communityName();

    String communityUrl();
}
