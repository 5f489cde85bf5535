/*
 * Checked exception that FacebookController throws when it is given no app id; its four
 * constructors mirror those of Exception.
 */
package com.alralor.appbuilder.android.sharing.facebook;

public class FacebookException extends Exception {


    public FacebookException() {
        super();
    }

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }

    public FacebookException(Throwable cause) {
        super(cause);
    }
}
