package com.alralor.appbuilder.android.ui.activities;

import android.support.v4.app.FragmentActivity;

import util.EssenceOmnitureUtil;

/**
 * Base of the app's activities: analytics lifecycle collection runs while the activity is resumed.
 */
public class BaseActivity extends FragmentActivity {

    public BaseActivity() {
        super();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EssenceOmnitureUtil.startTracking(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EssenceOmnitureUtil.stopTracking();
    }
}
