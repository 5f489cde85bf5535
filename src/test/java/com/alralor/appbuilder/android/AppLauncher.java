package com.alralor.appbuilder.android;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ui.activities.SplashActivity;

/**
 * Starts the app under Robolectric, its host here, as a user would: the launcher activity, then
 * the activity that it hands over to (the preferences on a first launch). Each screen's visible text is printed and its window saved
 * as a PNG under target/screens. Run by the README's start command (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        show(screen);
        show(AppHost.follow());
    }

    private void show(Activity screen) throws Exception {
        File png = AppHost.savePng(screen, screen.getClass().getSimpleName());
        System.out.println("=== " + screen.getClass().getName() + " (" + png + ")");
        System.out.println(AppHost.visibleText(screen.getWindow().getDecorView()));
    }
}
