/*
 * Reports whether and how to show the action bar, title and back button.
 */
package com.alralor.appbuilder.android.ui.interfaces;

public interface IActionBarFragment {
	boolean shouldDisplayActionbar();

	boolean shouldDisplayActionbarTitle();

	String actionBarTitle();

	int backButtonVisibility();
}
