/*
 * Supplies the recommend list rows: one row per data item, one ad slot, and a trailing load-more
 * footer, so the count is always items plus two. getItemViewType maps positions to types 1 for the
 * footer, 2 for an item and 3 for the ad. onCreateViewHolder and onBindViewHolder dispatch on
 * those types. The ad slot index is picked at random from 0 to 4 at construction and clamped to
 * just before the footer when the list is shorter. The activity owns the loading and showFooter
 * flags through the setters, and bindLoadMore reads them; item and collect taps go out through
 * OnItemListener.
 */
package com.norlerel.activities.rank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.model.featured.ModelFeaturedRecommend;
import com.norlerel.utils.CommUtils;
import com.norlerel.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ModelFeaturedRecommend> items = new ArrayList<>();
    /**
     * Ids whose collect button is shown as done and disabled; contains checks make duplicate
     * entries harmless.
     */
    private List<String> favoriteIds = new ArrayList<>();

    private Context context;

    private OnItemListener listener;

    private LayoutInflater inflater;

    //显示加载更多区块
    private boolean showFooter = false;


    //是否正在加载更多
    private boolean loading = false;

    /**
     * Stays null until setNativeAd; while null, the ad slot is collapsed to zero height.
     */
    private NativeAd nativeAd;

    private int adPosition = 0;

    public RecommendAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Math.random() is in [0,1), so this yields 0 to 4; for example, 0.73 × 5 = 3.65 truncates
        // to 3.
        adPosition = (int) (Math.random() * 5);
    }

    public void setData(List<ModelFeaturedRecommend> items, List<String> favoriteIds) {
        this.favoriteIds.clear();
        // Copies the caller's elements into this adapter's own lists, so later changes to the
        // caller's lists are not seen here.
        this.favoriteIds.addAll(favoriteIds);

        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<ModelFeaturedRecommend> items) {
        // start is the old footer index. With the unclamped ad the new rows go in there and push
        // the footer down. In a clamped example, 3 items with adPosition 4 give count 5 and oldAd
        // 3; appending 5 items gives newAd 4, so 1 row is inserted at 3 and the other 4 at 5.
        int start = getItemCount() - 1;
        int oldAd = getAdPosition();
        this.items.addAll(items);
        int newAd = getAdPosition();
        if (newAd > oldAd) {
            // The clamped ad moves down: some new rows go before it, the rest after it.
            notifyItemRangeInserted(oldAd, newAd - oldAd);
            int rest = items.size() - (newAd - oldAd);
            if (rest > 0) {
                notifyItemRangeInserted(newAd + 1, rest);
            }
        } else {
            notifyItemRangeInserted(start, items.size());
        }
    }

    public void setFavoriteIds(List<String> favoriteIds) {
        this.favoriteIds.clear();
        this.favoriteIds.addAll(favoriteIds);
        notifyDataSetChanged();
    }

    /**
     * Marks the row as favorited and rebinds only that row; position must be the adapter position,
     * such as the one passed to onCollectClick.
     */
    public void addFavorite(int position, String mangaId) {
        favoriteIds.add(mangaId);
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every index except the last is content; the last is always the footer.
        if (position < getItemCount() - 1) {
            // For short lists the ad takes the last content slot; for example, with 2 items the
            // count is 4, adPosition 3 ≥ 2 puts the ad at 2 and the items at 0 and 1. With 10
            // items and adPosition 3, the ad stays at 3.
            if (adPosition >= getItemCount() - 2) {
                if (position == getItemCount() - 2) {
                    return 3;
                }
                return 2;
            } else {
                if (position == adPosition) {
                    return 3;
                }
                return 2;
            }
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
            case 2:
                return new MangaViewHolder(inflater.inflate(R.layout.item_recommend, parent, false));
            case 3:
                return new AdViewHolder(inflater.inflate(R.layout.item_recommend_ad, parent, false));
        }
        // getItemViewType only produces 1, 2 or 3, so this null is reached only for other view
        // types.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MangaViewHolder) {
            bindItem(position, (MangaViewHolder) holder);
        } else if (holder instanceof LoadMoreViewHolder) {
            bindLoadMore((LoadMoreViewHolder) holder);
        } else if (holder instanceof AdViewHolder) {
            bindAdOrHide((AdViewHolder) holder);
        }
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the ad slot and the footer, so an empty list still has 2 rows.
        return items.size() + 2;
    }

    public int getDataCount() {
        return items.size();
    }

    /**
     * Uses the same clamp as getItemViewType, and appendItems relies on it to compute where the ad
     * moved.
     */
    public int getAdPosition() {
        if (adPosition >= getItemCount() - 2) {
            return getItemCount() - 2;
        } else {
            return adPosition;
        }
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    private void bindAdOrHide(AdViewHolder holder) {
        if (nativeAd == null) {
            // Full width and zero height with GONE collapse the slot so it takes no space until an
            // ad arrives.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(-1, 0);
            holder.itemView.setLayoutParams(lp);
            holder.itemView.setVisibility(View.GONE);
        } else {
            if (nativeAd != null) {
                bindAd(holder, nativeAd);
            }
        }
    }

    public void bindAd(AdViewHolder holder, NativeAd ad) {
        // Resets a fixed 100dp height and visibility because a recycled holder may have been
        // collapsed earlier.
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(-1, CommUtils.dpToPx(context, 100.0f));
        holder.itemView.setLayoutParams(lp);
        holder.itemView.setVisibility(View.VISIBLE);

        AdChoicesView adChoicesView =new AdChoicesView(context, ad, true);
        holder.authorView.setText(ad.getAdBody());
        holder.titleView.setText(ad.getAdTitle());
        holder.collectButton.setText(ad.getAdCallToAction());

        //设置广告内容图
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(),holder.coverImage);

        if(adChoicesView != null) {
            holder.adChoicesContainer.setVisibility(View.VISIBLE);
            // A recycled holder may still contain an earlier AdChoicesView, so it is removed
            // before the new one is added.
            holder.adChoicesContainer.removeAllViews();
            holder.adChoicesContainer.addView(adChoicesView);
        } else {
            holder.adChoicesContainer.setVisibility(View.GONE);
        }

        List<View> clickableViews = new ArrayList<View>();
        clickableViews.add(holder.itemView);
        // The whole row is registered as the clickable area for the ad.
        ad.registerViewForInteraction(holder.itemView,clickableViews);
    }


    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }


    public void setLoading(boolean loading) {
        this.loading = loading;
    }


    public boolean isLoading() {
        return loading;
    }

    private void bindLoadMore(LoadMoreViewHolder holder) {
        // INVISIBLE rather than GONE keeps the footer's height, so the last item does not jump
        // when the footer shows.
        holder.progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(showFooter ? View.VISIBLE : View.INVISIBLE);
    }

    private void bindItem(final int position, MangaViewHolder holder) {
        // the ad row takes one slot, so rows after it are shifted by one
        int realPosition = position > adPosition ? position - 1 : position;
        final ModelFeaturedRecommend recommend = items.get(realPosition);

        holder.coverImage.setImageURI(recommend.getCover());
        holder.titleView.setText(recommend.getName());

        holder.authorView.setText(recommend.getAuthor() + ", "
                + context.getString(R.string.latest_update, recommend.getLastChaptersCount()));

        // Once an id is in favoriteIds the button is disabled and shows the done text.
        holder.collectButton.setEnabled(!favoriteIds.contains(recommend.getMangaId()));
        holder.collectButton.setText(favoriteIds.contains(recommend.getMangaId()) ?
                R.string.btn_add_favorite_done : R.string.btn_add_favorite);
        holder.collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the adapter position captured at bind time, together with the item.
                    listener.onCollectClick(position, recommend);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(recommend);
                }
            }
        });

    }

    public void setListener(OnItemListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows shift.
        return position;
    }

    public interface OnItemListener {
        void onCollectClick(int position, ModelFeaturedRecommend item);
        void onItemClick(ModelFeaturedRecommend item);
    }

    /**
     * Reuses the pull-to-refresh footer layout: it shows the refreshing label, hides the arrow
     * image and starts out invisible.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder{
        private ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView){
            super(itemView);

            TextView mPullToRefreshText = (TextView) itemView.findViewById(R.id.pull_to_refresh_text);
            mPullToRefreshText.setText(R.string.pull_to_refresh_refreshing_label);
            View mRefreshingProgressView = itemView.findViewById(R.id.pull_to_refresh_image);
            mRefreshingProgressView.setVisibility(View.GONE);

            progressBar = (ProgressBar)itemView.findViewById(R.id.pull_to_refresh_progress);

            itemView.setVisibility(View.INVISIBLE);
        }

        /**
         * Hides the spinner and shows or hides the footer, as updateLoadMore needs once a page
         * arrives.
         */
        public void setFooterShown(boolean shown) {
            progressBar.setVisibility(View.GONE);
            this.itemView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Called by the scroll listener just before loadMore, so the spinner shows at once.
         */
        public void showLoadingIndicator() {
            this.itemView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    class MangaViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverImage;
        TextView titleView;
        TextView authorView;
        TextView collectButton;

        public MangaViewHolder(View view) {
            super(view);
            coverImage = (SimpleDraweeView) view.findViewById(R.id.iv_cover);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            authorView = (TextView) view.findViewById(R.id.tv_author);
            collectButton = (TextView) view.findViewById(R.id.tv_collect);
        }
    }

    /**
     * Mirrors the item layout and adds a container for the AdChoices view; the cover is a
     * RoundedImageView filled by the ad's icon download.
     */
    class AdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout adChoicesContainer;
        RoundedImageView coverImage;
        TextView titleView;
        TextView authorView;
        TextView collectButton;

        public AdViewHolder(View view) {
            super(view);
            adChoicesContainer = (LinearLayout) view.findViewById(R.id.llADChoiceView);
            coverImage = (RoundedImageView) view.findViewById(R.id.iv_cover);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            authorView = (TextView) view.findViewById(R.id.tv_author);
            collectButton = (TextView) view.findViewById(R.id.tv_collect);
        }
    }
}
