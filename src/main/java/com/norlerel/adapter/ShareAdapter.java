/*
 * Supplies share targets to an AdapterView: the given shortcuts followed by two label-only entries
 * for "more" and "copy". getView inflates item_share only when there is no view to reuse and
 * caches its views in a tag holder. Entries without a drawable get built-in icons chosen by
 * position.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.model.LauncherItem;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends BaseAdapter {

    private Context context;
    private List<LauncherItem> shareItems = new ArrayList<>();

    public ShareAdapter(Context context, List<LauncherItem> shortcuts) {
        this.context = context;
        // Keeps the caller's list instead of copying it, so the caller's list grows by two
        // entries, and passing the same list again appends two more.
        shareItems = shortcuts;
        shareItems.add(new LauncherItem(null, this.context.getString(R.string.account_share_more), null, 100));
        shareItems.add(new LauncherItem(null, this.context.getString(R.string.account_share_copy), null, 100));
    }

    @Override
    public int getCount() {
        return shareItems.size();
    }

    public LauncherItem getShareItem(int position) {
        return shareItems.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getShareItem(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareViewHolder viewHolder;
        // A recycled view already carries its ShareViewHolder in its tag, so lookups happen only
        // on first inflation.
        if (convertView == null) {
            viewHolder = new ShareViewHolder();
            convertView = View.inflate(context, R.layout.item_share, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShareViewHolder) convertView.getTag();
        }
        LauncherItem shareItem = getShareItem(position);
        viewHolder.nameView.setText(shareItem.getTitle());
        if (shareItem.getIcon() != null) {
            viewHolder.iconView.setImageDrawable(shareItem.getIcon());
        } else {
            // Entries without an icon get the copy icon in the last position and the "more" icon
            // anywhere else. With the constructor's order, these are the copy and "more" entries.
            if (position == getCount() - 1) {
                viewHolder.iconView.setImageResource(R.mipmap.ic_copy_share);
            } else {
                viewHolder.iconView.setImageResource(R.mipmap.ic_more_share);
            }
        }
        return convertView;
    }

    class ShareViewHolder {
        TextView nameView;

        ImageView iconView;
    }
}
