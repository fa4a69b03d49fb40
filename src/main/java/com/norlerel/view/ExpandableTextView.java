package com.norlerel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView that shows its first lines only until it is expanded. The expand view, if set, shows
 * only while the text has more lines than fit collapsed.
 */
public class ExpandableTextView extends TextView {

    public interface OnExpandListener {
        void onExpand(ExpandableTextView view);

        void onCollapse(ExpandableTextView view);
    }

    private static final int COLLAPSED_LINES = 3;

    private boolean expanded;
    private View expandView;
    private OnExpandListener onExpandListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
    }

    /**
     * Sets the text, collapsed when expandState is 0 and expanded otherwise.
     */
    public void setText(String text, int expandState) {
        setText(text);
        if (expanded != (expandState != 0)) {
            toggle();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        if (onExpandListener != null) {
            if (expanded) {
                onExpandListener.onExpand(this);
            } else {
                onExpandListener.onCollapse(this);
            }
        }
    }

    public void setExpandView(View expandView) {
        this.expandView = expandView;
        requestLayout();
    }

    public void setOnExpandListener(OnExpandListener listener) {
        onExpandListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (expandView != null) {
            expandView.setVisibility(getLineCount() > COLLAPSED_LINES ? VISIBLE : GONE);
        }
    }
}
