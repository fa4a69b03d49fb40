/*
 * Feeds the popular grid: each ModelPopular becomes a cover, name and author cell, and one extra
 * row at the end is a load-more footer. The adapter keeps its own list, replaced by setItems for
 * page one and grown by appendItems for later pages. Two flags set from outside, hasMore and
 * loading, decide how the footer looks when bound, while FooterHolder's updateState and
 * showLoading change a footer already on screen. Item clicks go to the OnPopularClickListener with
 * the clicked model.
 */
package com.norlerel.activities.popular;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.model.ModelPopular;
import com.norlerel.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

public class PopularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds only real items; the footer is never stored here and is added by getItemCount.
     */
    private List<ModelPopular> items = new ArrayList<>();
    private OnPopularClickListener listener;
    /**
     * Read only by bindFooter: hasMore decides whether the footer shows, loading whether its
     * progress bar does.
     */
    private boolean hasMore = false;
    private boolean loading = false;

    public PopularAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<ModelPopular> items) {
        this.items.clear();
        // Contents are copied into this adapter's own list, so later additions or removals in the
        // caller's list do not reach the grid; a null list makes addAll throw.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<ModelPopular> items) {
        int originalSize = this.items.size();
        this.items.addAll(items);
        // Notifies only the new range: 30 items plus 20 new ones inserts positions 30 to 49 and
        // the footer moves from 30 to 50. Here items is the parameter, not the field.
        notifyItemRangeInserted(originalSize, items.size());
    }

    @Override
    public int getItemViewType(int position) {
        int itemType;

        // The last position is always the load-more footer
        if (position >= getItemCount() - 1) {
            itemType = 1;
        } else {
            itemType = 2;
        }
        return itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // getItemViewType yields only 1 or 2, so one case always runs and the holder is never
        // null.
        switch (viewType) {
            case 1:
                View footer = inflater.inflate(R.layout.layout_load_more_footer, parent, false);
                holder = new FooterHolder(footer);
                break;
            case 2:
                View item = inflater.inflate(R.layout.item_popular, parent, false);
                holder = new ItemHolder(item);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemHolder) {
            bindItem(position, (ItemHolder) holder);
        } else if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    private void bindFooter(FooterHolder holder) {
        // INVISIBLE, unlike GONE, keeps the footer row's height when no further page exists.
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindItem(int position, ItemHolder holder) {
        // New params on every bind, since a recycled view may have been bound in another column.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Position 4 gives 1, the middle column. Outer columns get 10dp outside and -3.3dp inside,
        // 6.7dp in total, and the middle gets 3.3dp on each side, 6.6dp, so the three cells end up
        // nearly equal in width.
        switch (position % 3) {
            case 0:
                params.leftMargin = CommUtils.dpToPx(context, 10f);
                params.rightMargin = -CommUtils.dpToPx(context, 3.3f);
                break;
            case 2:
                params.leftMargin = -CommUtils.dpToPx(context, 3.3f);
                params.rightMargin = CommUtils.dpToPx(context, 10f);
                break;
            default:
                params.leftMargin = CommUtils.dpToPx(context, 3.3f);
                params.rightMargin = CommUtils.dpToPx(context, 3.3f);
        }
        holder.itemView.setLayoutParams(params);

        // Captured as final so the click reports the model bound here, not what the position holds
        // later.
        final ModelPopular popular = items.get(position);
        holder.cover.setImageURI(Uri.parse(popular.getCover()));
        holder.name.setText(popular.getName());
        holder.author.setText(popular.getAuthor());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                listener.onItemClick(popular);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One more than the items for the footer, so an empty list still reports 1;
        // updateEmptyState relies on that.
        return items.size() + 1;
    }

    public void setListener(OnPopularClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView cover;
        TextView author;
        TextView name;

        public ItemHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.ivCover);
            author = (TextView) itemView.findViewById(R.id.tvAuthor);
            name = (TextView) itemView.findViewById(R.id.tvName);
        }
    }

    public interface OnPopularClickListener {
        void onItemClick(ModelPopular popular);
    }

    /**
     * Public so PopularActivity can find it by type and change its state without a rebind.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public FooterHolder(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_refreshing_label);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);
            // Starts hidden; bindFooter, updateState or showLoading make it visible.
            itemView.setVisibility(View.INVISIBLE);
        }

        /**
         * Called after a page result: the spinner stops and the footer stays only if another page
         * exists.
         */
        public void updateState(boolean hasMore) {
            progressBar.setVisibility(View.GONE);
            itemView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Shown when paging starts, just before the adapter's loading flag is set.
         */
        public void showLoading() {
            itemView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
