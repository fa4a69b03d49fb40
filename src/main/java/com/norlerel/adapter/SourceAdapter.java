/*
 * Lists candidate source entries for one manga under sticky headers, one header per matching
 * search result group. A row's header is the first group whose name equals the row's country. Its
 * index serves as the header id, and the header shows that group's name and count. The row for the
 * manga set through setMangaId is drawn with a different background.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.activities.search.SearchResultGroup;
import com.norlerel.model.ModelDetailSourceItem;
import com.norlerel.view.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SourceAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    private List<SearchResultGroup> searchResults = new ArrayList<>();
    private List<ModelDetailSourceItem> sources = new ArrayList<>();
    /**
     * Compared with every row in getView, so setMangaId must be called before the list draws, or a
     * null here throws.
     */
    private String mangaId;

    @Override
    public Object getItem(int position) {
        return getSourceAt(position);
    }

    public SourceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores both lists by reference. Row headers come from searchResults, so the two lists should
     * be set together, as they are here.
     */
    public void setData(List<SearchResultGroup> searchResults, List<ModelDetailSourceItem> sources) {
        this.searchResults = searchResults;
        this.sources = sources;
        notifyDataSetChanged();
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    @Override
    public int getCount() {
        return sources.size();
    }

    public ModelDetailSourceItem getSourceAt(int position) {
        return sources.get(position);
    }

    /**
     * A linear scan over the groups that returns the first index whose source name equals the
     * row's country, or -1 when none does. The row's country must not be null.
     */
    private int findSearchResultIndex(int position) {
        ModelDetailSourceItem item = sources.get(position);

        int resultCount = searchResults.size();
        for (int i = 0; i < resultCount; i++) {
            if (item.getCountry().equals(searchResults.get(i).getSourceName())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new HeaderViewHolder();
            convertView = View.inflate(context, R.layout.header_detail_select_source, null);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }

        // If no group matches, the header shows no text.
        int resultPosition = findSearchResultIndex(position);
        if (resultPosition == -1) {
            viewHolder.countText.setText("");
            return convertView;
        }

        SearchResultGroup result = searchResults.get(resultPosition);
        viewHolder.countText.setText(context.getString(
                R.string.label_search_result_count, result.getSourceName(), result.getCount()));

        return convertView;
    }

    /**
     * Rows that map to the same group get the same id and so share a header. All unmatched rows
     * share -1.
     */
    @Override
    public long getHeaderId(int position) {
        return findSearchResultIndex(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ItemViewHolder();
            convertView = View.inflate(context, R.layout.item_detail_select_source, null);
            viewHolder.cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover);
            viewHolder.root = (RelativeLayout) convertView.findViewById(R.id.rl_source_main);
            viewHolder.author = (TextView) convertView.findViewById(R.id.tv_author);
            viewHolder.chapter = (TextView) convertView.findViewById(R.id.tv_chapter);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.sourceName = (TextView) convertView.findViewById(R.id.tv_source_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        ModelDetailSourceItem item = getSourceAt(position);
        viewHolder.cover.setImageURI(Uri.parse(item.getCover()));
        viewHolder.name.setText(item.getName());
        viewHolder.author.setText(item.getAuthor());
        viewHolder.chapter.setText(context.getString(R.string.latest_update, item.getChapterCount()));
        viewHolder.sourceName.setText(context.getString(R.string.detail_select_source_from, item.getSourceName()));

        // Marks the row whose manga id matches the current manga. All other rows get the normal
        // clickable background.
        if (mangaId.equals(item.getMangaId())) {
            viewHolder.root.setBackgroundResource(R.color.gray_d8d8_a28);
        } else {
            viewHolder.root.setBackgroundResource(R.drawable.item_click);
        }

        return convertView;
    }

    class HeaderViewHolder {
        TextView countText;
    }

    class ItemViewHolder {
        SimpleDraweeView cover;
        TextView author;
        TextView name;
        TextView chapter;
        TextView sourceName;
        RelativeLayout root;
    }
}
