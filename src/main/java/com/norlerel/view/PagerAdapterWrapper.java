/*
 * Forwards every query and bind to the wrapped adapter and changes only the bound item's size.
 * Observers registered on the wrapper are also registered on the wrapped adapter, so that
 * adapter's change notifications reach the RecyclerView directly.
 */
package com.norlerel.view;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Hands a RecyclerViewPager the items of another adapter, each stretched to fill the pager.
 */
public class PagerAdapterWrapper<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final RecyclerViewPager pager;
    private final RecyclerView.Adapter<VH> adapter;

    public PagerAdapterWrapper(RecyclerViewPager pager, RecyclerView.Adapter<VH> adapter) {
        this.pager = pager;
        this.adapter = adapter;
        // Ids are forwarded by getItemId, so stable ids must match the wrapped adapter. This runs
        // before any observer is registered, because RecyclerView refuses the change once
        // observers exist.
        setHasStableIds(adapter.hasStableIds());
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        adapter.onBindViewHolder(holder, position);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params == null) {
            // A view that has not been bound yet may have no params. The pager's layout manager
            // then supplies its default kind, so the pager needs a layout manager before binding.
            params = pager.getLayoutManager().generateDefaultLayoutParams();
        }
        // Set on every bind, so any size the wrapped adapter gave the item is replaced by the full
        // pager size.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        // Both adapters hold the observer, so notify calls on either one reach the RecyclerView.
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }
}
