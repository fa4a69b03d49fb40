/*
 * Shows a book's chapter download tasks as rows with a status line, a start/pause/read button and,
 * in manage mode, a checkbox. Items live in an insertion-ordered map keyed by chapter index, and a
 * row's position is that key's place in the map; getDownloadItem and indexOf convert between the
 * two. The bulk methods only rewrite item states and redraw. Button taps go to
 * DownloadActionListener with the row position, and checkbox changes go to DownloadSelectListener.
 * refreshItem lets the caller push progress for one task and redraw just that row if it is on
 * screen.
 */
package com.norlerel.activities.download;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norlerel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadDetailAdapter extends BaseAdapter {

    private Context context;
    private DownloadSelectListener selectionListener;
    /**
     * Insertion order fixes row positions; putting an existing key again keeps its place, and a
     * new key is appended as the last row.
     */
    private LinkedHashMap<Integer, DownloadItem> downloadItems = new LinkedHashMap<>();
    /**
     * Keyed by chapter index like downloadItems; replaceItems does not clear it, so a selection
     * can name items that are no longer listed.
     */
    private Map<Integer, DownloadItem> selectedItems = new HashMap<>();
    private boolean manageMode = false;
    private DownloadActionListener actionListener;

    public DownloadDetailAdapter(Context context, DownloadSelectListener listener) {
        super();
        this.context = context;
        this.selectionListener = listener;
    }

    public void setActionListener(DownloadActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Copies the entries, so later changes to the caller's map are not seen, but the item objects
     * themselves are shared.
     */
    public void replaceItems(LinkedHashMap<Integer, DownloadItem> items) {
        downloadItems.clear();
        downloadItems.putAll(items);
        notifyDataSetChanged();
    }

    public boolean isManageMode() {
        return manageMode;
    }

    /**
     * Entering or leaving manage mode always clears the selection and reports nothing selected, so
     * checkboxes start empty each time.
     */
    public void setManageMode(boolean manageMode) {
        this.manageMode = manageMode;
        selectedItems.clear();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
            selectionListener.onNotAllSelected();
        }
        notifyDataSetChanged();
    }

    /**
     * If every row is selected, this clears the selection; otherwise it selects all rows. With no
     * items 0 == 0 holds, so it clears and reports not all selected.
     */
    public void toggleSelectAll() {
        // 若已经全部选中，再次点击视为取消全部选择
        if (selectedItems.size() == getCount()) {
            selectedItems.clear();
            if (selectionListener != null) {
                selectionListener.onNotAllSelected();
            }
        } else {
            selectedItems.putAll(downloadItems);
            if (selectionListener != null) {
                selectionListener.onAllSelected();
            }
        }

        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }

    /**
     * Moves downloading (2) and waiting (3) items to paused (4). setState already changes the
     * shared object, so the put only writes the same object back.
     */
    public void pauseDownloading() {
        Set<Integer> indexes = downloadItems.keySet();
        for (int index : indexes) {
            DownloadItem item = downloadItems.get(index);
            if (item.getState() == 2 || item.getState() == 3) {
                item.setState(4);
                downloadItems.put(index, item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Undoes pauseDownloading by sending paused (4) items back to waiting (3); items in state 0
     * are left alone.
     */
    public void resumePaused() {
        Set<Integer> indexes = downloadItems.keySet();
        for (int index : indexes) {
            DownloadItem item = downloadItems.get(index);
            if (item.getState() == 4) {
                item.setState(3);
                downloadItems.put(index, item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Queues paused (4 and 0) and failed (-2) items by setting them to waiting (3); done and
     * downloading items keep their state.
     */
    public void startAll() {
        Set<Integer> indexes = downloadItems.keySet();
        for (int index : indexes) {
            DownloadItem item = downloadItems.get(index);
            if (item.getState() == 4 || item.getState() == 0 ||
                    item.getState() == -2) {
                item.setState(3);
                downloadItems.put(index, item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Every state except -1, -2, 1 and 0 becomes 4; in practice that is downloading and waiting
     * items, plus any other value.
     */
    public void pauseAll() {
        Set<Integer> indexes = downloadItems.keySet();
        for (int index : indexes) {
            DownloadItem item = downloadItems.get(index);
            // 跳过已完成或已结束的
            if (item.getState() == -1 || item.getState() == -2 ||
                    item.getState() == 1 || item.getState() == 0) {
                continue;
            }
            item.setState(4);
            downloadItems.put(index, item);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not redraw, so the caller has to call notifyDataSetChanged. Every later row moves up
     * one position.
     */
    public void removeItem(int index) {
        downloadItems.remove(index);
    }

    public Map<Integer, DownloadItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Same rule as the checkbox handler in bindViewHolder, so the all-selected label stays in step
     * whether selection comes from a row tap or a checkbox.
     */
    public void toggleItem(DownloadItem item) {
        // 处理选中的单章下载任务
        if (getSelectedItems().containsKey(item.getChapterIndex())) {
            getSelectedItems().remove(item.getChapterIndex());
        } else {
            getSelectedItems().put(item.getChapterIndex(), item);
        }

        // 处理全选文字及选中章节数
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
            if (selectedItems.values().size() == getCount()) {
                selectionListener.onAllSelected();
            } else {
                selectionListener.onNotAllSelected();
            }
        }
    }

    /**
     * Copies the keys on each call and returns -1 for a chapter that is not listed. Example: keys
     * inserted as 5, 7, 9 give indexOf(7) == 1.
     */
    public int indexOf(int chapterIndex) {
        List<Integer> keys = new ArrayList<>(downloadItems.keySet());
        return keys.indexOf(chapterIndex);
    }

    /**
     * 保存最新的下载项，若该位置的行可见则直接刷新
     * @param chapterIndex 列表中的位置
     * @param downloadItem 最新的下载项
     */
    public void refreshItem(ListView lvDownload, int chapterIndex, DownloadItem downloadItem) {
        // The map entry is chosen by the item's own chapter index, while the chapterIndex argument
        // is used only as a row position. An item with a new key is appended as the last row.
        downloadItems.put(downloadItem.getChapterIndex(), downloadItem);
        if (lvDownload == null) {
            return;
        }
        // Visible children are numbered from the first visible position. Example: position 12 with
        // row 10 at the top gives child 2, which is redrawn only if at least three children exist.
        // Rows off screen are bound later by getView.
        int index = chapterIndex - lvDownload.getFirstVisiblePosition();
        if (index >= 0 && lvDownload.getChildCount() > index) {
            View view = lvDownload.getChildAt(index);
            // Rows without a DownloadViewHolder tag are left alone.
            if (view.getTag() != null && view.getTag() instanceof DownloadViewHolder) {
                DownloadViewHolder holder = (DownloadViewHolder) view.getTag();
                bindViewHolder(holder, chapterIndex);
            }
        }
    }

    @Override
    public int getCount() {
        return downloadItems.values().size();
    }

    @Override
    public Object getItem(int i) {
        return getDownloadItem(i);
    }

    public DownloadItem getDownloadItem(int i) {
        // Copies all values on every call, so binding a row is linear in the item count; a
        // position outside the list throws IndexOutOfBoundsException.
        return new ArrayList<>(downloadItems.values()).get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        DownloadViewHolder viewHolder;
        if (view == null) {
            viewHolder = new DownloadViewHolder();
            view = View.inflate(context, R.layout.item_download_detail, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tvState = (TextView) view.findViewById(R.id.tv_state);
            viewHolder.tvRead = (TextView) view.findViewById(R.id.tv_read);
            viewHolder.ivStart = (ImageView) view.findViewById(R.id.iv_start);
            viewHolder.cbSelect = (CheckBox) view.findViewById(R.id.cb_select);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DownloadViewHolder) view.getTag();
        }

        bindViewHolder(viewHolder, i);
        return view;
    }

    /**
     * The row layout follows the state: 1 is done, 2 is downloading, 3 is waiting, 4 and 0 are
     * paused, -2 is failed. Any other state, such as the default -1, shows no status text and no
     * icons.
     */
    private void bindViewHolder(DownloadViewHolder viewHolder, final int i) {
        if (viewHolder == null) {
            return;
        }
        final DownloadItem item = getDownloadItem(i);

        viewHolder.tvTitle.setText(item.getChapterName());
        switch (item.getState()) {
            case 1:
                viewHolder.tvState.setText(R.string.download_state_success);
                viewHolder.tvState.setTextColor(ContextCompat.getColor(context, R.color.green_00c8));
                viewHolder.tvState.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_downloaded_small, 0);
                viewHolder.tvRead.setVisibility(View.VISIBLE);
                viewHolder.tvRead.setText(R.string.download_read);
                // A done item needs read set, because the Boolean is unboxed here; chapters
                // already read are drawn in the dimmed gray.
                viewHolder.tvRead.setTextColor(item.getRead() ? context.getResources().getColor(R.color.gray_2828_a36) :
                        context.getResources().getColor(R.color.black_2828));
                viewHolder.ivStart.setVisibility(View.INVISIBLE);
                break;
            case 2:
                // Integer percent with the multiplication done first; a zero total shows 0%
                // instead of dividing by zero. Example: 7 of 20 pages gives 700 / 20 = 35.
                if (item.getTotalPages() == 0) {
                    viewHolder.tvState.setText(context.getString(R.string.download_downloading, 0));
                } else {
                    viewHolder.tvState.setText(context.getString(R.string.download_downloading, item.getDownloadedPages() * 100 / item.getTotalPages()));
                }
                viewHolder.tvState.setTextColor(ContextCompat.getColor(context, R.color.green_00c8));
                viewHolder.tvState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewHolder.tvRead.setVisibility(View.INVISIBLE);
                viewHolder.ivStart.setVisibility(View.VISIBLE);
                viewHolder.ivStart.setImageResource(R.mipmap.btn_pause);
                break;
            case 3:
                viewHolder.tvState.setText(R.string.download_wait);
                viewHolder.tvState.setTextColor(ContextCompat.getColor(context, R.color.gray_2828_a36));
                viewHolder.tvState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewHolder.tvRead.setVisibility(View.INVISIBLE);
                viewHolder.ivStart.setVisibility(View.VISIBLE);
                viewHolder.ivStart.setImageResource(R.mipmap.btn_pause);
                break;
            case 4:
            case 0:
                if (item.getTotalPages() == 0) {
                    viewHolder.tvState.setText(context.getString(R.string.download_pause, 0));
                } else {
                    viewHolder.tvState.setText(context.getString(R.string.download_pause, item.getDownloadedPages() * 100 / item.getTotalPages()));
                }
                viewHolder.tvState.setTextColor(ContextCompat.getColor(context, R.color.gray_2828_a36));
                viewHolder.tvState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewHolder.tvRead.setVisibility(View.INVISIBLE);
                viewHolder.ivStart.setVisibility(View.VISIBLE);
                viewHolder.ivStart.setImageResource(R.mipmap.btn_continue);
                break;
            case -2:
                viewHolder.tvState.setText(context.getString(R.string.download_failed,
                        item.getTotalPages() == 0 ? 0 : item.getDownloadedPages() * 100 / item.getTotalPages()));
                viewHolder.tvState.setTextColor(ContextCompat.getColor(context, R.color.red_ff00));
                viewHolder.tvState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewHolder.tvRead.setVisibility(View.INVISIBLE);
                viewHolder.ivStart.setVisibility(View.VISIBLE);
                viewHolder.ivStart.setImageResource(R.mipmap.btn_retry);
                break;
            default:
                viewHolder.tvState.setText("");
                viewHolder.tvState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewHolder.tvRead.setVisibility(View.INVISIBLE);
                viewHolder.ivStart.setVisibility(View.INVISIBLE);
                break;
        }

        // The old listener is detached before setChecked, so binding a recycled row does not
        // change the selection of the item it showed before.
        viewHolder.cbSelect.setOnCheckedChangeListener(null);
        // The checkbox is hidden outside manage mode, but its checked state still follows
        // selectedItems.
        viewHolder.cbSelect.setVisibility(manageMode ? View.VISIBLE : View.GONE);
        viewHolder.cbSelect.setChecked(selectedItems.containsKey(item.getChapterIndex()));
        viewHolder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    selectedItems.put(item.getChapterIndex(), item);
                } else {
                    selectedItems.remove(item.getChapterIndex());
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged();
                    if (selectedItems.values().size() == getCount()) {
                        selectionListener.onAllSelected();
                    } else {
                        selectionListener.onNotAllSelected();
                    }
                }
            }
        });

        // The state is read at tap time from the item captured at bind time. The bulk methods
        // change that same object, so a tap sees their new state even before a redraw. The
        // listener gets the row position, not the chapter index.
        viewHolder.ivStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener == null) {
                    return;
                }

                switch (item.getState()) {
                    case 4:
                    case 0:
                    case -2:
                        actionListener.onStart(i);
                        break;
                    case 3:
                    case 2:
                        actionListener.onPause(i);
                        break;
                    case 1:
                        actionListener.onRead(i);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    class DownloadViewHolder {

        TextView tvTitle;
        TextView tvState;
        TextView tvRead;
        ImageView ivStart;
        CheckBox cbSelect;
    }

    public interface DownloadActionListener {

        void onStart(int index);

        void onPause(int index);

        void onRead(int index);
    }

    public interface DownloadSelectListener {

        void onSelectionChanged();

        void onAllSelected();

        void onNotAllSelected();
    }

    /**
     * A mutable task record shared by the item map, the selection map and the row handlers, so a
     * change made through one is seen by all. Page counts start at 0, so progress reads 0% until
     * they are set.
     */
    static class DownloadItem {

        private String bookTitle;
        private String mangaId;
        private Integer chapterIndex;
        private String chapterName;
        private Boolean read;
        private int downloadedPages = 0;
        private int totalPages = 0;
        /**
         * Compared with int literals, so it is unboxed on each check. The default -1 matches no
         * case in bindViewHolder and shows an empty row status.
         */
        private Integer state = -1;

        public void setBookTitle(String bookTitle) {
            this.bookTitle = bookTitle;
        }

        public void setMangaId(String mangaId) {
            this.mangaId = mangaId;
        }

        public Integer getChapterIndex() {
            return chapterIndex;
        }

        public void setChapterIndex(Integer chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        public String getChapterName() {
            return chapterName;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }

        public Boolean getRead() {
            return read;
        }

        public void setRead(Boolean read) {
            this.read = read;
        }

        public int getDownloadedPages() {
            return downloadedPages;
        }

        public void setDownloadedPages(int downloadedPages) {
            this.downloadedPages = downloadedPages;
        }

        public int getTotalPages() {
            return totalPages;
        }

        public void setTotalPages(int totalPages) {
            this.totalPages = totalPages;
        }

        public Integer getState() {
            return state;
        }

        public void setState(Integer state) {
            this.state = state;
        }
    }
}
