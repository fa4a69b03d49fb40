/*
 * Binds CategoryFragment's grid and empty-view fields from the inflated layout and sends debounced
 * clicks on the empty view to clickEmptyView. unbind clears those fields and the listener, and it
 * throws on a second call because target is set to null the first time.
 */
package com.norlerel.fragments.mall;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class CategoryFragment_ViewBinding implements Unbinder {
    private CategoryFragment target;

    private View emptyView;

    public CategoryFragment_ViewBinding(final CategoryFragment target, View source) {
        this.target = target;

        View view;
        target.gvCategory = Utils.findRequiredViewAsType(source, R.id.gvCategory, "field 'gvCategory'", GridView.class);
        // The same view is kept in both the fragment field and emptyView, so unbind can still
        // detach its listener after the fragment field is cleared.
        view = Utils.findRequiredView(source, R.id.ll_empty_view, "field 'mEmptyView' and method 'clickEmptyView'");
        target.mEmptyView = view;
        emptyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickEmptyView();
            }
        });
    }

    @Override
    public void unbind() {
        CategoryFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.gvCategory = null;
        target.mEmptyView = null;

        emptyView.setOnClickListener(null);
        emptyView = null;
    }
}
