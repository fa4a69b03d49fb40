/*
 * Shows one ranking list in a RecyclerView as an optional description header, the ranked entries
 * and a trailing load-more footer. Rows are laid out as the header (present only when the keyword
 * is non-empty), then the entries offset by headerCount, then exactly one footer, so getItemCount
 * is always entries + headerCount + 1. The owner replaces or extends the entries with setItems and
 * appendItems, and drives the footer through setHasMore and setLoading, which bindLoadMore
 * reapplies whenever the footer is rebound. A tap on an entry is passed to the registered
 * OnRankClickListener with the tapped entry.
 */
package com.norlerel.fragments.mall.rank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.model.featured.ModelFeaturedRank;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行内容adapter
 */

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType; onCreateViewHolder maps each one to its layout and
     * holder.
     */
    private static final int TYPE_REFRESH_VIEW = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_DESCRIPTION = 3;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing entries owned by the adapter; callers' elements are copied in by addAll, so the
     * caller's list itself is not kept.
     */
    private List<ModelFeaturedRank> items = new ArrayList<>();
    /**
     * Text for the header row; an empty keyword means there is no header.
     */
    private String keyword = "";
    /**
     * Either 0 or 1, kept in step with keyword by setKeyword; every position-to-entry mapping
     * subtracts it.
     */
    private int headerCount = 0;
    /**
     * Read only when the footer is bound: false makes the footer invisible while it still holds
     * its place.
     */
    private boolean hasMore = false;
    private boolean loading = false;
    private OnRankClickListener listener;

    public RankAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<ModelFeaturedRank> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<ModelFeaturedRank> items) {
        // Before the add, the last position is the footer, so the new entries are announced at the
        // footer's old position and the footer moves down. Example: with a header and 10 entries
        // there are 12 rows and the footer is at 11; appending 5 inserts at 11..15 and the footer
        // lands at 16.
        int oldLoadItemIndex = getItemCount() - 1;
        this.items.addAll(items);
        notifyItemRangeInserted(oldLoadItemIndex, items.size());
    }

    public void reset() {
        // Clearing the keyword also drops the header, so after reset only the footer row remains.
        setKeyword("");
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the header change shows up with the full refresh from the next setItems,
     * which is why callers set the keyword just before it.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        if (TextUtils.isEmpty(this.keyword)) {
            headerCount = 0;
        } else {
            headerCount = 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int dataCount = getDataCount();
        // The header check comes first, so with a keyword and no entries the rows are the
        // description at 0 and the footer at 1.
        if (position == 0 && headerCount > 0) {
            return TYPE_DESCRIPTION;
        }

        if (position == 0 && dataCount == 0) {
            //the only item is load more view
            return TYPE_REFRESH_VIEW;
        }
        // Any position at or past the last row is the footer.
        if (position >= getItemCount() - 1) {
            //the last item in list is load more view
            return TYPE_REFRESH_VIEW;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ITEM:
                return new RankItemViewHolder(inflater.inflate(R.layout.item_rank_fragment, parent, false));
            case TYPE_REFRESH_VIEW: {
                return new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
            }
            case TYPE_DESCRIPTION: {
                return new DescriptionViewHolder(inflater.inflate(R.layout.item_rank_description, parent, false));
            }
            default:
                // getItemViewType only ever returns the three known types.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RankItemViewHolder) {
            bindItem(position, (RankItemViewHolder) holder);
        } else if (holder instanceof LoadMoreViewHolder) {
            bindLoadMore((LoadMoreViewHolder) holder);
        } else if (holder instanceof DescriptionViewHolder) {
            bindDescription((DescriptionViewHolder) holder);
        }
    }

    private void bindDescription(DescriptionViewHolder holder) {
        holder.descriptionView.setText(keyword);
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

    private void bindLoadMore(LoadMoreViewHolder holder) {
        // Reapplies both flags because a recycled footer holder could otherwise keep state set
        // directly by showProgress or hideProgress.
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindItem(int position, final RankItemViewHolder holder) {
        // Rows after the header map back to list indexes by subtracting headerCount, and the
        // displayed rank is that index plus one; with a header, position 1 shows entry 0 as rank
        // 1.
        final ModelFeaturedRank item = items.get(position - headerCount);
        holder.rankView.setText(position - headerCount + 1 + "");
        holder.coverView.setImageURI(item.getCover());
        holder.titleView.setText(item.getName());
        // Only the first category is shown; INVISIBLE rather than GONE keeps its space in the
        // layout when there is none.
        if (item.getCategory() != null && item.getCategory().size() > 0) {
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.categoryView.setText("#" + item.getCategory().get(0));
        } else {
            holder.categoryView.setVisibility(View.INVISIBLE);
        }
        holder.authorView.setText(item.getAuthor());

        // A new listener is set on each bind so the click reports the entry currently bound to
        // this recycled row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so registering it after binding still takes
                // effect.
                if (listener != null) {
                    listener.onRankClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always one row more than entries plus header, for the footer; an empty list still yields
        // the footer, and the header if there is one.
        int dataCount = getDataCount();
        if (dataCount == 0) {
            return headerCount + 1;
        } else {
            return dataCount + 1 + headerCount;
        }
    }

    public int getDataCount() {
        return items.size();
    }

    public void setOnRankClickListener(OnRankClickListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Uses the adapter position as the id, so ids follow positions rather than entries.
        return position;
    }

    class DescriptionViewHolder extends RecyclerView.ViewHolder {
        TextView descriptionView;

        public DescriptionViewHolder(View itemView) {
            super(itemView);
            descriptionView = (TextView) itemView.findViewById(R.id.tv_description);
        }
    }

    class RankItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverView;
        TextView rankView;
        TextView titleView;
        TextView categoryView;
        TextView authorView;

        public RankItemViewHolder(View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            rankView = (TextView) itemView.findViewById(R.id.tv_rank);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            authorView = (TextView) itemView.findViewById(R.id.tv_author);
            categoryView = (TextView) itemView.findViewById(R.id.tv_category);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.pull_to_refresh_text);
            textView.setText(R.string.pull_to_refresh_refreshing_label);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);

            // Starts hidden until the adapter or the fragment reveals it.
            itemView.setVisibility(View.INVISIBLE);
        }

        /**
         * Called directly on an on-screen holder when a page request ends; the adapter's flags are
         * set separately so later binds agree.
         */
        public void hideProgress(boolean hasMore) {
            progressBar.setVisibility(View.GONE);

            itemView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Shows the footer and its spinner at once, ahead of any rebind.
         */
        public void showProgress() {
            itemView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public interface OnRankClickListener {
        void onRankClick(ModelFeaturedRank item);
    }
}
