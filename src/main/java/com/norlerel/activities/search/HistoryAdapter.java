/*
 * List adapter that shows each saved search keyword as one row. The owning screen swaps in the
 * whole list through setItems and reads entries back by position with getHistoryItem. Rows are
 * recycled through a holder stored in each view's tag.
 */
package com.norlerel.activities.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.db.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private List<SearchHistory> items = new ArrayList<>();
    private Context context;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SearchHistory> items) {
        // Keeps the caller's list reference without copying, so later changes to that list appear
        // on the next redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getHistoryItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across setItems calls.
        return position;
    }

    public SearchHistory getHistoryItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder = null;
        // A fresh row inflates the layout once and caches its TextView in the tag. Recycled rows
        // reuse that holder and skip findViewById.
        if (convertView == null) {
            holder = new HistoryViewHolder();
            convertView = View.inflate(context, R.layout.item_search_history, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_search_history);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }
        holder.titleView.setText(getHistoryItem(position).getKeyword());
        return convertView;
    }

    class HistoryViewHolder {
        TextView titleView;
    }
}
