/*
 * Shows history records in an AdapterView. Each row holds a cover, a name, an author and a
 * latest-update line built from the record's chapter count. Rows are recycled through a holder
 * stored in each row view's tag.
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
import com.norlerel.db.History;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {

    private Context context;

    /**
     * Kept by reference, not copied, so changes the caller makes to this list appear once
     * notifyDataSetChanged is called.
     */
    private List<History> histories;

    public HistoryAdapter(Context context, List<History> histories) {
        this.context = context;
        this.histories = histories;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final History item = (History) getItem(position);

        ViewHolder holer = null;
        // Only a new row inflates the layout and looks up its child views; a recycled row reuses
        // the holder in its tag, which skips those lookups on every scroll.
        if (convertView == null) {
            holer = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_history, null);
            holer.cover = (SimpleDraweeView) convertView.findViewById(R.id.ivCover);
            holer.author = (TextView) convertView.findViewById(R.id.tvAuthor);
            holer.chapter = (TextView) convertView.findViewById(R.id.tvChapter);
            holer.name = (TextView) convertView.findViewById(R.id.tvName);

            convertView.setTag(holer);
        } else {
            holer = (ViewHolder) convertView.getTag();
        }

        holer.cover.setImageURI(Uri.parse(item.getCover()));
        holer.name.setText(item.getName());
        holer.author.setText(item.getAuthor());
        // The latest_update string takes the chapter count as its format argument.
        holer.chapter.setText(context.getString(R.string.latest_update, item.getChapterCount()));

        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView cover;

        TextView name;

        TextView author;

        TextView chapter;
    }

}
