package com.alralor.appbuilder.android.sharing;

/**
 * T depends on the call; the Twitter operations pass a Boolean.
 */
public interface ShareObserver<T> {

    /**
     * Executed when the share successfully completes, whether it be launching the apps intent or communicating with API's.
     *
     * @param shareResult Different for different calls.
     */
    public void onShareSuccess(T shareResult);


    /**
     * Receives the failure detail as an Error object.
     */
    public void onShareFiled(Error error);

    /**
     * User needs to login before sharing.
     */
    public void onLoginRequired();
}
