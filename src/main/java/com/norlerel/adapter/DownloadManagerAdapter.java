/*
 * Shows manga download tasks as list rows, each with its cover, name, a progress ring and a status
 * line, and supports a multi-select mode with select-all. Rows come from an insertion-ordered map
 * keyed by manga id, and a row's position is its place in that map. getView fills a recycled row
 * holder, and then bindState and bindSelection draw it in that order. Selection lives in
 * selectedMangas and selectAllState; setSelectAllState, setSelectionMode and the per-row checkbox
 * listener all change this state. Every checkbox change reports the current selection map to the
 * OnSelectionChangedListener when one is set.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.db.MangaDetailBase;
import com.norlerel.utils.FileUtils;
import com.norlerel.view.progress.DonutProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理器或者下载队列适配器
 */
public class DownloadManagerAdapter extends BaseAdapter {
    private Context context;
    private OnSelectionChangedListener listener;
    /**
     * Keys are manga ids. The map keeps insertion order, and that order is the row order used by
     * getManga and getCount.
     */
    private LinkedHashMap<String, MangaDetailBase> mangas = new LinkedHashMap<>();

    /**
     * 是否为检查模式
     */
    boolean selectionMode = false;
    /**
     * 记录全选的状态
     */
    SELECT_ALL_STATE selectAllState = SELECT_ALL_STATE.DEFAULT;

    /**
     * Holds the selected rows keyed by manga id. This same map object is passed to the listener on
     * each change.
     */
    private Map<String, MangaDetailBase> selectedMangas = new HashMap<>();

    @Override
    public Object getItem(int position) {
        return getManga(position);
    }

    public enum SELECT_ALL_STATE {
        ALL, NONE, DEFAULT;
    }

    public DownloadManagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own map, so later edits to the caller's map do not
     * change the rows. A duplicate id keeps only one row.
     */
    public void replaceMangas(LinkedHashMap<String, MangaDetailBase> mangas) {
        this.mangas.clear();
        this.mangas.putAll(mangas);
        notifyDataSetChanged();
    }

    public void clearMangas() {
        this.mangas.clear();
        notifyDataSetChanged();
    }

    /**
     * Triggers no refresh and leaves selectedMangas alone, so the row disappears only at the next
     * notifyDataSetChanged.
     */
    public void removeManga(String mangaId) {
        mangas.remove(mangaId);
    }

    /**
     * Returns null for an unknown id instead of throwing.
     */
    public MangaDetailBase getMangaById(String mangaId) {
        if (!mangas.containsKey(mangaId)) {
            return null;
        }

        return mangas.get(mangaId);
    }

    public SELECT_ALL_STATE getSelectAllState() {
        return selectAllState;
    }

    /**
     * ALL copies every current manga into the selection and NONE empties it. DEFAULT leaves the
     * selection map unchanged, so rows then follow the map entry by entry in bindSelection.
     */
    public void setSelectAllState(SELECT_ALL_STATE selectAllState) {
        this.selectAllState = selectAllState;

        if (this.selectAllState == SELECT_ALL_STATE.ALL) {
            selectedMangas.putAll(mangas);
        } else if (this.selectAllState == SELECT_ALL_STATE.NONE) {
            selectedMangas.clear();
        }

        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Turning selection mode off drops the whole selection. Turning it on keeps any entries
     * already in the map.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!this.selectionMode) {
            selectedMangas.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mangas.size();
    }

