/*
 * Connects MostPopularActivity's fields and click handlers to views found in the given source
 * view. The list container, title text and empty panel become fields, a click on the empty panel
 * calls refresh, and a click on the title's left icon calls back. Clicks pass through debouncing
 * listeners, which collapse rapid repeated taps.
 */
package com.norlerel.activities.mostpopular;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class MostPopularActivity_ViewBinding implements Unbinder {
    private MostPopularActivity target;

    /**
     * Kept so that unbind can detach their click listeners.
     */
    private View emptyView;
    private View backView;

    public MostPopularActivity_ViewBinding(final MostPopularActivity target, View source) {
        this.target = target;

        target.ptrrvMostPopular = Utils.findRequiredViewAsType(source, R.id.ptrrv_most_popular, "field 'ptrrvMostPopular'", PullToRefreshRecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        emptyView = Utils.findRequiredView(source, R.id.fl_empty, "field 'flEmpty' and method 'refresh'");
        target.flEmpty = Utils.castView(emptyView, R.id.fl_empty, "field 'flEmpty'", FrameLayout.class);
        emptyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.refresh();
            }
        });
        backView = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    /**
     * Can run only once, because target is nulled first and a second call throws. It clears the
     * activity's view fields and both click listeners so the views no longer reference the
     * activity.
     */
    @Override
    public void unbind() {
        MostPopularActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ptrrvMostPopular = null;
        target.tvTitle = null;
        target.flEmpty = null;

        emptyView.setOnClickListener(null);
        emptyView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
