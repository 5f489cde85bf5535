/*
 * Turns sideways drags on ListView rows into swipe-to-dismiss. onTouch routes each gesture's down,
 * move, up and cancel events to startTracking, trackMove and finishSwipe, which share the
 * per-gesture state: the touched row, its position, the down point, the swiping flag and a
 * VelocityTracker. resetTracking clears that state. A dismissed row is slid off and faded, then
 * collapsed in height by a ValueAnimator, and mPendingAnimations counts the rows still animating.
 * When that count falls to zero, dismissCollapsedRows reports every recorded position in one
 * callback and restores each view's translation, alpha and height.
 */
package ui.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Swipe-to-dismiss for the rows of a ListView. A row dragged sideways past half its width, or
 * flung sideways, slides out and collapses. When every row swiped so far has collapsed, the
 * callbacks get one onDismiss with all their positions, highest first. Set it with
 * {@link ListView#setOnTouchListener(View.OnTouchListener)}.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * Implemented by the owner of the list: canDismiss is asked on each ACTION_DOWN over a row,
     * and onDismiss is called once per batch of collapsed rows.
     */
    public interface DismissCallbacks {
        /**
         * Whether the row at this position may be swiped away.
         */
        boolean canDismiss(int position);

        /**
         * Called once the rows have collapsed; remove them from the adapter here, in the given order.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView mListView;
    private final DismissCallbacks mCallbacks;
    /**
     * A drag must move more than this many pixels sideways before it can become a swipe.
     */
    private final int mSlop;
    private final int mMinFlingVelocity;
    /**
     * Flings faster than this, in pixels per second, do not count as dismiss flings; finishSwipe
     * measures in the same unit.
     */
    private final int mMaxFlingVelocity;
    /**
     * Duration in milliseconds shared by the slide-back, slide-out and collapse animations.
     */
    private final long mAnimationTime;

    // Rows sliding out or collapsing, with their positions and their layout heights to restore.
    private final List<View> mDismissedViews = new ArrayList<View>();
    /**
     * Entry i of the three lists describes the same row: slideOut appends to all three together,
     * and dismissCollapsedRows clears all three together.
     */
    private final List<Integer> mDismissedPositions = new ArrayList<Integer>();
    private final List<Integer> mDismissedHeights = new ArrayList<Integer>();
    /**
     * Incremented in slideOut and decremented when a collapse ends, so the batch is reported only
     * after the last dismissed row has finished.
     */
    private int mPendingAnimations;

    /**
     * Set together with mVelocityTracker and cleared together with it, so it is non-null exactly
     * while a gesture on a dismissible row is being tracked.
     */
    private View mDownView;
    private int mDownPosition;
    private float mDownX;
    private float mDownY;
    /**
     * Becomes true once a drag passes the slop and is mostly horizontal; only resetTracking clears
     * it.
     */
    private boolean mSwiping;
    private VelocityTracker mVelocityTracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        mListView = listView;
        mCallbacks = callbacks;
        ViewConfiguration configuration = ViewConfiguration.get(listView.getContext());
        mSlop = configuration.getScaledTouchSlop();
        // A fling that dismisses must be much faster than one that merely scrolls.
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        mAnimationTime = listView.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // getActionMasked strips the pointer index bits, so multi-touch variants of these actions
        // still match.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(event);
                // Returning false lets the ListView see the press too, so taps and scrolls work
                // until a swipe is recognised.
                return false;
            case MotionEvent.ACTION_MOVE:
                return trackMove(event);
            case MotionEvent.ACTION_UP:
                // Read before finishSwipe, which clears mSwiping through resetTracking; the up
                // event is consumed only if it ends a swipe.
                boolean wasSwiping = mSwiping;
                finishSwipe(event);
                return wasSwiping;
            case MotionEvent.ACTION_CANCEL:
                // Only a row that has already moved needs to go back; a gesture that never became
                // a swipe left its row untouched.
                if (mDownView != null && mSwiping) {
                    slideBack(mDownView);
                }
                resetTracking();
                return false;
            default:
                return false;
        }
    }

    private void startTracking(MotionEvent event) {
        // Drops any tracker left by a gesture that never got an up or cancel event.
        resetTracking();
        View row = findRowAt((int) event.getX(), (int) event.getY());
        // A row that is already sliding out or collapsing cannot be grabbed again, so no row is
        // recorded twice in the dismiss lists.
        if (row == null || mDismissedViews.contains(row)) {
            return;
        }
        int position = mListView.getPositionForView(row);
        if (position == ListView.INVALID_POSITION || !mCallbacks.canDismiss(position)) {
            return;
        }
        mDownView = row;
        mDownPosition = position;
        mDownX = event.getX();
        mDownY = event.getY();
        mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(event);
    }

    private boolean trackMove(MotionEvent event) {
        // A null tracker means the down was not on a dismissible row, so the move is left to the
        // list.
        if (mVelocityTracker == null) {
            return false;
        }
        mVelocityTracker.addMovement(event);
        float deltaX = event.getX() - mDownX;
        float deltaY = event.getY() - mDownY;
        // With a 16 px slop, a move of 30 px across and 10 px down starts a swipe because 10 < 15.
        // A move of 30 across and 20 down does not, and the gesture stays with vertical scrolling.
        if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
            mSwiping = true;
            // Keeps the list's parents from taking over the rest of this gesture.
            mListView.requestDisallowInterceptTouchEvent(true);
            // The list must stop its own press and scroll handling for this gesture.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            mListView.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (mSwiping) {
            mDownView.setTranslationX(deltaX);
            // Alpha falls in step with distance. On a 400 px row, a 100 px drag gives 0.75, and
            // anything past 400 px is clamped to 0.
            mDownView.setAlpha(Math.max(0f, 1f - Math.abs(deltaX) / mDownView.getWidth()));
        }
        // Moves are consumed only while swiping, so plain scrolling still reaches the list.
        return mSwiping;
    }

    private void finishSwipe(MotionEvent event) {
        if (mVelocityTracker == null) {
            return;
        }
        mVelocityTracker.addMovement(event);
        // Passing 1000 yields pixels per second, the unit of the min and max fling values.
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityX = mVelocityTracker.getXVelocity();
        float absVelocityX = Math.abs(velocityX);
        float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
        float deltaX = event.getX() - mDownX;

        // The direction comes from the net drag, and the fling check below must agree with it.
        boolean dismissRight = deltaX > 0;
        boolean dismiss = false;
        // Distance is checked first: on a 400 px row, any release past 200 px dismisses whatever
        // the velocity.
        if (Math.abs(deltaX) > mDownView.getWidth() / 2 && mSwiping) {
            dismiss = true;
        } else if (mSwiping && absVelocityX >= mMinFlingVelocity && absVelocityX <= mMaxFlingVelocity
                && absVelocityY < absVelocityX && (velocityX > 0) == dismissRight) {
            // A fling counts only if it is within the velocity range, more horizontal than
            // vertical, and moving the same way as the net drag. A drag to the right that is
            // released while flicking left slides back.
            dismiss = true;
        }

        if (dismiss) {
            slideOut(mDownView, mDownPosition, dismissRight);
        } else if (mSwiping) {
            slideBack(mDownView);
        }
        // Runs after both branches, so the next down starts with no tracker and no swipe.
        resetTracking();
    }

    private void resetTracking() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
        }
        mVelocityTracker = null;
        mDownView = null;
        mDownPosition = ListView.INVALID_POSITION;
        mSwiping = false;
    }

    private View findRowAt(int x, int y) {
        Rect rect = new Rect();
        // Checks only the attached child rows against the touch point in the list's coordinates;
        // the first row whose hit rect contains it wins.
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private void slideBack(View row) {
        // Clears any listener left on the row's ViewPropertyAnimator, so the end of this animation
        // does not start a collapse.
        row.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
    }

    private void slideOut(final View row, int position, boolean toRight) {
        // The row is counted and recorded before its animation starts, so a collapse ending
        // meanwhile cannot report the batch without it.
        mPendingAnimations++;
        mDismissedViews.add(row);
        mDismissedPositions.add(position);
        // Saves the layout-params height rather than the measured one, so the value collapse
        // overwrites (for example WRAP_CONTENT) can be put back.
        mDismissedHeights.add(row.getLayoutParams().height);
        row.animate()
                .translationX(toRight ? row.getWidth() : -row.getWidth())
                .alpha(0)
                .setDuration(mAnimationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The height collapse starts only after the slide-out has fully ended.
                        collapse(row);
                    }
                });
    }

    private void collapse(final View row) {
        final ViewGroup.LayoutParams params = row.getLayoutParams();
        // Animates from the row's current pixel height down to 1, writing each value into its
        // layout params so the list lays out the rows below it again.
        ValueAnimator animator = ValueAnimator.ofInt(row.getHeight(), 1).setDuration(mAnimationTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                row.setLayoutParams(params);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Counts this collapse as done; only the last one to end triggers the report.
                mPendingAnimations--;
                if (mPendingAnimations == 0) {
                    dismissCollapsedRows();
                }
            }
        });
        animator.start();
    }

    /**
     * Reports every collapsed row at once, highest position first, then restores the row views,
     * which the list will recycle.
     */
    private void dismissCollapsedRows() {
        // Sorts a copy in descending order: positions [2, 7, 4] become [7, 4, 2]. Removing in that
        // order leaves the lower positions still to be removed unchanged.
        List<Integer> sorted = new ArrayList<Integer>(mDismissedPositions);
        Collections.sort(sorted, Collections.reverseOrder());
        int[] positions = new int[sorted.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = sorted.get(i);
        }
        mCallbacks.onDismiss(mListView, positions);

        // Undoes the translation, alpha and height changes, because the list may reuse these views
        // for other rows.
        for (int i = 0; i < mDismissedViews.size(); i++) {
            View row = mDismissedViews.get(i);
            row.setAlpha(1f);
            row.setTranslationX(0);
            ViewGroup.LayoutParams params = row.getLayoutParams();
            params.height = mDismissedHeights.get(i);
            row.setLayoutParams(params);
        }
        // All three lists are emptied together, which keeps their entries aligned for the next
        // batch.
        mDismissedViews.clear();
        mDismissedPositions.clear();
        mDismissedHeights.clear();
    }
}
