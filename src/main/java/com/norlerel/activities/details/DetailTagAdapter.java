/*
 * Supplies tag strings to a FlowLayout, each drawn as a freshly inflated item_details_tag view
 * whose tv_category text is the tag. setTags replaces the list and calls notifyDataChanged so the
 * layout redraws; getView casts the item from getItem back to String.
 */
package com.norlerel.activities.details;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.view.flowlayout.FlowLayout;
import com.norlerel.view.flowlayout.TagAdapter;

import java.util.ArrayList;
import java.util.List;

public class DetailTagAdapter extends TagAdapter {
    private Context context;
    private List<String> tags = new ArrayList<>();

    public DetailTagAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given tags into its own list, so later changes to the caller's list are not seen;
     * null leaves it empty.
     */
    public void setTags(List<String> tags) {
        this.tags.clear();
        if (tags != null) this.tags.addAll(tags);
        notifyDataChanged();
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return getTag(position);
    }

    public String getTag(int position) {
        return tags.get(position);
    }

    @Override
    public View getView(FlowLayout parent, int position, Object t) {
        return createTagView(parent, position, (String) t);
    }

    /**
     * Inflates a new view on every call and never reuses earlier ones.
     */
    public View createTagView(FlowLayout parent, int position, String tag) {
        View convertView = View.inflate(context, R.layout.item_details_tag, null);
        TextView tvChapter = (TextView) convertView.findViewById(R.id.tv_category);
        tvChapter.setText(tag);
        return convertView;
    }
}
