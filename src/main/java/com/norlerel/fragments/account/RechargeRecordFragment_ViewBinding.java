/*
 * Connects RechargeRecordFragment to its inflated layout. The constructor finds rv_transaction and
 * fl_empty in source, assigns them to the fragment's package-private fields, and sends clicks on
 * fl_empty to reload through a debouncing listener. unbind clears the fields and the listener, and
 * it works once only, because target is set to null. A second call throws IllegalStateException.
 */
package com.norlerel.fragments.account;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class RechargeRecordFragment_ViewBinding implements Unbinder
{
    private RechargeRecordFragment target;
    /**
     * Held here so the click listener can still be removed after the fragment's vEmpty has been
     * set to null.
     */
    private View                   emptyView;

    public RechargeRecordFragment_ViewBinding(final RechargeRecordFragment target, View source)
    {
        this.target = target;

        target.rvTransation = Utils.findRequiredViewAsType(source, R.id.rv_transaction, "field 'rvTransation'",
            PullToRefreshRecyclerView.class);
        // The text names the field and the method that both need this id.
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
        RechargeRecordFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvTransation = null;
        target.vEmpty = null;

        emptyView.setOnClickListener(null);
        emptyView = null;
    }
}
