/*
 * Binds a list of Tags records to category grid or list cells, showing a name, a cover image and
 * an optional count badge. setTags and clear replace the adapter's own list and redraw. getView
 * reuses cell views through a holder kept in the view tag, and bindCount decides the badge from
 * the tag type, a stored preference and the showCount flag.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.db.Tags;
import com.norlerel.utils.ConstantPrefs;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    /**
     * The adapter owns this list: setTags copies the entries in rather than keeping the caller's
     * list.
     */
    private List<Tags> tags = new ArrayList<Tags>();
    private boolean showCount = false;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setTags(List<Tags> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        notifyDataSetChanged();
    }

    public void clear() {
        this.tags.clear();
        notifyDataSetChanged();
    }

    /**
     * This does not call notifyDataSetChanged, so the change shows only on the next redraw.
     */
    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    public Tags getTagItem(int position) {
        return tags.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getTagItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder;

        // A new cell is inflated only when nothing can be recycled. Its child views are looked up
        // once and kept in the tag.
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = View.inflate(context, R.layout.item_category, null);
            holder.name = ((TextView) convertView.findViewById(R.id.tv_name));
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover);
            holder.count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        Tags tag = getTagItem(position);

        holder.name.setText(tag.getName());

        // A missing cover is replaced on the model object itself, so Uri.parse never receives
        // null.
        if (tag.getCover() == null) {
            tag.setCover("error");
        }

        bindCount(holder, tag);

        Uri coverUri = Uri.parse(tag.getCover());
        holder.cover.setImageURI(coverUri);
        return convertView;
    }

    private void bindCount(CategoryViewHolder holder, Tags tag) {
        // Type 2 rows ignore showCount and their own count. They show "New" only while the
        // rank-update preference is set.
        if (tag.getType().intValue() == 2) {
            if (ConstantPrefs.getRankUpdate(context)) {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText("New");
            } else {
                holder.count.setVisibility(View.GONE);
            }
        } else if (tag.getCount() != null && tag.getCount() > 0 && showCount) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText("+" + tag.getCount());
        } else {
            holder.count.setVisibility(View.GONE);
        }
    }

    class CategoryViewHolder {
        SimpleDraweeView cover;
        TextView name;
        TextView count;
    }
}
