/*
 * Checked exception for community failures, created with or without a detail message.
 */
package com.alralor.sdk.community.model;

public class CommunityException extends Exception {
    public CommunityException() {
        super();
    }

    public CommunityException(String detailMessage) {
        super(detailMessage);
    }
}
