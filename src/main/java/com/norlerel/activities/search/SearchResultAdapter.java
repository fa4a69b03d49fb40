/*
 * Backs a sticky-header search result list: the flat list of Latest items becomes the rows, and
 * each SearchResultGroup becomes a section header showing its source name and count. Both lists
 * are replaced together through setData. Row and header views are recycled, with a view holder
 * kept in each view's tag. getCount counts only items, while section sizes come from each group's
 * own getCount.
 */
package com.norlerel.activities.search;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.db.Latest;
import com.norlerel.view.stickygridheaders.StickyHeaderAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter implements StickyHeaderAdapter {

    private List<SearchResultGroup> sections = new ArrayList<>();
    private List<Latest> items = new ArrayList<>();
    private Context context;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's lists as given, not copies, then notifies the attached view so it
     * redraws from the new data.
     */
    public void setData(List<SearchResultGroup> sections, List<Latest> items) {
        this.sections = sections;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCountInSection(int section) {
        // An out-of-range section index throws from List.get; the value is the group's own count,
        // not derived from items.
        return sections.get(section).getCount();
    }

    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getCount() {
        // Headers are not counted here; only result rows are.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getLatest(i);
    }

    public Latest getLatest(int position) {
        return items.get(position);
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        HeaderViewHolder holder;
        // A view is inflated only when there is none to recycle; its holder is cached in the tag
        // so reuse skips the findViewById lookups.
        if (view == null) {
            holder = new HeaderViewHolder();
            rowView = View.inflate(context, R.layout.item_search_header, null);
            holder.countView = (TextView) rowView.findViewById(R.id.tv_count);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (HeaderViewHolder) rowView.getTag();
        }

        SearchResultGroup group = sections.get(i);
        // The format takes the source name and the group count, so a group with count 12 shows
        // that source's name with 12.
        holder.countView.setText(context.getString(R.string.label_search_result_count, group.getSourceName(), group.getCount()));
        return rowView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView;
        ResultViewHolder holder;
        if (view == null) {
            holder = new ResultViewHolder();
            rowView = View.inflate(context, R.layout.item_search_result, null);
            holder.cover = (SimpleDraweeView) rowView.findViewById(R.id.ivCover);
            holder.author = (TextView) rowView.findViewById(R.id.tvAuthor);
            holder.chapter = (TextView) rowView.findViewById(R.id.tvChapter);
            holder.name = (TextView) rowView.findViewById(R.id.tvName);
            rowView.setTag(holder);
        } else {
            rowView = view;
            holder = (ResultViewHolder) rowView.getTag();
        }

        Latest latest = getLatest(i);
        // The cover string is parsed as a URI and handed to the Fresco drawee, which loads the
        // image itself.
        holder.cover.setImageURI(Uri.parse(latest.getCover()));
        holder.name.setText(latest.getName());
        holder.author.setText(latest.getAuthor());
        // The chapter line is the latest_update string formatted with the chapter count.
        holder.chapter.setText(context.getString(R.string.latest_update, latest.getChapterCount()));
        return rowView;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it is not stable when the data changes.
        return position;
    }

    class HeaderViewHolder {
        TextView countView;
    }

    class ResultViewHolder {
        SimpleDraweeView cover;

        TextView name;

        TextView author;

        TextView chapter;
    }
}
