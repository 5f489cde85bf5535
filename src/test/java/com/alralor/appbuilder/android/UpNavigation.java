package com.alralor.appbuilder.android;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The system's part of Activity.navigateUpTo, which Robolectric leaves out (it answers false and
 * does nothing): the activity finishes and the parent that the up intent names is started again,
 * as the activity manager does for a parent in standard launch mode. The rest is ShadowActivity.
 */
@Implements(Activity.class)
public class UpNavigation extends ShadowActivity {

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        realActivity.startActivity(upIntent);
        realActivity.finish();
        return true;
    }
}