    /**
     * Copies the map values into a new list on every call, so each lookup costs O(n). The position
     * must lie in [0, getCount()) or the list throws.
     */
    public MangaDetailBase getManga(int position) {
        List<MangaDetailBase> listMangas = new ArrayList<>(mangas.values());
        return listMangas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final MangaDetailBase manga = getManga(position);

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_download_manager, null);
            viewHolder.cover = (SimpleDraweeView) convertView.findViewById(R.id.ivCover);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.tv_download_state);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_manga);
            viewHolder.mask = (ImageView) convertView.findViewById(R.id.iv_download_mask);
            viewHolder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_download_state);
            viewHolder.progress = (DonutProgress) convertView.findViewById(R.id.dpb_download);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.cover.setImageURI(Uri.parse(manga.getCover()));
        viewHolder.name.setText(manga.getName());

        // bindState runs first because its completed-state branch hides the mask. In selection
        // mode bindSelection then shows the mask again, so swapping the two calls would leave
        // completed rows unmasked while selecting.
        bindState(viewHolder, manga);
        bindSelection(viewHolder, manga);

        return convertView;
    }

    /**
     * Shows the storage size in place of the download status. The text is the first two parts of
     * the array from FileUtils.formatSize joined together, drawn in a fixed gray.
     */
    private void bindStorage(ViewHolder sh, MangaDetailBase manga) {
        String[] storage = FileUtils.formatSize(manga.getStorage());
        sh.stateText.setText(context.getString(R.string.download_manga_storage, storage[0] + storage[1]));
        sh.stateText.setTextColor(ContextCompat.getColor(context, R.color.gray_7b7b));
    }

    /**
     * Stores the given map itself rather than a copy, so later checkbox changes write straight
     * into the caller's map.
     */
    public void setSelectedMangas(Map<String, MangaDetailBase> selectedMangas) {
        this.selectedMangas = selectedMangas;
    }

    public void setListener(OnSelectionChangedListener l) {
        this.listener = l;
    }

    /**
     * 切換item的選中狀態
     */
    public void toggleSelection(View convertView) {
        if (convertView == null) {
            return;
        }

        // If the row was last bound in selection mode, toggle() fires the listener set in
        // bindSelection, so the selection map and selectAllState change exactly as they do on a
        // tap.
        ViewHolder sh = (ViewHolder) convertView.getTag();
        sh.checkBox.toggle();
    }

    private void bindSelection(ViewHolder sh, final MangaDetailBase manga) {
        if (selectionMode) {
            sh.mask.setVisibility(View.VISIBLE);
            sh.checkBox.setVisibility(View.VISIBLE);
            // The listener is attached before the setChecked calls below. On a recycled row, a
            // state change made by setChecked therefore updates this row's manga, not the manga
            // the view showed before.
            sh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        //选中加起来
                        selectedMangas.put(manga.getMangaId(), manga);
                        // With 3 rows and 2 already selected, checking the third makes the size 3
                        // == 3, so the state becomes ALL. Checking a row while in NONE moves the
                        // state to DEFAULT.
                        if (selectedMangas.size() == mangas.size()) {
                            selectAllState = SELECT_ALL_STATE.ALL;
                        } else if (selectAllState == SELECT_ALL_STATE.NONE) {
                            selectAllState = SELECT_ALL_STATE.DEFAULT;
                        }
                    } else {
                        // Unchecking any row ends the ALL state. NONE is left as it is, since
                        // nothing can remain selected there.
                        if (selectAllState != SELECT_ALL_STATE.NONE) {
                            selectAllState = SELECT_ALL_STATE.DEFAULT;
                        }
                        selectedMangas.remove(manga.getMangaId());
                    }

                    if (listener != null) {
                        listener.onSelectionChanged(selectedMangas);
                    }
                }
            });

            //将选中状态传给checkbox
            if (selectAllState == SELECT_ALL_STATE.ALL) {
                sh.checkBox.setChecked(true);
            } else if (selectAllState == SELECT_ALL_STATE.NONE) {
                sh.checkBox.setChecked(false);
            } else {
                // In DEFAULT each row shows whether its id is in the map. Under ALL or NONE every
                // row is forced checked or unchecked, and the listener brings the map in line.
                if (selectedMangas.containsKey(manga.getMangaId())) {
                    sh.checkBox.setChecked(true);
                } else {
                    sh.checkBox.setChecked(false);
                }
            }
        } else {
            // Outside selection mode the box is cleared and hidden, and the mask visibility set by
            // bindState is left as it is.
            sh.checkBox.setChecked(false);
            sh.checkBox.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the ring and the mask together. showText is true only for the downloading state.
     */
    private void bindProgress(ViewHolder viewHolder, MangaDetailBase manga, boolean showText) {
        viewHolder.progress.setVisibility(View.VISIBLE);
        viewHolder.mask.setVisibility(View.VISIBLE);

        if (showText) {
            viewHolder.progress.setShowText(true);
        } else {
            viewHolder.progress.setShowText(false);
        }

        // For example, 10 tasks with 4 succeeded gives a ring at 4 of 10.
        viewHolder.progress.setMax(manga.getTaskDetailNumber());
        viewHolder.progress.setProgress(manga.getSuccessNumber().intValue());
    }

    /**
     * Picks the label, colour, state icon and progress display from the download state code. In
     * selection mode every row that is not downloading shows its storage size instead of this
     * label.
     */
    private void bindState(ViewHolder viewHolder, MangaDetailBase manga) {
        StringBuffer stateBuilder = new StringBuffer();
        String stateString;
        int textColor;
        // 下载状态: -2 失败, 0/4 暂停, 1 完成, 2 下载中, 3 等待
        switch (manga.getDownloadState()) {
            case 2:
                stateString = context.getString(R.string.download_state_downloading);
                textColor = ContextCompat.getColor(context, R.color.green_00c8);

                viewHolder.stateIcon.setVisibility(View.GONE);
                bindProgress(viewHolder, manga, true);
                break;
            case 3:
                stateString = context.getString(R.string.download_state_waiting);
                textColor = ContextCompat.getColor(context, R.color.gray_a6a6);

                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                viewHolder.stateIcon.setImageResource(R.mipmap.ic_manga_state_waiting);
                bindProgress(viewHolder, manga, false);
                break;
            case 0:
            case 4:
                stateString = context.getString(R.string.download_state_pause);
                textColor = ContextCompat.getColor(context, R.color.gray_a6a6);

                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                viewHolder.stateIcon.setImageResource(R.mipmap.ic_manga_state_pause);
                bindProgress(viewHolder, manga, false);
                break;
            case -2:
                stateString = context.getString(R.string.download_state_failed);
                textColor = ContextCompat.getColor(context, R.color.gray_a6a6);

                viewHolder.stateIcon.setVisibility(View.VISIBLE);
                viewHolder.stateIcon.setImageResource(R.mipmap.ic_manga_state_failed);
                bindProgress(viewHolder, manga, false);
                break;
            // Covers state 1 and any code not listed above. It is the only branch that hides the
            // ring, the mask and the icon.
            default:
                stateString = context.getString(R.string.download_state_success);
                textColor = ContextCompat.getColor(context, R.color.gray_a6a6);

                viewHolder.progress.setVisibility(View.GONE);
                viewHolder.mask.setVisibility(View.GONE);
                viewHolder.stateIcon.setVisibility(View.GONE);
                break;
        }

        stateBuilder.append(stateString);

        // Completed and failed rows add the success count; for example, state 1 with 12 successes
        // shows the completed label followed by " (12)".
        if (manga.getDownloadState().intValue() == 1 ||
                manga.getDownloadState().intValue() == -2) {
            stateBuilder.append(" ");
            stateBuilder.append("(");
            stateBuilder.append(manga.getSuccessNumber());
            stateBuilder.append(")");
        }

        // A downloading row (state 2) keeps its live status text even in selection mode.
        if (selectionMode && manga.getDownloadState().intValue() != 2) {
            bindStorage(viewHolder, manga);
        } else {
            viewHolder.stateText.setText(stateBuilder.toString());
            viewHolder.stateText.setTextColor(textColor);
        }
    }

    class ViewHolder {
        SimpleDraweeView cover;
        TextView name;
        TextView stateText;
        CheckBox checkBox;
        ImageView mask;
        ImageView stateIcon;
        DonutProgress progress;
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(Map<String, MangaDetailBase> selectedMangas);
    }
}
