/*
 * Fills a FlowLayout with one view per adapter item and turns taps on those views into selection
 * toggles. setAdapter registers this layout as the adapter's change listener, and each change
 * rebuilds all tag views and clears the selection. The layout handles taps itself: onTouchEvent
 * records where the finger lifted, and the click that follows is matched to the child under that
 * point.
 */
package com.norlerel.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * A FlowLayout of the adapter's tag views. A tap on a tag toggles its selection, then reports the
 * tag to the OnTagClickListener and the selected positions to the OnSelectListener. With
 * setClickable(false) the taps go to the parent instead.
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    public interface OnSelectListener {
        void onSelect(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter adapter;
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;
    private final Set<Integer> selectedPositions = new HashSet<>();
    private int touchX;
    private int touchY;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be clickable to get performClick after a tap; setClickable(false) lets
        // taps go to the parent instead.
        setClickable(true);
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(this);
        // Builds the views at once, because the adapter only reports later changes.
        onChanged();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    @Override
    public void onChanged() {
        removeAllViews();
        // Positions refer to the old views, so the selection is dropped along with them.
        selectedPositions.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(this, i, adapter.getItem(i)));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The lift point is kept for performClick, which receives no coordinates; it decides
            // which tag was tapped.
            touchX = (int) event.getX();
            touchY = (int) event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE && touchX >= child.getLeft() && touchX < child.getRight()
                    && touchY >= child.getTop() && touchY < child.getBottom()) {
                // remove returns false when the position was not selected, so this toggles it: the
                // first tap adds the position and a second tap removes it.
                if (!selectedPositions.remove(i)) {
                    selectedPositions.add(i);
                }
                child.setSelected(selectedPositions.contains(i));
                if (onTagClickListener != null) {
                    onTagClickListener.onTagClick(child, i, this);
                }
                if (onSelectListener != null) {
                    // The listener gets a copy, so it cannot change the layout's own selection
                    // set.
                    onSelectListener.onSelect(new HashSet<>(selectedPositions));
                }
                return true;
            }
        }
        // A tap between tags falls through to the ordinary click handling.
        return super.performClick();
    }
}
