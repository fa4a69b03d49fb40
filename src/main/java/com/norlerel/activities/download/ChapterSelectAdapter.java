/*
 * Backs a checkbox list for choosing which chapters of a book to download. It keeps three sets
 * keyed by chapter index: the chosen chapters, the chapters already downloaded, and the indexes
 * already waiting in a queue. Because selection is keyed by index and not by row position,
 * reverseChapters only reorders rows. addDownloadedChapters has to run before setQueuedIndexes or
 * selectAll, because both skip downloaded chapters and compare selected plus downloaded counts
 * against getCount. Each change is reported through ChapterSelectListener: onSelectionChanged for
 * the count, then onAllSelected or onNotAllSelected.
 */
package com.norlerel.activities.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.db.Chapter;
import com.norlerel.model.ModelChapter;
import com.norlerel.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChapterSelectAdapter extends BaseAdapter {

    private Context context;
    private List<ModelChapter> chapters = new ArrayList<>();
    /**
     * Chapter index to chapter; a map, so toggling the same chapter twice removes it instead of
     * adding a duplicate.
     */
    private Map<Integer, ModelChapter> selectedChapters = new HashMap<>();
    /**
     * Keyed by Chapter.getChapterIndex, which has to equal ModelChapter.getIndex for the lookups
     * in this class to match.
     */
    private Map<Integer, Chapter> downloadedChapters = new HashMap<>();
    /**
     * Only dims rows in getView and keeps those chapters out of the preselection in
     * setQueuedIndexes; it never blocks selecting them by hand.
     */
    private List<Integer> queuedIndexes = new ArrayList<>();
    private ChapterSelectListener listener;

    public ChapterSelectAdapter(Context context, List<ModelChapter> chapters, ChapterSelectListener listener) {
        super();
        this.context = context;
        this.chapters = chapters;
        this.listener = listener;
    }

    /**
     * Tapping a downloaded chapter only shows a toast; any other chapter flips its membership.
     * Example: 10 chapters, 3 downloaded, 6 selected; adding a seventh gives 7 + 3 == 10, so
     * onAllSelected fires.
     */
    public void toggleChapter(ModelChapter chapter) {
        if (downloadedChapters.containsKey(chapter.getIndex())) {
            // 该章节是已下载章节
            ToastUtils.showToastById(context, R.string.download_already_download);
        } else {
            if (selectedChapters.containsKey(chapter.getIndex())) {
                selectedChapters.remove(chapter.getIndex());
            } else {
                selectedChapters.put(chapter.getIndex(), chapter);
            }
            if (listener != null) {
                listener.onSelectionChanged();

                if (selectedChapters.size() + downloadedChapters.size() == getCount()) {
                    listener.onAllSelected();
                } else {
                    listener.onNotAllSelected();
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Preselects every chapter that is neither downloaded nor queued, and a null list changes
     * nothing. It only adds entries and never clears earlier ones. It does not call
     * notifyDataSetChanged, so rows show the change only when they are next bound. Example: 5
     * chapters, index 2 downloaded, index 3 queued: 0, 1 and 4 are selected, 3 + 1 < 5, so no
     * all-selected callback is sent.
     */
    public void setQueuedIndexes(List<Integer> queuedIndexes) {
        if (queuedIndexes == null) {
            return;
        }
        this.queuedIndexes = queuedIndexes;

        for (ModelChapter chapter : chapters) {
            if (downloadedChapters.containsKey(chapter.getIndex())) {
                continue;
            }
            if (!queuedIndexes.contains(chapter.getIndex())) {
                selectedChapters.put(chapter.getIndex(), chapter);
            }
        }

        if (selectedChapters.size() + downloadedChapters.size() >= getCount() && listener != null) {
            listener.onAllSelected();
        }

        // 刷新选中数量
        if (listener != null) {
            listener.onSelectionChanged();
        }
    }

    public void addDownloadedChapters(List<Chapter> chapters) {
        if (chapters == null) {
            return;
        }
        for (Chapter chapter : chapters) {
            downloadedChapters.put(chapter.getChapterIndex(), chapter);
        }
    }

    /**
     * Works as a toggle. With every chapter downloaded it only shows a toast. If every remaining
     * chapter is already chosen, it clears the selection. Otherwise it selects each chapter that
     * is not downloaded, queued ones included.
     */
    public void selectAll() {
        if (downloadedChapters.size() >= getCount()) {
            // 该书所有章节已被下载
            ToastUtils.showToastById(context, R.string.download_no_chapter_select);
            return;
        }
        // 若已经全部选中，再次点击视为取消全部选择
        if (selectedChapters.size() + downloadedChapters.size() >= getCount()) {
            selectedChapters.clear();
            if (listener != null) {
                listener.onNotAllSelected();
            }
        } else {
            for (ModelChapter chapter : chapters) {
                // 若该章节已被下载，跳过
                if (downloadedChapters.containsKey(chapter.getIndex())) {
                    continue;
                }
                selectedChapters.put(chapter.getIndex(), chapter);
            }
            if (listener != null) {
                listener.onAllSelected();
            }
        }
        // 刷新选中数量
        if (listener != null) {
            listener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live map, so changes made by the caller alter what the rows show and what the
     * counts compare.
     */
    public Map<Integer, ModelChapter> getSelectedChapters() {
        return selectedChapters;
    }

    /**
     * Reverses the list given to the constructor in place, so the caller's list is reversed too.
     */
    public void reverseChapters() {
        Collections.reverse(chapters);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return chapters.size();
    }

    @Override
    public Object getItem(int i) {
        return getChapter(i);
    }

    public ModelChapter getChapter(int index) {
        return chapters.get(index);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position, so after reverseChapters the same id refers to a different
        // chapter.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ChapterViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ChapterViewHolder();
            view = View.inflate(context, R.layout.item_download, null);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.cb_chapter);
            viewHolder.tvChapter = (TextView) view.findViewById(R.id.tv_chapter);
            viewHolder.tvInQueue = (TextView) view.findViewById(R.id.tv_in_queue);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ChapterViewHolder) view.getTag();
        }

        final ModelChapter chapter = getChapter(i);

        // 章节名称
        viewHolder.tvChapter.setText(chapter.getName());
        // Queued chapters are drawn at 36% opacity.
        viewHolder.tvChapter.setAlpha(queuedIndexes.contains(chapter.getIndex()) ? 0.36f : 1f);
        // 复选框
        viewHolder.checkBox.setEnabled(!downloadedChapters.containsKey(chapter.getIndex()));
        // The old listener is detached first, so setChecked on a recycled row does not run the
        // handler of the chapter it showed before and change that chapter's selection.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(selectedChapters.containsKey(chapter.getIndex()));
        // 已下载章节显示的文字
        viewHolder.tvInQueue.setVisibility(downloadedChapters.containsKey(chapter.getIndex()) ? View.VISIBLE : View.GONE);

        // Updates the selection directly without notifyDataSetChanged, since the tapped checkbox
        // already shows its new state.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedChapters.put(chapter.getIndex(), chapter);
                } else {
                    selectedChapters.remove(chapter.getIndex());
                }
                if (listener != null) {
                    listener.onSelectionChanged();
                    if (selectedChapters.size() + downloadedChapters.size() == getCount()) {
                        listener.onAllSelected();
                    } else {
                        listener.onNotAllSelected();
                    }
                }
            }
        });

        return view;
    }

    class ChapterViewHolder {

        CheckBox checkBox;
        TextView tvChapter;
        TextView tvInQueue;
    }

    public interface ChapterSelectListener {

        void onSelectionChanged();

        void onAllSelected();

        void onNotAllSelected();
    }
}
