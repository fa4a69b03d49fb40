/*
 * Only forwards its three constructors to the library grid, so layouts can name it in the app's
 * own package; it adds no behaviour.
 */
package com.norlerel.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A GridView with header and footer rows (in.srain.cube's grid-view-with-header-footer).
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
