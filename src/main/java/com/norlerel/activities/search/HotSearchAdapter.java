/*
 * Feeds hot-search entries to a TagFlowLayout. setItems replaces the adapter's own list and
 * notifies the layout. Each tag is a freshly inflated item_search_hot view showing the entry's
 * name.
 */
package com.norlerel.activities.search;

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
    /**
     * setItems copies entries into this list with addAll, so later changes to the caller's list
     * don't reach the adapter.
     */
    private List<HotSearch> items = new ArrayList<>();

    public HotSearchAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<HotSearch> data) {
        items.clear();
        items.addAll(data);
        notifyDataChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getHotSearchAt(position);
    }

    public HotSearch getHotSearchAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(FlowLayout parent, int position, Object o) {
        return createTagView(parent, position, (HotSearch)o);
    }

    /**
     * Inflates a new view for every tag instead of reusing one. The entry is cast from the Object
     * handed to getView.
     */
    public View createTagView(FlowLayout parent, int position, HotSearch hotSearch) {
        View convertView = View.inflate(context, R.layout.item_search_hot, null);
        TextView nameView = convertView.findViewById(R.id.tv_name);
        nameView.setText(hotSearch.getName());
        return convertView;
    }
}
