/*
 * Shows a list of category tags, each with its name and an optional cover image. setTags copies
 * the given tags into the adapter's own list, and getView fills a recycled row holder. The
 * showCover flag decides whether the cover view is shown.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 漫画分类适配器
 */
public class TagAdapter extends BaseAdapter {
    private Context context;
    private List<Tags> tags = new ArrayList<>();
    private boolean showCover = false;

    @Override
    public Object getItem(int position) {
        return getTagAt(position);
    }

    public TagAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given tags, so later edits to the caller's list do not change the rows.
     */
    public void setTags(List<Tags> tags) {
        this.tags.clear();
        this.tags.addAll(tags);
        notifyDataSetChanged();
    }

    public void clearTags() {
        this.tags.clear();
        notifyDataSetChanged();
    }

    /**
     * No refresh is triggered, so the value takes effect on the next bind.
     */
    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    public Tags getTagAt(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new TagViewHolder();
            convertView = View.inflate(context, R.layout.item_category, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TagViewHolder) convertView.getTag();
        }

        Tags category = getTagAt(position);
        viewHolder.name.setText(category.getName());
        // Uri.parse does not accept null, so a missing cover is replaced by a fixed string. The
        // string is written back into the Tags object, which keeps the change after this bind.
        if (category.getCover() == null) {
            category.setCover("error");
        }
        viewHolder.cover.setImageURI(Uri.parse(category.getCover()));
        // The image is set before the visibility check, so the cover view gets a URI even when it
        // is hidden.
        viewHolder.cover.setVisibility(showCover ? View.VISIBLE : View.GONE);

        return convertView;
    }

    class TagViewHolder {
        TextView name;
        SimpleDraweeView cover;
    }
}
