/*
 * PagerSnapHelper snaps drags and flings to one item, and when scrolling goes idle the snapped
 * view's position becomes the current page. An adapter observer keeps the shown item in view
 * across inserts and removals. It works out where the item moved, and a single posted runnable
 * scrolls there after the change. Every page change goes through changePage, which notifies
 * listeners only when the position actually changes.
 */
package com.norlerel.view;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView that moves one page (one item) at a time and reports page changes.
 */
public class RecyclerViewPager extends RecyclerView {

    public interface OnPageChangedListener {
        void onPageChanged(int oldPosition, int newPosition);
    }

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<OnPageChangedListener> onPageChangedListeners = new ArrayList<>();
    /**
     * Starts at 0 without notifying listeners; only changePage changes it.
     */
    private int currentItem;
    /**
     * Where the current page's item stands after the adapter inserted or removed items before it (or removed it:
     * then the item that took its place), until that change is laid out and the pager follows it.
     */
    private int moved = NO_POSITION;
    /**
     * Once the followed item is removed, an insert exactly at its place lands before the
     * replacement and no longer pushes the pager past the new items.
     */
    private boolean movedItemRemoved;
    private final AdapterDataObserver itemFollower = new AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int start, int count) {
            int at = movedPosition();
            // getItemCount already includes the new items, so the first test keeps at inside the
            // old list. Example: at = 5 with 2 items inserted at 3 gives follow(7). An insert at 5
            // also gives 7, unless the item at 5 had been removed; then the pager stays.
            if (at < getAdapter().getItemCount() - count && (start < at || start == at && !movedItemRemoved)) {
                follow(at + count);
            }
        }

        @Override
        public void onItemRangeRemoved(int start, int count) {
            int at = movedPosition();
            // Only removals at or before the followed position count, and at must lie inside the
            // list as it was before the removal.
            if (start <= at && at < getAdapter().getItemCount() + count) {
                // start + count > at means the removed range covered the followed item.
                movedItemRemoved |= start + count > at;
                // Example: at = 5 with 2 removed from 2 gives 3. Removing 3 from 4 covers 5 and
                // gives 4, the item that took its place.
                follow(Math.max(start, at - count));
            }
        }
    };

    public RecyclerViewPager(Context context) {
        this(context, null);
    }

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        setCurrentItem(position, true);
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        // An explicit move cancels any pending follow; the posted runnable then reads NO_POSITION
        // and does nothing.
        moved = NO_POSITION;
        if (smoothScroll) {
            smoothScrollToPosition(position);
        } else {
            scrollToPosition(position);
        }
        // Listeners learn of the page at once, before a smooth scroll ends. When the scroll
        // settles, the snapped position usually equals it and changePage returns early.
        changePage(position);
    }

    public void scrollToPage(int position, boolean smoothScroll) {
        setCurrentItem(position, smoothScroll);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (getAdapter() != null) {
            // The observer moves with the adapter, so changes to the old adapter no longer move
            // this pager.
            getAdapter().unregisterAdapterDataObserver(itemFollower);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(itemFollower);
        }
    }

    private int movedPosition() {
        // No follow is pending, so start from the current page and clear the removal flag left by
        // the last follow.
        if (moved == NO_POSITION) {
            movedItemRemoved = false;
            return currentItem;
        }
        return moved;
    }

    /**
     * Once the adapter's change is laid out, the pager moves (or goes on moving) to the item it showed. A hidden
     * pager shows nothing: it is moved when it is shown.
     */
    private void follow(int position) {
        if (getVisibility() != VISIBLE) {
            return;
        }
        // Only the first change in a batch posts the runnable; later changes just update moved, so
        // the runnable scrolls once, to the final position.
        if (moved == NO_POSITION) {
            post(new Runnable() {
                @Override
                public void run() {
                    int position = moved;
                    moved = NO_POSITION;
                    // Gives up when setCurrentItem cleared moved in the meantime, or when the list
                    // shrank below the target.
                    if (position == NO_POSITION || position >= getAdapter().getItemCount()) {
                        return;
                    }
                    // When idle it jumps straight to the item; while a scroll is running it
                    // continues with a smooth scroll.
                    if (getScrollState() == SCROLL_STATE_IDLE) {
                        scrollToPosition(position);
                    } else {
                        smoothScrollToPosition(position);
                    }
                    changePage(position);
                }
            });
        }
        moved = position;
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        onPageChangedListeners.add(listener);
    }

    public void clearOnPageChangedListeners() {
        onPageChangedListeners.clear();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checked only when scrolling settles: the view the snap helper aligns gives the new
        // current page.
        if (state == SCROLL_STATE_IDLE && getLayoutManager() != null) {
            View snapView = snapHelper.findSnapView(getLayoutManager());
            if (snapView != null) {
                // getChildAdapterPosition can return NO_POSITION, and changePage ignores that
                // value.
                changePage(getChildAdapterPosition(snapView));
            }
        }
    }

    private void changePage(int position) {
        if (position == NO_POSITION || position == currentItem) {
            return;
        }
        int oldItem = currentItem;
        // Set before the listeners run, so getCurrentItem inside a listener already returns the
        // new page.
        currentItem = position;
        // Iterates over a copy, so a listener can add or clear listeners during the call.
        for (OnPageChangedListener listener : new ArrayList<>(onPageChangedListeners)) {
            listener.onPageChanged(oldItem, position);
        }
    }
}
