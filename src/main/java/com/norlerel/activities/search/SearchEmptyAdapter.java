/*
 * Recycler adapter for the fallback grid shown when a search finds nothing. Position 0 is a
 * full-width title block, the last position is a load-more footer, and every position between maps
 * to the item one index lower. setItems replaces the list and appendItems adds a page. setLoading
 * and setFooterVisible only rebind the footer, and their two flags decide whether the footer row
 * and its spinner show. Each content cell gets margins by column so the three-column grid has wide
 * outer edges, and cell clicks go to an optional listener.
 */
package com.norlerel.activities.search;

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
import com.norlerel.db.Latest;
import com.norlerel.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchEmptyAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Latest> items = new ArrayList<>();
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    /**
     * Decides whether the footer row is shown or INVISIBLE; read in bindLoadMore.
     */
    private boolean loading = false;
    /**
     * Decides whether the footer spinner shows. SearchActivity also checks it through
     * isFooterVisible so it does not request a second page while one is pending.
     */
    private boolean footerVisible = false;

    public SearchEmptyAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Copies into the adapter's own list, so the caller may go on changing its list. Passing null
     * just empties the grid and leaves the title and footer.
     */
    public void setItems(List<Latest> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * The new items go where the footer was: with n items the notified range starts at n + 1. A
     * null list notifies an empty range.
     */
    public void appendItems(List<Latest> items) {
        int count = getItemCount() - 1;
        if (items != null) {
            this.items.addAll(items);
        }
        notifyItemRangeInserted(count, items == null ? 0 : items.size());
    }

    /**
     * Example with 4 items: the count is 6, position 0 is the title, position 5 is the footer and
     * positions 1 to 4 are content. With no items, positions 0 and 1 are the title and the footer.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ITEM_TYPE.ITEM_TYPE_TITLE.ordinal() :
                (position == getItemCount() - 1 ? ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal() :
                        ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal());
    }

    /**
     * The title block needs no binding, so it uses an anonymous holder with no fields.
     * onBindViewHolder skips it because it matches neither holder class.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == ITEM_TYPE.ITEM_TYPE_TITLE.ordinal() ?
                new RecyclerView.ViewHolder(inflater.inflate(R.layout.layout_search_empty, parent, false)) {
                } :
                (viewType == ITEM_TYPE.ITEM_TYPE_LOAD_MORE.ordinal() ?
                        new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false)) :
                        (viewType == ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal() ?
                                new ContentViewHolder(inflater.inflate(R.layout.item_search_result, parent, false)) : null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ContentViewHolder) {
            bindContent((ContentViewHolder) holder, position);
        } else if (holder instanceof LoadMoreViewHolder) {
            bindLoadMore((LoadMoreViewHolder) holder);
        }
    }

    private void bindContent(ContentViewHolder holder, int position) {
        // Subtracts one because the title occupies position 0.
        final Latest item = items.get(position - 1);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView
                .LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Column inside the three-column grid; the title row is position 0
        int offset = (position - 1) % 3;
        // Example: position 1 is column 0 and gets 10dp on the left and -3.3dp on the right.
        // Position 3 is column 2 and gets the mirror of that. Position 2 gets 3.3dp on both sides.
        if (offset == 0) {
            params.leftMargin = CommUtils.dpToPx(context, 10F);
            params.rightMargin = -CommUtils.dpToPx(context, 3.3F);
        } else if (offset == 2) {
            params.leftMargin = -CommUtils.dpToPx(context, 3.3F);
            params.rightMargin = CommUtils.dpToPx(context, 10F);
        } else {
            params.leftMargin = CommUtils.dpToPx(context, 3.3F);
            params.rightMargin = CommUtils.dpToPx(context, 3.3F);
        }
        holder.itemView.setLayoutParams(params);
        holder.coverView.setImageURI(Uri.parse(item.getCover()));
        holder.nameView.setText(item.getName());
        holder.authorView.setText(item.getAuthor());
        holder.chapterView.setText(context.getString(R.string.latest_update, item.getChapterCount()));
        // A new listener is set on every bind and captures this position's item, so a recycled
        // view never fires for its old item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(item);
                }
            }
        });

    }

    /**
     * Both setters rebind only the last position, which is always the footer.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyItemChanged(getItemCount() - 1);
    }

    public void setFooterVisible(boolean visible) {
        this.footerVisible = visible;
        notifyItemChanged(getItemCount() - 1);
    }

    public boolean isFooterVisible() {
        return this.footerVisible;
    }

    private void bindLoadMore(LoadMoreViewHolder holder) {
        holder.progressBar.setVisibility(footerVisible ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE, so the footer keeps its height even while hidden.
        holder.itemView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // Always two more than the item count, because the title and the footer exist even when
        // the list is empty.
        return items.size() + 2;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(Latest item);
    }

    /**
     * Reuses the pull-to-refresh footer layout: it fixes the text to the refreshing label, hides
     * the arrow image, and starts invisible until bindLoadMore runs.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            TextView text = (TextView) itemView.findViewById(R.id.pull_to_refresh_text);
            text.setText(R.string.pull_to_refresh_refreshing_label);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);
            itemView.setVisibility(View.INVISIBLE);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverView;
        TextView authorView;
        TextView chapterView;
        TextView nameView;

        public ContentViewHolder(View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.ivCover);
            authorView = (TextView) itemView.findViewById(R.id.tvAuthor);
            chapterView = (TextView) itemView.findViewById(R.id.tvChapter);
            nameView = (TextView) itemView.findViewById(R.id.tvName);

        }
    }

    /**
     * The view type numbers are these ordinals, and getItemViewType and onCreateViewHolder must
     * agree on them.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_TITLE,
        ITEM_TYPE_CONTENT,
        ITEM_TYPE_LOAD_MORE
    }
}
