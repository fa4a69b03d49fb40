/*
 * Backs the chapter ListView. Each row shows a chapter name, faded when the chapter's index is in
 * the dimmed list, and a lock icon for chapters that need payment. The chapter list is held by
 * reference and reordered in place by reverseOrder, while the dimmed indexes are copied. Either
 * can change before the next redraw, and every row is refreshed through notifyDataSetChanged.
 */
package com.norlerel.activities.reader;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.model.details.ModelChapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChapterListAdapter extends BaseAdapter {
    private List<ModelChapter> chapters = new ArrayList<>();
    /**
     * Holds chapter indexes, not row positions, so dimming still applies after the list is
     * reversed.
     */
    private List<Integer> dimmedIndexes = new ArrayList<>();
    private Context context;

    public ChapterListAdapter(Context context) {
        this.context = context;
    }

    public void setChapters(List<ModelChapter> chapters) {
        // Kept by reference, so later changes to the caller's list show up here, and reverseOrder
        // changes the caller's list too.
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    public void setDimmedIndexes(List<Integer> indexes) {
        dimmedIndexes.clear();
        dimmedIndexes.addAll(indexes);
        notifyDataSetChanged();
    }

    public void reverseOrder() {
        // Reverses in place, so chapters with indexes 1, 2, 3 become 3, 2, 1 and row 0 is the
        // former last row.
        Collections.reverse(chapters);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int position) {
        return getChapter(position);
    }

    public ModelChapter getChapter(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so after a reversal an id refers to a different chapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterViewHolder viewHolder;
        // The ListView hands back recycled rows. The holder stored in the view's tag avoids
        // repeating the findViewById calls.
        if (convertView == null) {
            viewHolder = new ChapterViewHolder();
            convertView = View.inflate(context, R.layout.item_details, null);
            viewHolder.chapterName = (TextView) convertView.findViewById(R.id.tv_chapter);
            viewHolder.downloadIcon = (ImageView) convertView.findViewById(R.id.iv_download_state);
            viewHolder.newTagView = (TextView) convertView.findViewById(R.id.tv_new_tag);
            viewHolder.purchaseIcon = (ImageView) convertView.findViewById(R.id.iv_purchase_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterViewHolder) convertView.getTag();
        }
        viewHolder.chapterName.setText(getChapter(position).getName());
        // Matching uses the chapter index, so a chapter with index 5 fades to alpha 0.36 wherever
        // it sits. Every other row is set back to full opacity, because a recycled row keeps its
        // old alpha.
        viewHolder.chapterName.setAlpha(dimmedIndexes.contains(getChapter(position).getIndex()) ? 0.36f : 1);
        viewHolder.newTagView.setVisibility(View.GONE);
        viewHolder.downloadIcon.setVisibility(View.GONE);
        // The lock icon appears only for chapters that need payment. Its image then distinguishes
        // chapters already paid for (unlocked) from those still locked.
        viewHolder.purchaseIcon.setVisibility(getChapter(position).isPay() ? View.VISIBLE : View.GONE);
        viewHolder.purchaseIcon.setImageResource(getChapter(position).isPaid() ? R.mipmap.ic_unlock : R.mipmap.ic_paylocked);
        return convertView;
    }

    class ChapterViewHolder {
        private TextView newTagView;
        private ImageView downloadIcon;
        private ImageView purchaseIcon;
        private TextView chapterName;
    }
}
