package com.alralor.appbuilder.android.sharing;

/**
 * Raised when a sharing service cannot be set up or used.
 */
public class SharingException extends Exception {

    public SharingException(String message) {
        super(message);
    }
}
