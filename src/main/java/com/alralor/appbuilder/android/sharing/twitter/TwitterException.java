package com.alralor.appbuilder.android.sharing.twitter;

import com.alralor.appbuilder.android.sharing.SharingException;

/**
 * Raised when the Twitter client cannot be configured.
 */
public class TwitterException extends SharingException {

    public TwitterException(String message) {
        super(message);
    }
}
