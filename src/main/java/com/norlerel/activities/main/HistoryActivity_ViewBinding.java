/*
 * Binds HistoryActivity's annotated fields to views found under the given source view, and wires
 * the back and clear clicks to the activity's methods. It keeps the two clickable views so unbind
 * can detach their listeners. unbind may run only once; it nulls every bound field so the activity
 * no longer holds the views.
 */
package com.norlerel.activities.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.flowlayout.TagFlowLayout;

public class HistoryActivity_ViewBinding implements Unbinder {
    private HistoryActivity target;

    private View backView;
    private View clearView;

    public HistoryActivity_ViewBinding(final HistoryActivity target, View source) {
        this.target = target;

        // These lookups throw when the id is absent or the view has the wrong type, and the
        // message names the field.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.vData = Utils.findRequiredView(source, R.id.v_data, "field 'vData'");
        target.rvHistory = Utils.findRequiredViewAsType(source, R.id.rv_history, "field 'rvHistory'", RecyclerView.class);
        target.vEmpty = Utils.findRequiredView(source, R.id.v_empty, "field 'vEmpty'");
        target.tflHotSearch = Utils.findRequiredViewAsType(source, R.id.tfl_hot_search, "field 'tflHotSearch'", TagFlowLayout.class);
        target.vHotSearch = Utils.findRequiredView(source, R.id.v_hot_search, "field 'vHotSearch'");
        View view;
        view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
        backView = view;
        // DebouncingOnClickListener drops a click that arrives while the previous one is still
        // pending, so a quick double tap runs back only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_clear, "method 'clear'");
        clearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clear();
            }
        });
    }

    @Override
    public void unbind() {
        HistoryActivity target = this.target;
        if (target == null) {
            // A second unbind fails here because the first call set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.tvTitle = null;
        target.vData = null;
        target.rvHistory = null;
        target.vEmpty = null;
        target.tflHotSearch = null;
        target.vHotSearch = null;

        // Listeners are removed so the views stop referencing anonymous listeners that hold the
        // activity.
        backView.setOnClickListener(null);
        backView = null;
        clearView.setOnClickListener(null);
        clearView = null;
    }
}
