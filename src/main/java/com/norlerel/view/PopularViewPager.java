package com.norlerel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the popular strip on the featured page.
 */
public class PopularViewPager extends ViewPager {

    public PopularViewPager(Context context) {
        super(context);
    }

    public PopularViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
