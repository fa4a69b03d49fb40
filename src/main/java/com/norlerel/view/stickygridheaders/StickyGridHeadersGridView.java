/*
 * Shows a sectioned grid inside a ListView. When given a StickyHeaderAdapter, setAdapter wraps it
 * in SectionRowsAdapter, which turns sections into list rows; each row is either a section header
 * or a horizontal LinearLayout of up to numColumns item cells. Item views get click handlers that
 * report the adapter's item position to the stored listener, because ListView's own item clicks
 * would report row positions. The empty view is a footer whose visibility follows the source
 * adapter's count; it is refreshed when the adapter is set and whenever the source adapter reports
 * a change.
 */
package com.norlerel.view.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of a StickyHeaderAdapter's items, each section under its header row, with footer views
 * below. Item clicks report the adapter's item position. A view given to addEmptyView shows at the
 * bottom only while the adapter has no items.
 */
public class StickyGridHeadersGridView extends ListView {

    /**
     * The namespace used to read the standard numColumns attribute from the layout.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final int numColumns;
    private View emptyView;
    private AdapterView.OnItemClickListener onItemClickListener;

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Columns come from the standard numColumns attribute, default 3, and never drop below 1,
        // so the row loop in buildRows always moves forward.
        numColumns = Math.max(1, attrs == null ? 3 : attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 3));
    }

    public void addEmptyView(View view) {
        emptyView = view;
        // Added as a footer that cannot be selected, so it sits below all rows.
        addFooterView(view, null, false);
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // The listener is kept here instead of being passed to ListView, because clicks are
        // handled on each item view.
        onItemClickListener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        // Any other adapter is used as a plain list adapter, with no section rows.
        if (adapter instanceof StickyHeaderAdapter) {
            SectionRowsAdapter rowsAdapter = new SectionRowsAdapter((StickyHeaderAdapter) adapter);
            // Set before super.setAdapter, because registering the wrapper is what also registers
            // this observer on the source adapter.
            rowsAdapter.emptyViewObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    showEmptyView(adapter);
                }
            };
            super.setAdapter(rowsAdapter);
        } else {
            super.setAdapter(adapter);
        }
        // Uses the count of the adapter passed in, not the row count of the wrapper.
        showEmptyView(adapter);
    }

    private void showEmptyView(ListAdapter adapter) {
        if (emptyView != null) {
            // A null adapter counts as empty.
            emptyView.setVisibility(adapter != null && adapter.getCount() > 0 ? GONE : VISIBLE);
        }
    }

    /**
     * Turns sections of items into rows: one header row per section, then rows of numColumns
     * items.
     */
    class SectionRowsAdapter extends BaseAdapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEMS = 1;
        private final StickyHeaderAdapter adapter;
        /** per row: -1 - section for a header row, else the position of its first item */
        private final List<Integer> rows = new ArrayList<>();

        /**
         * Passes changes in the source adapter on to the list, which then reads getCount again and
         * so rebuilds the rows.
         */
        private final DataSetObserver sourceObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };
        DataSetObserver emptyViewObserver;
        /**
         * Counts the list's observers, so the source adapter is observed from the first
         * registration until the last unregistration.
         */
        private int observerCount;

        SectionRowsAdapter(StickyHeaderAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            if (observerCount++ == 0) {
                adapter.registerDataSetObserver(sourceObserver);
                if (emptyViewObserver != null) {
                    adapter.registerDataSetObserver(emptyViewObserver);
                    // Runs once on attach so the empty view matches the current data.
                    emptyViewObserver.onChanged();
                }
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            if (--observerCount == 0) {
                adapter.unregisterDataSetObserver(sourceObserver);
                if (emptyViewObserver != null) {
                    adapter.unregisterDataSetObserver(emptyViewObserver);
                }
            }
        }

        private void buildRows() {
            rows.clear();
            int item = 0;
            for (int section = 0; section < adapter.getSectionCount(); section++) {
                // The header row for section s is stored as -1 - s, which is always negative:
                // section 0 is -1 and section 2 is -3.
                rows.add(-1 - section);
                int end = item + adapter.getCountInSection(section);
                // Adds one row per numColumns items; for example, a 7-item section with 3 columns
                // starting at item 0 gives rows at 0, 3 and 6.
                for (; item < end; item += numColumns) {
                    rows.add(item);
                }
                // The loop can overshoot the section end (9 instead of 7 above), so item is reset
                // to start the next section at the right position.
                item = end;
            }
        }

        @Override
        public int getCount() {
            // Rows are rebuilt whenever the list reads the count, which happens after a change
            // notification, so rows keeps pace with the source.
            buildRows();
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types let the list recycle header views only as headers and row layouts
            // only as rows.
            return rows.get(position) < 0 ? TYPE_HEADER : TYPE_ITEMS;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int row = rows.get(position);
            if (row < 0) {
                // A header row's value decodes back to its section number.
                return adapter.getHeaderView(-1 - row, convertView, parent);
            }
            // A recycled row is reused along with its cells; otherwise a new, empty row is
            // created.
            LinearLayout rowView = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(parent.getContext());
            // Cells past the end of the section are left empty instead of being filled with the
            // next section's items.
            int sectionEnd = sectionEnd(row);
            for (int column = 0; column < numColumns; column++) {
                View cell = column < rowView.getChildCount() ? rowView.getChildAt(column) : null;
                final int item = row + column;
                if (item < sectionEnd) {
                    // A placeholder is never handed to the source adapter for reuse; only a real
                    // item view is.
                    View itemView = adapter.getView(item, cell instanceof Placeholder ? null : cell, rowView);
                    // A new listener is set on every bind and captures this item's position, so
                    // recycled views report their current item.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(StickyGridHeadersGridView.this, v, item, adapter.getItemId(item));
                            }
                        }
                    });
                    cell = itemView;
                } else if (!(cell instanceof Placeholder)) {
                    // Empty cells get a placeholder so that columns stay equal in width.
                    cell = new Placeholder(parent.getContext());
                }
                // Removes the old child at this column when the cell has changed.
                if (column < rowView.getChildCount() && rowView.getChildAt(column) != cell) {
                    rowView.removeViewAt(column);
                }
                // A cell already in the row stays where it is; a new one is inserted at its column
                // with width 0 and weight 1, sharing the row equally.
                if (cell.getParent() == null) {
                    rowView.addView(cell, column, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
            }
            return rowView;
        }

        /**
         * Returns the position just after the last item of the section that holds item, by summing
         * section sizes until the sum passes it; for example, sizes 4 and 5 with item 6 give 9.
         */
        private int sectionEnd(int item) {
            int end = 0;
            for (int section = 0; section < adapter.getSectionCount(); section++) {
                end += adapter.getCountInSection(section);
                if (item < end) {
                    break;
                }
            }
            return end;
        }
    }

    /** fills the empty cells of a section's last row */
    static class Placeholder extends View {
        Placeholder(Context context) {
            super(context);
        }
    }
}
