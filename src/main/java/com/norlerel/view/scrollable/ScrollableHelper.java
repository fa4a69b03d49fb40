package com.norlerel.view.scrollable;

import android.view.View;

/**
 * The tabs of the details screen hand their scrolling view out through ScrollableChild.
 */
public class ScrollableHelper {

    public interface ScrollableChild {
        View getScrollableView();
    }
}
