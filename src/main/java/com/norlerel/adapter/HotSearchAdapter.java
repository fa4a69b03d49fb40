/*
 * Supplies hot-search entries to a FlowLayout as tag views, one text label per entry. setData
 * replaces the owned list and calls the superclass notifyDataChanged. getView casts the given
 * object to HotSearch and hands it to createTagView, which inflates a fresh view each time.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.db.HotSearch;
import com.norlerel.view.flowlayout.FlowLayout;
import com.norlerel.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

public class HotSearchAdapter extends TagAdapter {
    private Context context;
    private List<HotSearch> hotSearches = new ArrayList<HotSearch>();

    public HotSearchAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<HotSearch> hotSearches) {
        this.hotSearches.clear();
        // Entries are copied, so the caller may change its list afterwards without affecting the
        // adapter.
        this.hotSearches.addAll(hotSearches);
        notifyDataChanged();
    }

    @Override
    public int getCount() {
        return hotSearches.size();
    }

    public HotSearch getHotSearch(int position) {
        return hotSearches.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getHotSearch(position);
    }

    public View createTagView(FlowLayout parent, int position, HotSearch hotSearch) {
        // No view is recycled here: every call inflates a new layout.
        View view = View.inflate(context, R.layout.item_empty_hot_search, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_name);
        textView.setText(hotSearch.getName());
        return view;
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        // The cast requires the object passed in to be a HotSearch, such as the one getItem
        // returns.
        return createTagView(parent, position, (HotSearch) o);
    }
}
