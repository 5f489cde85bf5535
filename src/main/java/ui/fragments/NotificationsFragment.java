/*
 * Lists notifications with swipe-to-dismiss and a timed undo. A swipe removes the swiped rows from
 * the adapter and stages one of them in itemStagedForDeletion. setupUndoState raises the show flag
 * and schedules hideUndoBarRunnable on a Handler. updateFragmentState then shows or hides the undo
 * bar from that flag. Tapping undo re-adds the staged item, while scrolling, the timer or onPause
 * clear the undo state. The adapter is bound between onStart and onStop and refreshed on each
 * resume.
 */
package ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;
import com.alralor.appbuilder.android.util.AppNotifications;

import ui.adapters.NotificationsAdapter;
import ui.listeners.SwipeDismissListViewTouchListener;

public class NotificationsFragment extends BaseFragment
{
    private NotificationsAdapter mNotificationsAdapter;
    private ListView mNotificationsListView;

    private RelativeLayout undoBar;

    /**
     * Only one item is kept; a newer swipe replaces it, so earlier deletions can no longer be
     * undone.
     */
    private AppNotifications.Item itemStagedForDeletion;

    //undo visibility state
    private boolean shouldShowUndoBar = false;

    private boolean hideUndoBarImmediatelyIfVisible = false;  //set when a new item is staged for undo

    /**
     * Bound to the looper of the thread that constructs the fragment; hideUndoBarRunnable runs
     * there.
     */
    private Handler undoBarVisibilityHandler = new Handler();

    private Runnable hideUndoBarRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // Clears only the flag and the timer; itemStagedForDeletion keeps its value until the
            // next swipe or undo.
            clearUndoState();
            updateFragmentState();
        }
    };

    /**
     * 6 * 1000 = 6000 ms, the time the undo bar stays up after a swipe.
     */
    private final int UNDO_VISIBILITY_DURATION_MILLIS = 6 * 1000;

    public NotificationsFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Created once per fragment instance, so the same adapter is reused each time onCreateView
        // builds a new list view.
        mNotificationsAdapter = new NotificationsAdapter(getActivity(), R.layout.row_simple);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.notifications_fragment, container, false);

        // setup list view
        mNotificationsListView = (ListView) root.findViewById(R.id.notificationsList);
        // The empty layout is shown in place of the list whenever the adapter has no rows.
        mNotificationsListView.setEmptyView(root.findViewById(R.id.emptyListLayout));
        mNotificationsListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // when scrolling, dismiss the undo bar
                clearUndoState();
                // Any scroll-state change, including settling back to idle, ends the undo window.
                updateFragmentState();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        // setup undo bar
        undoBar = (RelativeLayout) root.findViewById(R.id.undoBar);
        root.findViewById(R.id.undoDeleteButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                performUndo();
                // performUndo has already cleared the flag, so this call hides the bar.
                updateFragmentState();
            }
        });

        // setup swipe to dismiss behavior
        mNotificationsListView.setOnTouchListener(new SwipeDismissListViewTouchListener(mNotificationsListView,

                // setup callbacks that determine when and how to dismiss list items
                new SwipeDismissListViewTouchListener.DismissCallbacks()
                {
                    // Every row can be swiped away.
                    @Override
                    public boolean canDismiss(int position)
                    {
                        // dismissible at any time
                        return true;
                    }

                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions)
                    {
                        // stage the first swiped item for undo, then remove the swiped items
                        int indexOfUndoItem = reverseSortedPositions[0];
                        // Staging has to happen before the removal loop, because once rows are
                        // removed this index may point at a different item; with several rows
                        // swiped at once only this one can be undone.
                        setupUndoState(mNotificationsAdapter.getItem(indexOfUndoItem));

                        for (int position : reverseSortedPositions)
                        {
                            // Each position is resolved while earlier rows are already gone, so
                            // later positions stay correct only when they are lower than those
                            // removed before them, as with a descending order.
                            mNotificationsAdapter.remove(mNotificationsAdapter.getItem(position));
                        }

                        // One redraw after all removals, then the bar is shown for the newly
                        // staged item.
                        mNotificationsAdapter.notifyDataSetChanged();
                        updateFragmentState();
                    }
                }));

        return root;
    }

    /**
     * reset undo state to default
     */
    public void clearUndoState()
    {
        shouldShowUndoBar = false;
        // Cancelling the pending runnable keeps an old timer from hiding a bar shown later.
        undoBarVisibilityHandler.removeCallbacks(hideUndoBarRunnable);
    }

    /**
     * setup undo state
     */
    public void setupUndoState(AppNotifications.Item item)
    {
        itemStagedForDeletion = item;
        shouldShowUndoBar = true;
        hideUndoBarImmediatelyIfVisible = true;

        // add delayed action to clear undo state
        undoBarVisibilityHandler.removeCallbacks(hideUndoBarRunnable);
        undoBarVisibilityHandler.postDelayed(hideUndoBarRunnable, UNDO_VISIBILITY_DURATION_MILLIS);
    }

    /**
     * perform undo action
     */
    public void performUndo()
    {
        // The staged item is cleared after it is re-added, so the same item cannot be restored
        // twice.
        mNotificationsAdapter.add(itemStagedForDeletion);
        mNotificationsAdapter.notifyDataSetChanged();

        itemStagedForDeletion = null;
        clearUndoState();
    }

    /**
     * based on state above, ui is refreshed
     */
    public void updateFragmentState()
    {
        if (shouldShowUndoBar)
        {
            // reset actions for current undo bar
            if (undoBar.getVisibility() == View.VISIBLE)
            {
                // When a swipe arrives while the bar is already up, it is set GONE and then
                // VISIBLE again in the same call, re-showing it for the new item.
                undoBar.setVisibility(View.GONE);
            }
            undoBar.setVisibility(View.VISIBLE);
        }
        else
        {
            // blindly hide undo bar when requested
            // this handles when the user undos the last operation
            if (undoBar.getVisibility() == View.VISIBLE)
            {
                // Hides the bar whenever the flag is false, whether the timer fired, the list
                // scrolled or undo was tapped.
                undoBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean shouldDisplayActionbar()
    {
        return true;
    }

    @Override
    public String actionBarTitle()
    {
        return getActivity().getResources().getString(R.string.fragment_notifications_actionbar_title);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cancels the pending timer and drops the flag, so onResume's updateFragmentState hides
        // the bar.
        clearUndoState();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the adapter on every resume, then redraws and applies the flag cleared in
        // onPause.
        mNotificationsAdapter.refresh();
        mNotificationsAdapter.notifyDataSetChanged();
        updateFragmentState();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        addEventListeners();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        removeEventListeners();
    }

    private void addEventListeners()
    {
        // Bound on onStart and unbound on onStop, matching the listener lifecycle in
        // MoreOptionsFragment.
        mNotificationsListView.setAdapter(mNotificationsAdapter);
    }

    private void removeEventListeners()
    {
        mNotificationsListView.setAdapter(null);
    }
}
