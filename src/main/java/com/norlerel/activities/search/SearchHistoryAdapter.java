/*
 * List adapter for the search-history ListView. setItems keeps the caller's list object itself and
 * notifies the list. getView reuses rows through a ViewHolder stored in the view tag and sets only
 * the history name.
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

public class SearchHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<SearchHistory> items = new ArrayList<>();

    public SearchHistoryAdapter(Context c) {
        this.context = c;
    }

    public void setItems(List<SearchHistory> items) {
        // The list is shared with the caller, so changes the caller makes to it appear after the
        // next notify.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getHistoryAt(position);
    }

    public SearchHistory getHistoryAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since this adapter supplies no stable id for history
        // entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_search_history, null);
            holder.nameView = convertView.findViewById(R.id.tv_search_history);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(getHistoryAt(position).getName());
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
    }
}
