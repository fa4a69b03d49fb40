/*
 * Wraps a StickyListHeadersAdapter passed to setAdapter in HeaderWrapperAdapter, which hands the
 * ListView the same count, items, ids, view types, enabled flags and observers. Only getView
 * differs: each row is a WrapperView, and when startsGroup finds that the row's header id differs
 * from the previous row's, the adapter's header view is stacked above the row's own view. Any
 * other adapter goes to ListView unchanged.
 */
package com.norlerel.view.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that shows a group's header above the first row of each group of a
 * StickyListHeadersAdapter. Positions and ids stay the adapter's.
 */
public class StickyListHeadersListView extends ListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only this branch adds headers. The ListView then holds the wrapper rather than the
        // caller's adapter, but positions and ids still map one to one.
        super.setAdapter(adapter instanceof StickyListHeadersAdapter
                ? new HeaderWrapperAdapter((StickyListHeadersAdapter) adapter) : adapter);
    }

    /**
     * A row: the group header (when the row starts a group) above the adapter's own view.
     */
    static class WrapperView extends LinearLayout {
        /**
         * Both fields outlive reuse, so the next getView on this row can pass the previous header
         * and item back to the adapter as convertView.
         */
        View header;
        View item;

        WrapperView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    static class HeaderWrapperAdapter implements ListAdapter {
        private final StickyListHeadersAdapter adapter;

        HeaderWrapperAdapter(StickyListHeadersAdapter adapter) {
            this.adapter = adapter;
        }

        /**
         * With header ids 5, 5, 7, positions 0, 1 and 2 give true, false and true. The
         * short-circuit on position 0 means getHeaderId(-1) is never asked.
         */
        boolean startsGroup(int position) {
            return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WrapperView row = convertView instanceof WrapperView ? (WrapperView) convertView : new WrapperView(parent.getContext());
            // A recycled row still holds its old children. Clearing them lets a row that once
            // began a group be reused for one that does not, and avoids addView failing on a child
            // that is already attached here.
            row.removeAllViews();
            if (startsGroup(position)) {
                // The old header is offered for reuse even if it belonged to another group. When
                // the row doesn't start a group, the header stays in row.header but is not
                // attached.
                row.header = adapter.getHeaderView(position, row.header, row);
                row.addView(row.header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.item = adapter.getView(position, row.item, row);
            row.addView(row.item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
