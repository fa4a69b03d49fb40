/*
 * Lists selectable sources in a dialog, grouped under sticky headers by country. A row's header id
 * is the position of its country in the country list given to setSources. Each row shows the
 * source name, a "N+" book count when N is above 0, and a selected icon for the source whose id
 * equals selectedId.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.db.Source;
import com.norlerel.view.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择网区适配器
 */
public class SourceSelectAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private Context context;
    private List<Source> sources = new ArrayList<>();
    private List<String> countries = new ArrayList<>();
    /**
     * Starts at -1, so no row shows as selected until setSelectedId gives an id that some source
     * has.
     */
    private int selectedId = -1;

    @Override
    public Object getItem(int position) {
        return getSourceAt(position);
    }

    public SourceSelectAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the sources into the adapter's own list but keeps the countries list by reference.
     */
    public void setSources(List<Source> sources, List<String> countries) {
        this.countries = countries;
        this.sources.clear();
        this.sources.addAll(sources);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sources.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Triggers no refresh, so the icon changes at the next bind.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public Source getSourceAt(int position) {
        return this.sources.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Source source = getSourceAt(position);
        ItemViewHolder viewHolder;

        // A recycled view is reused only when its tag is an item holder. Any other view is
        // replaced by a newly inflated item row.
        if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
            viewHolder = new ItemViewHolder();
            convertView = View.inflate(context, R.layout.item_dlg_source_select, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.ivSelected);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tvSourceName);
            viewHolder.countLabel = (TextView) convertView.findViewById(R.id.tvRemark);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder) convertView.getTag();
        }

        updateSelection(source, viewHolder);
        // A count of 0 or less hides the label. The text is still set, for example "12+" for 12
        // books.
        viewHolder.countLabel.setVisibility(source.getBookCount() > 0 ? View.VISIBLE : View.GONE);
        viewHolder.countLabel.setText(source.getBookCount() + "+");
        viewHolder.name.setText(source.getName());

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new HeaderViewHolder();
            convertView = View.inflate(context, R.layout.layout_dlg_source_header, null);
            viewHolder.countryText = (TextView) convertView.findViewById(R.id.tv_country);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HeaderViewHolder) convertView.getTag();
        }

        Source source = getSourceAt(position);
        viewHolder.countryText.setText(source.getCountry());

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Returns the index of the row's country in the country list, or -1 when the list lacks
        // that country. All such rows share one header.
        Source source = sources.get(position);
        return countries.indexOf(source.getCountry());
    }

    /**
     * 更新選中狀態
     */
    private void updateSelection(Source source, ItemViewHolder viewHolder) {
        if (source.getId().intValue() == selectedId) {
            viewHolder.icon.setSelected(true);
        } else {
            viewHolder.icon.setSelected(false);
        }
    }

    class ItemViewHolder {
        ImageView icon;
        TextView name;
        TextView countLabel;
    }

    class HeaderViewHolder {
        TextView countryText;
    }
}
