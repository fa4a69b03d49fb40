/*
 * Connects PurchaseRecordFragment to its inflated layout. The constructor finds rv_transaction and
 * fl_empty in source, stores them in the fragment's package-private fields, and routes clicks on
 * fl_empty to reload through a debouncing listener. unbind undoes all of this once. A second call
 * throws IllegalStateException, because target has already been set to null.
 */
package com.norlerel.fragments.account;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class PurchaseRecordFragment_ViewBinding implements Unbinder
{
    private PurchaseRecordFragment target;
    /**
     * A separate reference so unbind can still remove the click listener after the fragment's
     * vEmpty field has been cleared.
     */
    private View                   emptyView;

    public PurchaseRecordFragment_ViewBinding(final PurchaseRecordFragment target, View source)
    {
        this.target = target;

        target.rvTransation = Utils.findRequiredViewAsType(source, R.id.rv_transaction, "field 'rvTransation'",
                                  PullToRefreshRecyclerView.class);
        // The text names both the field and the method that depend on this id.
        View view = Utils.findRequiredView(source, R.id.fl_empty, "field 'vEmpty' and method 'reload'");
        target.vEmpty = view;
        emptyView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.reload();
            }
        });
    }

    @Override
    public void unbind()
    {
        PurchaseRecordFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvTransation = null;
        target.vEmpty = null;

        emptyView.setOnClickListener(null);
        emptyView = null;
    }
}
