package com.alralor.appbuilder.android.ui.interfaces;

/**
 * Event that a fragment can subscribe to be notified when the backPressed event is fired. This is
 * generally used from the FragmentActivity to notify its fragments.
 * 
 */
public interface OnBackPressedListener {
	/**
	 * Called when the Back Button is pressed.
	 * 
	 * @return boolean
	 */
	boolean onBackPressed();
}
