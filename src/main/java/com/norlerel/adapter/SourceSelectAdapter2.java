/*
 * Shows sources grouped under sticky country headers, where some rows are placeholders that expand
 * a country's list. A row whose Source is null, or whose id is null or -1, is such a placeholder.
 * expandSource replaces it with that country's remaining sources read through MangaDbManager.
 * getView draws either a placeholder or a source row with its new tag, selection state, book count
 * and a detail icon that reports to OnSourceClickListener. getHeaderId groups rows by their
 * country's index in the list given to setSources.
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
import com.norlerel.utils.Logger;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.stickylistheaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class SourceSelectAdapter2 extends BaseAdapter implements StickyListHeadersAdapter {

    private Context context;

    /**
     * loadSourcesByCountry drops this many entries from the front of a country's database result
     * during expansion.
     */
    public final int headerCount = 4;

    private OnSourceClickListener listener;

    private List<Source> sources = new ArrayList<>();

    private List<String> countries = new ArrayList<>();

    /**
     * The default -1 matches no source. setSelectedId doesn't notify, so the list must be
     * refreshed to show a change.
     */
    private int selectedId = -1;

    /**
     * While this list is empty, updateNewTag shows no new tags at all.
     */
    private List<Integer> lastSourceIds = new ArrayList<>();

    public SourceSelectAdapter2(Context context) {
        super();
        this.context = context;
    }

    public void setOnSourceClickListener(OnSourceClickListener listener) {
        this.listener = listener;
    }

    public void setSources(List<Source> sources, List<String> countries) {
        // countries is kept by reference, while the sources are copied into the adapter's own
        // list.
        this.countries = countries;
        this.sources.clear();
        this.sources.addAll(sources);
        notifyDataSetChanged();
    }

    public void expandSource(int position) {
        // position must hold a placeholder that has a country. It is removed and the remaining
        // sources are inserted at the same index, so they appear where the placeholder was.
        Source source = getSource(position);
        List<Source> list = loadSourcesByCountry(source.getCountry());
        sources.remove(position);
        sources.addAll(position, list);
        notifyDataSetChanged();
    }

    // all sources of the country, without the first ones already shown
    private List<Source> loadSourcesByCountry(String country) {
        List<Source> list = MangaDbManager.getInstance(context).loadSourcesByCountry(country);
        // Indexes are removed from 3 down to 0 so each removal doesn't shift the ones still to
        // come. The result must hold at least four entries, or remove throws
        // IndexOutOfBoundsException.
        for (int i = headerCount - 1; i >= 0; i--) {
            list.remove(i);
        }
        return list;
    }


    @Override
    public int getCount() {
        return sources.size();
    }

    public void setSelectedId(int id) {
        this.selectedId = id;
    }


    public Source getSource(int position) {
        return sources.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getSource(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Placeholder and source rows use different layouts, so convertView is reused only when
        // its tag holds the holder type this row needs.
        if (getSource(i)==null||getSource(i).getId()==null||getSource(i).getId()==-1){
            if (convertView==null||!(convertView.getTag() instanceof ExpandViewHolder)){
                ExpandViewHolder viewHolder = new ExpandViewHolder();
                convertView = View.inflate(context, R.layout.item_source_expand,null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_expand);
                convertView.setTag(viewHolder);
            }
        }else {
            final Source source = getSource(i);
            SourceViewHolder sourceViewHolder;
            if (convertView!=null&&convertView.getTag() instanceof SourceViewHolder){
                sourceViewHolder = (SourceViewHolder) convertView.getTag();
            }else {
                sourceViewHolder = new SourceViewHolder();
                convertView = View.inflate(context, R.layout.item_source_select,null);
                sourceViewHolder.detailIcon = (ImageView) convertView.findViewById(R.id.ivDetailInfo);
                sourceViewHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.ivSelected);
                sourceViewHolder.newTag = (TextView) convertView.findViewById(R.id.tv_new_tag);
                sourceViewHolder.nameText = (TextView) convertView.findViewById(R.id.tvSourceName);
                sourceViewHolder.remarkText = (TextView) convertView.findViewById(R.id.tvRemark);
                convertView.setTag(sourceViewHolder);
            }

            updateNewTag(source,sourceViewHolder);
            updateSelected(source,sourceViewHolder);

            sourceViewHolder.remarkText.setText(context.getString(R.string.remark,source.getBookCount()));
            sourceViewHolder.nameText.setText(source.getName());
            // Only the detail icon reports clicks. Its listener is replaced on every bind, so it
            // always carries the source now shown.
            sourceViewHolder.detailIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.onSourceClick(source);
                    }
                }
            });
        }

        return convertView;
    }
    public void setLastSourceIds(List<Integer> lastIdList){
        Logger.d("SourceSelectAdapter","setLastSourceIDList size = "+lastIdList.size());
        this.lastSourceIds = lastIdList;
    }

    private void updateNewTag(Source source, SourceViewHolder viewHolder) {
        Logger.d("SourceSelectAdapter","mLastSourceIDList size= "+lastSourceIds.size() + " current = "+source.getId());
        // For example, with last ids [1, 2], a source with id 3 shows the tag and a source with id
        // 1 hides it.
        if (lastSourceIds.size()==0){
            viewHolder.newTag.setVisibility(View.GONE);
        }else {
            if (!lastSourceIds.contains(source.getId())){
                viewHolder.newTag.setVisibility(View.VISIBLE);
            }else {
                viewHolder.newTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same test as getView, so true means the placeholder row rather than the sticky
     * header.
     */
    public boolean isHeader(int position) {
        return getSource(position)==null||getSource(position).getId()==null||getSource(position).getId()==-1;
    }

    @Override
    public View getHeaderView(int i, View convertView, ViewGroup viewGroup) {
        HeaderViewHolder headerViewHolder;
        if (convertView==null){
            headerViewHolder = new HeaderViewHolder();
            convertView = View.inflate(context,R.layout.layout_source_header,null);
            headerViewHolder.countryText = (TextView) convertView.findViewById(R.id.tv_country);
            convertView.setTag(headerViewHolder);
        }else {
            headerViewHolder = (HeaderViewHolder) convertView.getTag();
        }
        headerViewHolder.countryText.setText(getSource(i).getCountry());
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // Rows of the same country share an id and so share one sticky header. A country that
        // isn't in countries gets -1.
        return countries.indexOf(sources.get(i).getCountry());
    }

    private void updateSelected(Source source, SourceViewHolder viewHolder) {
        // getId is unboxed here; getView calls this only for rows whose id isn't null.
        if (source.getId()==selectedId){
            viewHolder.selectedIcon.setSelected(true);
        }else {
            viewHolder.selectedIcon.setSelected(false);
        }
    }

    class SourceViewHolder{

        TextView newTag;

        TextView nameText;

        TextView remarkText;

        ImageView detailIcon;

        ImageView selectedIcon;

    }
    class ExpandViewHolder{
        TextView textView;
    }

    class HeaderViewHolder{
        TextView countryText;
    }

    public interface OnSourceClickListener{
        void onSourceClick(Source source);
    }


}
