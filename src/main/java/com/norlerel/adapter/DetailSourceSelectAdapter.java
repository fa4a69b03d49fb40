/*
 * Fills a list for choosing one of several sources of a manga, with rows grouped under headers per
 * country. Each row shows a source item, and each header shows the name and result count of the
 * SearchGroup whose name equals the row's country. findSearchResultIndex links a row to its group,
 * and the index it returns serves both as the header id and to pick the header text. Rows whose id
 * matches selectedMangaId get a highlighted background.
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
import com.norlerel.activities.search.SearchGroup;
import com.norlerel.model.ModelDetailSourceItem;
import com.norlerel.utils.Logger;
import com.norlerel.view.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class DetailSourceSelectAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    /**
     * setData stores both lists by reference, so later changes to the caller's lists show on the
     * next redraw.
     */
    private List<SearchGroup> searchResults = new ArrayList<SearchGroup>();
    private List<ModelDetailSourceItem> sources = new ArrayList<ModelDetailSourceItem>();
    /**
     * getView dereferences this value, so setSelectedMangaId must be called with a non-null id
     * before rows are drawn.
     */
    private String selectedMangaId;

    public DetailSourceSelectAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SearchGroup> searchResults, List<ModelDetailSourceItem> sources) {
        this.searchResults = searchResults;
        this.sources = sources;
        notifyDataSetChanged();
    }

    public void setSelectedMangaId(String selectedMangaId) {
        this.selectedMangaId = selectedMangaId;
    }

    @Override
    public int getCount() {
        return sources.size();
    }

    public ModelDetailSourceItem getSourceItem(int position) {
        return sources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getSourceItem(position);
    }

    /**
     * Linear search for the first group whose name equals the row's country. It returns that
     * index, or -1 when there is no match, which makes rows of one country share a header id.
     */
    private int findSearchResultIndex(int position) {
        ModelDetailSourceItem item = sources.get(position);
        for (int j = 0; j < searchResults.size(); j++) {
            if (item.getCountry().equals(searchResults.get(j).getName())) {
                return j;
            }
        }

        return -1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = View.inflate(context, R.layout.header_detail_select_source, null);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        Logger.d("DetailSourceSelectAdapter", "getHeaderView position = " + position);

        // When no group matches, the text is cleared, so a recycled header does not keep its
        // previous text.
        int resultIndex = findSearchResultIndex(position);
        if (resultIndex != -1) {
            SearchGroup searchGroup = searchResults.get(resultIndex);
            holder.countText.setText(context.getString(R.string.label_search_result_count,
                    searchGroup.getName(), searchGroup.getCount()));
        } else {
            holder.countText.setText("");
        }

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // The group index is the header id: rows mapping to the same group share it, and unmatched
        // rows all get -1.
        return findSearchResultIndex(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailSourceViewHolder holder;
        if (convertView == null) {
            holder = new DetailSourceViewHolder();
            convertView = View.inflate(context, R.layout.item_detail_select_source, null);

            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.iv_cover);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_source_main);
            holder.author = (TextView) convertView.findViewById(R.id.tv_author);
            holder.chapter = (TextView) convertView.findViewById(R.id.tv_chapter);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sourceName = (TextView) convertView.findViewById(R.id.tv_source_name);
            convertView.setTag(holder);
        } else {
            holder = (DetailSourceViewHolder) convertView.getTag();
        }

        ModelDetailSourceItem item = getSourceItem(position);
        Logger.d("DetailSourceSelectAdapter", "position = " + position + " item.getCover() = " + item.getCover());

        holder.cover.setImageURI(Uri.parse(item.getCover()));
        holder.name.setText(item.getName());
        holder.author.setText(item.getAuthor());
        // The chapter count and source name are formatted into string resources instead of being
        // shown raw.
        holder.chapter.setText(context.getString(R.string.latest_update, item.getChapterCount()));
        holder.sourceName.setText(context.getString(R.string.detail_select_source_from, item.getSourceName()));

        // The selected source gets a fixed tinted colour. Every other row gets the clickable
        // drawable back, so recycled views do not keep the highlight.
        if (selectedMangaId.equals(item.getMangaId())) {
            holder.container.setBackgroundResource(R.color.gray_d8d8_a28);
        } else {
            holder.container.setBackgroundResource(R.drawable.item_click);
        }

        return convertView;
    }

    class HeaderViewHolder {
        TextView countText;
    }

    class DetailSourceViewHolder {
        RelativeLayout container;
        SimpleDraweeView cover;
        TextView author;
        TextView chapter;
        TextView name;
        TextView sourceName;
    }
}
