/*
 * Shows a list of rank titles, one row per ModelRankTitle, with one row highlighted as selected.
 * replaceTitles copies the caller's list into the adapter's own list and redraws.
 * setSelectedPosition stores an index and redraws. onBindViewHolder reads the list and the
 * selected index to set each row's text, selected state, divider lines and new mark. A row click
 * goes to the registered OnTitleClickListener with the title and its position; the adapter never
 * changes the selection on a click, so the listener must call setSelectedPosition to move it.
 */
package com.norlerel.fragments.mall.rank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlerel.R;
import com.norlerel.model.ModelRankTitle;

import java.util.ArrayList;
import java.util.List;

public class RankTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    Context context;
    private List<ModelRankTitle> titles = new ArrayList<>();
    /**
     * Index of the highlighted row, starting at the first row; it is not checked against the list
     * size or reset by replaceTitles.
     */
    private int selectedPosition = 0;
    private OnTitleClickListener listener;

    public RankTitleAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void replaceTitles(List<ModelRankTitle> titles) {
        // The titles are copied into the adapter's own list, so later changes to the caller's list
        // do not reach the adapter until replaceTitles runs again.
        this.titles.clear();
        this.titles.addAll(titles);
        notifyDataSetChanged();
    }

    public ModelRankTitle getItem(int position) {
        // Returns null for any index at or past the end, e.g. position 5 with 5 titles; a negative
        // index still goes to List.get and throws.
        if (position > titles.size() - 1) return null;
        return titles.get(position);
    }

    public void setOnItemClickListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TitleViewHolder(inflater.inflate(R.layout.item_rank_title, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            ModelRankTitle title = getItem(position);
            TitleViewHolder viewHolder = (TitleViewHolder) holder;
            viewHolder.titleView.setText(title.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // title and position are captured when the row is bound, so the listener gets
                    // the values from this row's most recent bind.
                    if (listener != null) listener.onItemClick(title, position);
                }
            });
            // The selected row hides its right line and marks its TextView selected; every other
            // row shows the line and clears the flag, because a recycled view keeps whatever state
            // an earlier bind left on it.
            if (selectedPosition == position) {
                viewHolder.rightLine.setVisibility(View.GONE);
                viewHolder.titleView.setSelected(true);
            } else {
                viewHolder.rightLine.setVisibility(View.VISIBLE);
                viewHolder.titleView.setSelected(false);
            }

            // No bottom divider on the selected item and on the item just above it
            if (selectedPosition == position || position == selectedPosition - 1) {
                // With selectedPosition 3, rows 2 and 3 hide the bottom line and all other rows
                // show it; with selectedPosition 0, only row 0 hides it.
                viewHolder.bottomLine.setVisibility(View.GONE);
            } else {
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            }
            // The mark shows only when a last update time is recorded (non-zero) and the current
            // time is later, e.g. update 200 against last 150 shows it, while a last time of 0
            // hides it for any update time.
            if (title.getUpdateTime() > title.getLastUpdatTime() && title.getLastUpdatTime() != 0) {
                viewHolder.newMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newMark.setVisibility(View.GONE);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        // A full rebind is used so that the old and new selected rows, and the dividers of the
        // rows just above each, all update in one pass.
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    public interface OnTitleClickListener {
        void onItemClick(ModelRankTitle title, int position);
    }

    /**
     * Looks up the four child views of item_rank_title once per created row, so binding does not
     * repeat findViewById.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView rightLine;
        ImageView bottomLine;
        ImageView newMark;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            rightLine = (ImageView) itemView.findViewById(R.id.iv_line_right);
            bottomLine = (ImageView) itemView.findViewById(R.id.iv_line_bottom);
            newMark = (ImageView) itemView.findViewById(R.id.iv_new_mark);
        }
    }
}
