/*
 * Supplies a GridViewWithHeaderAndFooter as the inner view of the pull-to-refresh base, built from
 * the same attributes as the outer layout. setAdapter and setOnItemClickListener forward to it, so
 * callers need not reach through getRefreshableView. Pulling, states and refresh listeners all
 * come from PullToRefreshBase.
 */
package com.norlerel.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.norlerel.view.GridViewWithHeaderAndFooter;

/**
 * A GridViewWithHeaderAndFooter with pull-to-refresh.
 */
public class PullToRefreshFooterGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter> {

    public PullToRefreshFooterGridView(Context context) {
        super(context);
    }

    public PullToRefreshFooterGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
        return new GridViewWithHeaderAndFooter(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
