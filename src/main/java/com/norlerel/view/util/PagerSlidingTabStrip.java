/*
 * Adds an on/off switch to the library tab strip. While it is off, the strip claims every touch at
 * interception and then consumes it without calling the library. Neither the tabs nor the strip's
 * own handling then sees any tap or drag.
 */
package com.norlerel.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The tab strip of a ViewPager (astuetz's PagerSlidingTabStrip). While setCanScroll(false) is in
 * force its tabs take no taps.
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    private boolean canScroll = true;

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit keeps the library's own decision whenever canScroll is true.
        return !canScroll || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !canScroll || super.onTouchEvent(ev);
    }
}
