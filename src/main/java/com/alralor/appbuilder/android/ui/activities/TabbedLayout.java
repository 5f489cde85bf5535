package com.alralor.appbuilder.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;

import com.alralor.appbuilder.android.R;

/**
 * Activity with a bottom tab bar. Each tab's fragment is shown in the content frame above the bar
 * and is tagged with its tab's tag. Subclasses add the tabs after calling {@link #onCreate(Bundle)}.
 */
public class TabbedLayout extends BaseActivity {

    protected FragmentTabHost mTabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabbed_layout);
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
    }
}
