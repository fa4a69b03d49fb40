/*
 * Checks that the sticky-header list and grid wrap a plain adapter so that each group or section
 * shows its header view. GroupAdapter supplies six one-letter rows with header ids, and texts
 * flattens a built row view into nested text lists. Both tests ask the wrapped adapter from
 * getAdapter for every row and compare the flattened texts. The grid test also checks that the
 * empty view is hidden once a non-empty adapter is set, and that a click on a cell inside a grid
 * row reports the item's own position.
 */
package com.norlerel.view.stickylistheaders;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norlerel.view.stickygridheaders.StickyGridHeadersGridView;
import com.norlerel.view.stickygridheaders.StickyHeaderAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StickyListHeadersListViewTest {

    /**
     * Robolectric's application context, used to build every view in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** rows "a".."f" under header ids 0 0 1 1 1 2 */
    class GroupAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        /**
         * Position i belongs to group headerIds[i]. A new group starts wherever the id differs
         * from the previous row, here at positions 0, 2 and 5.
         */
        final long[] headerIds = {0, 0, 1, 1, 1, 2};

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Builds a new TextView on every call and ignores convertView, so each header is a
            // fresh view that the test can flatten.
            TextView header = new TextView(context);
            header.setText("header " + headerIds[position]);
            return header;
        }

        @Override
        public long getHeaderId(int position) {
            return headerIds[position];
        }

        @Override
        public int getCount() {
            return headerIds.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the one-letter slice of "abcdef" at the given position, so position 2 gives
            // "c". This stays in range because getCount is 6.
            return "abcdef".substring(position, position + 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = new TextView(context);
            row.setText((String) getItem(position));
            return row;
        }
    }

    /**
     * Flattens a view tree to text. A TextView gives its text, a ViewGroup gives the bracketed
     * list of its children's results (recursively), and any other view gives an empty string. For
     * example, a header above row "a" gives "[header 0, a]", and a grid row with an empty third
     * cell gives "[a, b, ]".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (!(view instanceof ViewGroup)) {
            return "";
        }
        ViewGroup group = (ViewGroup) view;
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(texts(group.getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void listShowsEachGroupsHeaderAboveItsFirstRow() {
        // The wrapped adapter keeps one row per item, six in all. A row that starts a group holds
        // the header view above the item view, while a row inside a group holds only the item.
        StickyListHeadersListView listView = new StickyListHeadersListView(context);
        listView.setAdapter(new GroupAdapter());
        ListAdapter rows = listView.getAdapter();
        FrameLayout parent = new FrameLayout(context);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            shown.add(texts(rows.getView(i, null, parent)));
        }
        assertEquals("[[header 0, a], [b], [header 1, c], [d], [e], [header 2, f]]", shown.toString());
        // getItem is not shifted by the headers: row 2 still returns item "c".
        assertEquals("c", rows.getItem(2));
    }

    @Test
    public void gridShowsSectionHeadersAndReportsItemPositions() {
        StickyGridHeadersGridView gridView = new StickyGridHeadersGridView(context);
        final GroupAdapter items = new GroupAdapter();
        // Splits the five items into sections of 2 and 3 (items 0-1 and 2-4). getCount below
        // returns their sum, 5, and getItem and getView pass through to GroupAdapter.
        StickyHeaderAdapter sections = new StickyHeaderAdapter() {
            final int[] counts = {2, 3};

            @Override
            public int getCountInSection(int section) {
                return counts[section];
            }

            @Override
            public int getSectionCount() {
                return counts.length;
            }

            @Override
            public View getHeaderView(int section, View convertView, ViewGroup parent) {
                TextView header = new TextView(context);
                header.setText("section " + section);
                return header;
            }

            // the rest is the items' adapter
            public int getCount() { return 5; }
            public Object getItem(int position) { return items.getItem(position); }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return items.getView(position, convertView, parent); }
            public boolean hasStableIds() { return false; }
            public int getItemViewType(int position) { return 0; }
            public int getViewTypeCount() { return 1; }
            public boolean isEmpty() { return false; }
            public boolean areAllItemsEnabled() { return true; }
            public boolean isEnabled(int position) { return true; }
            public void registerDataSetObserver(android.database.DataSetObserver observer) { }
            public void unregisterDataSetObserver(android.database.DataSetObserver observer) { }
        };
        // Collects the position that onItemClick reports for each click.
        final List<Integer> clicked = new ArrayList<>();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked.add(position);
            }
        });
        // The empty view is added before the adapter. Setting an adapter whose isEmpty is false
        // then hides that view with GONE.
        View empty = new View(context);
        gridView.addEmptyView(empty);
        gridView.setAdapter(sections);
        assertEquals(View.GONE, empty.getVisibility());

        // The grid's wrapped adapter lists one row per section header and one row per line of up
        // to three cells. With sections of 2 and 3 that gives header, [a, b, ], header, [c, d, e].
        ListAdapter rows = gridView.getAdapter();
        FrameLayout parent = new FrameLayout(context);
        List<String> shown = new ArrayList<>();
        // the last row is the empty view's
        for (int i = 0; i < rows.getCount() - 1; i++) {
            shown.add(texts(rows.getView(i, null, parent)));
        }
        // three columns by default: section 1 ("c", "d", "e") fills one row
        assertEquals("[section 0, [a, b, ], section 1, [c, d, e]]", shown.toString());

        // Row 3 is section 1's line of cells, and its child 1 is the cell showing "d".
        ViewGroup secondSectionRow = (ViewGroup) rows.getView(3, null, parent);
        // The click should reach onItemClick with the item position 3 (two items in section 0,
        // plus index 1 in section 1) rather than the row index.
        secondSectionRow.getChildAt(1).performClick();
        assertEquals("[3]", clicked.toString());
    }
}
