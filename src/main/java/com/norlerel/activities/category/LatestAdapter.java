/*
 * Backs a RecyclerView of books in three columns, with one load-more footer always after the
 * items. The books sit in a private list that setItems replaces, appendItems extends and clear
 * empties; getItemCount adds one for the footer, so the footer's position always equals the item
 * count. Item rows bind the cover, name, author, chapter count, a new badge from the update time
 * and a click that reports the bound Latest to the listener. The footer's look comes from the
 * loading and hasNextPage flags, read only when the footer is bound.
 */
package com.norlerel.activities.category;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.db.Latest;
import com.norlerel.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

public class LatestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds only books; the footer is not stored, so list indexes match adapter positions for
     * every item row.
     */
    private List<Latest> items = new ArrayList<Latest>();

    private OnItemClickListener listener;
    private LayoutInflater inflater;
    /**
     * The footer is visible only while this is true. The setter does not notify, so a change shows
     * on the footer's next bind.
     */
    private boolean loading = false;
    private Context context;

    private boolean hasNextPage = false;
    /**
     * Compared against the update time in whole days since the epoch; 0 turns the badge off for
     * every row.
     */
    private long newThresholdDays = 0;

    public LatestAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<Latest> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Example: with 20 items and a page of 10, rows 20 to 29 are inserted where the footer was,
     * and the footer moves to position 30.
     */
    public void appendItems(List<Latest> items) {
        int positionStart = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(positionStart, items.size());
    }

    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position holds the load-more footer
        if (position >= getItemCount() - 1) {
            return 1;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new FooterViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
            case 2:
                return new ItemViewHolder(inflater.inflate(R.layout.item_latest, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            bindItem(position, (ItemViewHolder) holder);
        } else if (holder instanceof FooterViewHolder) {
            bindFooter((FooterViewHolder) holder);
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
    }

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    /**
     * The spinner follows hasNextPage. When not loading, the footer is made INVISIBLE rather than
     * GONE, so it keeps its space.
     */
    private void bindFooter(FooterViewHolder holder) {
        holder.progressBar.setVisibility(hasNextPage ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    public void setNewThreshold(long newThresholdDays) {
        this.newThresholdDays = newThresholdDays;
    }

    /**
     * Fresh layout params are set on every bind, so a recycled row takes the margins of its new
     * column.
     */
    private void bindItem(int position, ItemViewHolder holder) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Three columns: the outer columns get the wide margin on their outer side
        int span = position % 3;
        // Example: position 3 gives column 0 with a 10dp left margin, and position 4 gives column
        // 1 with 3.3dp on both sides.
        if (span == 0) {
            params.leftMargin = CommUtils.dpToPx(context, 10);
            params.rightMargin = -CommUtils.dpToPx(context, 3.3f);
        } else if (span == 2) {
            params.leftMargin = -CommUtils.dpToPx(context, 3.3f);
            params.rightMargin = CommUtils.dpToPx(context, 10);
        } else {
            params.leftMargin = CommUtils.dpToPx(context, 3.3f);
            params.rightMargin = CommUtils.dpToPx(context, 3.3f);
        }
        holder.itemView.setLayoutParams(params);

        final Latest latest = items.get(position);
        if (latest.getUpdateTime() != null && newThresholdDays != 0) {
            // Update time in milliseconds, compared as whole days
            long updateDay = latest.getUpdateTime() / 1000 / 60 / 60 / 24;
            // Example: an update time of 172,800,000 ms is day 2, so the badge shows with a
            // threshold of 2 and stays hidden with 3.
            if (updateDay >= newThresholdDays) {
                holder.newBadge.setVisibility(View.VISIBLE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }

        holder.cover.setImageURI(Uri.parse(latest.getCover()));
        holder.nameView.setText(latest.getName());
        holder.authorView.setText(latest.getAuthor());
        holder.chapterView.setText(context.getString(R.string.latest_update, latest.getChapterCount()));

        // Set again on every bind, so a recycled row reports the book now at its position. The
        // listener is read at click time, so a later setOnItemClickListener also applies to rows
        // already bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(latest);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Indexes the books only; the footer's position equals the item count and is out of range
     * here.
     */
    public Latest getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's subviews once, when the holder is created, so binding does no view
     * searches.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView cover;
        ImageView newBadge;
        TextView nameView;
        TextView authorView;
        TextView chapterView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.ivCover);
            authorView = (TextView) itemView.findViewById(R.id.tvAuthor);
            chapterView = (TextView) itemView.findViewById(R.id.tvChapter);
            nameView = (TextView) itemView.findViewById(R.id.tvName);
            newBadge = (ImageView) itemView.findViewById(R.id.ivHasNew);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        /**
         * Relabels the shared pull-to-refresh layout with the refreshing text, hides its image and
         * starts invisible until bindFooter decides.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.pull_to_refresh_text);
            textView.setText(R.string.pull_to_refresh_refreshing_label);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);
            itemView.setVisibility(View.INVISIBLE);
        }

        /**
         * Shows or hides the footer as a whole and always hides its spinner.
         */
        public void setRefreshing(boolean refreshing){
            this.progressBar.setVisibility(View.GONE);
            this.itemView.setVisibility(refreshing ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Shows the footer together with its spinner.
         */
        public void showLoading(){
            this.itemView.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Latest latest);
    }

}
