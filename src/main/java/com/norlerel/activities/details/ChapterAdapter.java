/*
 * Binds a list of chapters to list rows. Each row shows the chapter index, dims it when that index
 * is in the read set, shows a download icon when it is in the downloaded set, and shows a new tag
 * for recent updates. The chapters and both index sets are replaced from outside through
 * setChapters and setChapterMarks. Each of those calls notifyDataSetChanged so the list redraws.
 * Rows are recycled by keeping a ViewHolder in the view's tag.
 */
package com.norlerel.activities.details;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.model.ModelChapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChapterAdapter extends BaseAdapter {
    private List<ModelChapter> chapters = new ArrayList<>();
    /**
     * These hold chapter indexes, not list positions; getView matches them against each chapter's
     * getIndex value.
     */
    private List<Integer> readIndexes = new ArrayList<>();
    private List<Integer> downloadedIndexes = new ArrayList<>();
    private Context context;
    /**
     * Taken once in the constructor, so every new-tag check compares against the day the adapter
     * was created.
     */
    private int currentYear, currentDayOfYear;

    public ChapterAdapter(Context context) {
        this.context = context;
        Calendar calendar = Calendar.getInstance();
        currentDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        currentYear = calendar.get(Calendar.YEAR);
    }

    @Override
    public Object getItem(int i) {
        return getChapter(i);
    }

    public void setChapters(List<ModelChapter> chapters) {
        this.chapters = chapters;
        notifyDataSetChanged();
    }

    public List<ModelChapter> getChapters() {
        return chapters;
    }

    public void setChapterMarks(List<Integer> readIndexes, List<Integer> downloadedIndexes) {
        // The marks are copied into the adapter's own lists, whereas setChapters keeps the
        // caller's list itself.
        this.readIndexes.clear();
        this.readIndexes.addAll(readIndexes);
        this.downloadedIndexes.clear();
        this.downloadedIndexes.addAll(downloadedIndexes);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    public ModelChapter getChapter(int position) {
        return chapters.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        private TextView chapterText, newTag;
        private ImageView downloadIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view;
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder is stored as the tag; otherwise the stored holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_details, null);
            holder.chapterText = (TextView) view.findViewById(R.id.tv_chapter);
            holder.downloadIcon = (ImageView) view.findViewById(R.id.iv_download_state);
            holder.newTag = (TextView) view.findViewById(R.id.tv_new_tag);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        ModelChapter item = getChapter(position);
        holder.chapterText.setText(String.valueOf(item.getIndex()));
        // Text, alpha, tag and icon are set on every bind, in both their shown and hidden states,
        // because a recycled row still carries the state of the chapter it showed before.
        holder.chapterText.setAlpha(readIndexes.contains(item.getIndex()) ? 0.36f : 1f);
        bindNewTag(item, holder);
        holder.downloadIcon.setVisibility(downloadedIndexes.contains(item.getIndex()) ? View.VISIBLE : View.GONE);
        return view;
    }

    // 今天或昨天更新的章节显示新标签
    private void bindNewTag(ModelChapter item, ViewHolder holder) {
        // An update time of 0 means no time is known, so the tag stays hidden.
        if (item.getUpdateTime() == 0) {
            holder.newTag.setVisibility(View.GONE);
        } else {
            Calendar update = Calendar.getInstance();
            update.setTimeInMillis(item.getUpdateTime());
            int updateDayOfYear = update.get(Calendar.DAY_OF_YEAR);
            int updateYear = update.get(Calendar.YEAR);
            // && binds tighter than ||, so there are two cases: the same year with a day
            // difference below 2, or an update in the previous year with the day count wrapped by
            // 365. Example: update on day 365 of last year and today on day 1 gives 1 + 365 - 365
            // = 1, so the tag shows.
            if (currentYear == updateYear && currentDayOfYear - updateDayOfYear < 2 || ((currentYear - updateYear == 1) && (currentDayOfYear + 365 - updateDayOfYear < 2))) {
                holder.newTag.setVisibility(View.VISIBLE);
            } else {
                holder.newTag.setVisibility(View.GONE);
            }
        }
    }
}
