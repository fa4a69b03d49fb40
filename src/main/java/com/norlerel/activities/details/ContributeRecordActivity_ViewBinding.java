/*
 * Connects the contribution history layout to ContributeRecordActivity. The constructor looks up
 * the title text and the list and stores them in the activity's fields. It also routes taps on the
 * left title icon to back(), and unbind() reverses all of this.
 */
package com.norlerel.activities.details;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class ContributeRecordActivity_ViewBinding implements Unbinder {
    private ContributeRecordActivity target;

    private View viewBack;

    public ContributeRecordActivity_ViewBinding(ContributeRecordActivity target, View source) {
        this.target = target;

        View view;
        // The required-view lookups fail at once if the id is missing or the view has a different
        // type, rather than leaving a null field.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.rvContainer = Utils.findRequiredViewAsType(source, R.id.rv_container, "field 'rvContainer'", RecyclerView.class);
        view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
        viewBack = view;
        // The debouncing listener drops rapid repeat taps, so back() is not run twice for one
        // double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        ContributeRecordActivity target = this.target;
        // unbind may run only once; a second call throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvTitle = null;
        target.rvContainer = null;

        // The listener is removed so the view no longer holds a reference to the finished
        // activity.
        viewBack.setOnClickListener(null);
        viewBack = null;
    }
}
