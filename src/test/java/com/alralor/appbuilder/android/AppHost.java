package com.alralor.appbuilder.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alralor.appbuilder.android.util.SharedPrefUtil;

import org.apache.commons.io.IOUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import model.NavSettingsFeed;
import ui.activities.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers that run the app as the system would: start an activity, let the main looper run
 * while the app's background threads talk to the stand-in server, and follow the activity it
 * starts next.
 */
public final class AppHost {
    private AppHost() {
    }

    /** Runs the main looper until the condition holds, while background threads (Volley, tasks) finish. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run, fragment transactions and their 300 ms fades included. */
    public static void idle() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return true;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Taps the main screen's tab at that index. */
    public static void tab(Activity main, int index) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(index).performClick();
        idle();
    }

    /** Taps the More tab (the fifth), then its option of that name. */
    public static void more(Activity main, String option) {
        tab(main, 4);
        ListView options = (ListView) view((FragmentActivity) main, R.id.moreOptionsList);
        for (int i = 0; i < options.getCount(); i++) {
            if (((NavSettingsFeed.Items) options.getItemAtPosition(i)).getName().equals(option)) {
                options.performItemClick(options.getChildAt(i - options.getFirstVisiblePosition()), i, options.getItemIdAtPosition(i));
            }
        }
        idle();
    }

    /** The screen that the current tab shows: the top of its container's stack. */
    public static Fragment screen(FragmentActivity main) {
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        Fragment container = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
        return container.getChildFragmentManager().findFragmentById(R.id.fragments_container);
    }

    public static View view(FragmentActivity main, int id) {
        return screen(main).getView().findViewById(id);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A launch: the splash, then the activity that it opens. */
    public static Activity launch() {
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        return follow();
    }

    /** A later launch (not the first run): the splash, then the main screen that it opens. */
    public static Activity openMainScreen() {
        SharedPrefUtil.getInstance().putValue("firstRun", false);
        SharedPrefUtil.getInstance().commit();
        return launch();
    }

    /** Waits until the app starts another activity, then starts it as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity follow() {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null && next[0].getComponent() != null;
            }
        });
        try {
            return start((Class<Activity>) Class.forName(next[0].getComponent().getClassName()), next[0]);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls the stand-in server (stubs/server): its logs, /_reset and /_feeds/down. */
    public static String standIn(String method, String path) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8090" + path).openConnection();
            connection.setRequestMethod(method);
            InputStream in = connection.getInputStream();
            try {
                return new String(IOUtils.toByteArray(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new AssertionError("stand-in server (stubs/server/start.sh) not answering: " + e);
        }
    }

    /** The text of every shown TextView (buttons included), one per line. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Draws the activity's window into a PNG (the class must run in NATIVE graphics mode). */
    public static File savePng(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }
}
