package ui.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeDismissListViewTouchListenerTest {

    private ListView mListView;
    private SwipeDismissListViewTouchListener mListener;
    private final List<String> mDismissals = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mListView = new ListView(activity);
        mListView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c", "d", "e")));
        activity.setContentView(mListView);
        mListView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        mListView.layout(0, 0, 480, 800);
        mListener = new SwipeDismissListViewTouchListener(mListView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
            @Override
            public boolean canDismiss(int position) {
                return position != 4;
            }

            @Override
            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                mDismissals.add(Arrays.toString(reverseSortedPositions));
            }
        });
    }

    /** A slow drag (300 px/s) across the middle of the row at this position, by deltaX pixels. */
    private void drag(int position, float deltaX) {
        View row = mListView.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        long end = start + (long) (Math.abs(deltaX) / 300f * 1000f);
        touch(start, start, MotionEvent.ACTION_DOWN, 20, y);
        touch(start, (start + end) / 2, MotionEvent.ACTION_MOVE, 20 + deltaX / 2, y);
        touch(start, end, MotionEvent.ACTION_MOVE, 20 + deltaX, y);
        touch(start, end, MotionEvent.ACTION_UP, 20 + deltaX, y);
    }

    private void touch(long downTime, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, x, y, 0);
        mListener.onTouch(mListView, event);
        event.recycle();
    }

    private void finishAnimations() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void rowsSwipedTogetherAreReportedOnceHighestFirst() {
        assertTrue(mListView.getChildCount() >= 5);
        drag(1, 300);
        drag(3, -300);
        finishAnimations();

        assertEquals(Arrays.asList("[3, 1]"), mDismissals);
        assertEquals(1f, mListView.getChildAt(1).getAlpha(), 0f);
    }

    @Test
    public void shortOrRefusedSwipesDismissNothing() {
        drag(2, 100);
        drag(4, 300);
        finishAnimations();

        assertTrue(mDismissals.isEmpty());
        assertEquals(0f, mListView.getChildAt(2).getTranslationX(), 0f);
    }
}
