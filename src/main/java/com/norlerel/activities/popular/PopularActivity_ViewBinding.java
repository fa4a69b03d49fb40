/*
 * Connects PopularActivity's annotated fields to views found under source, and routes clicks on
 * iv_back and fl_empty to back() and reload() through ButterKnife's debouncing listener. The
 * clicked views are kept so unbind() can detach their listeners and clear the fields.
 */
package com.norlerel.activities.popular;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class PopularActivity_ViewBinding implements Unbinder {
    private PopularActivity target;

    private View backView;
    private View reloadView;

    public PopularActivity_ViewBinding(final PopularActivity target, View source) {
        this.target = target;

        View view;
        target.gvPopular = Utils.findRequiredViewAsType(source, R.id.gv_popular, "field 'gvPopular'", PullToRefreshRecyclerView.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);

        view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });

        view = Utils.findRequiredView(source, R.id.fl_empty, "method 'reload'");
        reloadView = view;
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.reload();
            }
        });
    }

    @Override
    public void unbind() {
        PopularActivity target = this.target;
        // target is nulled first, so a second unbind() throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gvPopular = null;
        target.tvEmpty = null;

        // Removing the listeners drops the anonymous classes that keep a reference to the
        // activity.
        backView.setOnClickListener(null);
        backView = null;
        reloadView.setOnClickListener(null);
        reloadView = null;
    }
}
