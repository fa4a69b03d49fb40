/*
 * Binds RecommendActivity's annotated view fields from a source view and attaches debounced click
 * listeners that call back and reload. The clicked views are kept so that unbind can detach their
 * listeners. unbind nulls the target's fields and its own references. A second call throws,
 * because target is already null.
 */
package com.norlerel.activities.rank;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class RecommendActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private RecommendActivity target;

    /**
     * Held only so unbind can remove its click listener.
     */
    private View backView;

    private View reloadView;

    public RecommendActivity_ViewBinding(final RecommendActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup fails at bind time if the id is missing or has the wrong type; the quoted
        // text names the field in that error.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'tvLabel'", TextView.class);
        target.lvRecommend = Utils.findRequiredViewAsType(source, R.id.lv_rank, "field 'lvRecommend'", PullToRefreshRecyclerView.class);
        target.llData = Utils.findRequiredViewAsType(source, R.id.ll_data, "field 'llData'", LinearLayout.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
        backView = view;
        // The debouncing listener drops rapid repeat clicks, so back and reload fire once per tap
        // burst.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_empty, "method 'reload'");
        reloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.reload();
            }
        });
    }

    @Override
    public void unbind() {
        RecommendActivity target = this.target;
        // Unbinding twice is treated as an error rather than ignored.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.tvLabel = null;
        target.lvRecommend = null;
        target.llData = null;
        target.tvEmpty = null;

        // Detaches listeners so the anonymous classes no longer hold the activity.
        backView.setOnClickListener(null);
        backView = null;
        reloadView.setOnClickListener(null);
        reloadView = null;
    }
}
