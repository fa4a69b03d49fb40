/*
 * Backs the two-column grid with three row kinds in this order: an optional header showing a
 * favorite count, one row per book, and a single trailing load-more footer that is always counted.
 * The presenter feeds it through setData, appendData, setFavoriteCount and the favorite-id
 * methods, and receives taps through ItemClickListener. The footer and loading flags are plain
 * fields read only at bind time, so callers that change them must also update a bound footer
 * holder themselves. Favorite ids decide whether each book's add button is enabled.
 */
package com.norlerel.activities.mostpopular;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.model.featured.ModelFeaturedMostPopular;
import com.norlerel.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

public class MostPopularAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * View types; TYPE_BOOK is package-visible because the activity's span lookup compares against
     * it.
     */
    private static final int TYPE_EMPTY = 0;
    private static final int TYPE_FOOTER = 1;
    static final int TYPE_BOOK = 2;

    private Context context;
    private List<ModelFeaturedMostPopular> items = new ArrayList<>();
    private ItemClickListener listener;
    private LayoutInflater inflater;
    /**
     * Text for the header row, which is shown only when setFavoriteCount has set headerCount to 1.
     */
    int favoriteCount = 0;
    private List<String> favoriteIds = new ArrayList<>();
    private boolean footerVisible = false;
    private boolean loading = false;
    /**
     * Either 0 or 1; every mapping between an adapter position and a book index subtracts it.
     */
    private int headerCount = 0;

    public MostPopularAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces both the books and the favorite ids with the elements of the given lists, then
     * redraws every row.
     */
    public void setData(List<ModelFeaturedMostPopular> items, List<String> favoriteIds) {
        this.items.clear();
        this.items.addAll(items);
        this.favoriteIds.clear();
        this.favoriteIds.addAll(favoriteIds);
        notifyDataSetChanged();
    }

    /**
     * Inserts after the last book and before the footer. Example: 10 books and a header give a
     * start of 11, so 5 new books occupy positions 11 to 15 and the footer moves to 16.
     */
    public void appendData(List<ModelFeaturedMostPopular> items) {
        int start = this.items.size() + headerCount;
        this.items.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    public int getDataCount() {
        return items.size();
    }

    /**
     * With no books, every non-header position is the footer, and only one remains because
     * getItemCount is then 1 plus headerCount. Example with a header and 3 books: 0 is the header,
     * 1 to 3 are books, and 4 is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerCount > 0) {
            return TYPE_EMPTY;
        }

        if (getDataCount() == 0 || position >= getDataCount() + headerCount) {
            return TYPE_FOOTER;
        } else {
            return TYPE_BOOK;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_EMPTY:
                return new HeaderViewHolder(inflater.inflate(R.layout.item_most_header,parent, false));
            case TYPE_FOOTER:
                return new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
            case TYPE_BOOK:
                return new ItemViewHolder(inflater.inflate(R.layout.item_most_popular, parent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            bindHeader(position, (HeaderViewHolder) holder);
        } else if (holder instanceof ItemViewHolder) {
            bindItem(position, (ItemViewHolder) holder);
        } else if (holder instanceof LoadMoreViewHolder) {
            bindLoadMore((LoadMoreViewHolder) holder);
        }
    }

    private void bindHeader(int position, HeaderViewHolder holder) {
        holder.countView.setText(context.getString(R.string.label_favorite_count, favoriteCount));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setFavoriteIds(List<String> favoriteIds) {
        this.favoriteIds.clear();
        this.favoriteIds.addAll(favoriteIds);
        notifyDataSetChanged();
    }

    /**
     * position is the adapter position, header included, captured when the row was bound.
     * Redrawing that row disables its add button.
     */
    public void addFavorite(int position, String mangaId) {
        favoriteIds.add(mangaId);
        notifyItemChanged(position);
    }

    /**
     * Neither this setter nor setLoading notifies the adapter; the values apply at the footer's
     * next bind or through LoadMoreViewHolder.
     */
    public void setFooterVisible(boolean visible) {
        this.footerVisible = visible;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * A hidden footer is made INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void bindLoadMore(LoadMoreViewHolder holder) {
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(footerVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Maps the adapter position to a book index by removing the header. The click listeners
     * capture this position and item, so they report the values from the most recent bind.
     */
    private void bindItem(final int position, ItemViewHolder holder) {
        final ModelFeaturedMostPopular item = getItem(position - headerCount);
        holder.coverView.setImageURI(item.getCover() == null ? "" : item.getCover());
        holder.nameView.setText(item.getName());

        // Only the first category is shown, prefixed by a hash. With no category the label is
        // INVISIBLE, so its space is kept.
        if (item.getCategory() != null && item.getCategory().size() > 0) {
            holder.categoryView.setVisibility(View.VISIBLE);
            holder.categoryView.setText("#"+ item.getCategory().get(0));
        } else {
            holder.categoryView.setVisibility(View.INVISIBLE);
        }

        boolean favorited = favoriteIds.contains(item.getMangaId());
        holder.addFavouriteView.setEnabled(!favorited);
        holder.addFavouriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFavoriteClick(position, item);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });

        // Margins alternate by book index, not by adapter position. Even indexes sit in the left
        // column and get a 12dp left margin; odd indexes sit in the right column and get a 12dp
        // right margin. This holds because the full-width header never shifts the columns.
        int i = position - headerCount;
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        if (i % 2 == 0) {
            lp.leftMargin = CommUtils.dpToPx(context, 12);
            lp.rightMargin = 0;
        } else {
            lp.leftMargin = 0;
            lp.rightMargin = CommUtils.dpToPx(context, 12);
        }

        holder.itemView.setLayoutParams(lp);
    }

    /**
     * A positive count adds the header at position 0, and zero or a negative count removes it. The
     * whole list is redrawn because every book position shifts by one.
     */
    public void setFavoriteCount(int count) {
        if (count > 0) {
            this.headerCount = 1;
        } else {
            this.headerCount = 0;
        }
        this.favoriteCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size() + 1 + headerCount; // increase by 1 for loading footer
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView categoryView;
        private SimpleDraweeView coverView;
        private ImageView addFavouriteView;

        ItemViewHolder(View itemView) {
            super(itemView);
            addFavouriteView = (ImageView) itemView.findViewById(R.id.iv_add_favourite);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            categoryView = (TextView) itemView.findViewById(R.id.tv_category);
            nameView = (TextView) itemView.findViewById(R.id.tv_manga_name);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView countView;

        HeaderViewHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }


    /**
     * Takes a book index, not an adapter position; callers subtract headerCount first.
     */
    public ModelFeaturedMostPopular getItem(int position) {
        return items.get(position);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * onFavoriteClick receives the adapter position so the presenter can hand it back to
     * addFavorite for the redraw.
     */
    public interface ItemClickListener {
        void onItemClick(ModelFeaturedMostPopular item);

        void onFavoriteClick(int position, ModelFeaturedMostPopular item);
    }

    /**
     * Reuses the pull-to-refresh label and progress views as a footer. The arrow image is hidden,
     * and the row starts invisible until the activity shows it.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            TextView textView = (TextView) itemView.findViewById(R.id.pull_to_refresh_text);
            textView.setText(R.string.pull_to_refresh_refreshing_label);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);
            itemView.setVisibility(View.INVISIBLE);
        }

        /**
         * Hides the spinner and shows or hides the row, matching what bindLoadMore does once
         * loading is false.
         */
        public void setFooterVisible(boolean footerVisible) {
            progressBar.setVisibility(View.GONE);
            itemView.setVisibility(footerVisible ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Called when a next-page request starts, so the spinner appears before the adapter is
         * rebound.
         */
        public void showLoading() {
            itemView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
