/*
 * Maps the flat positions of a RecyclerView onto a fixed sequence of row kinds: header rows,
 * popular title rows, popular content rows, one ad row, a run of recommend sections, and then
 * footer rows. getItemViewType walks this sequence, subtracting each block's size in turn, and
 * onCreateViewHolder turns the resulting enum ordinal into a call to the matching abstract
 * factory. Subclasses supply the block sizes through the abstract count methods and the setters,
 * and they bind every row through onBindItemViewHolder. getItemCount must add up to the same
 * sequence that getItemViewType walks.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public abstract class FeaturedAdapterBase extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int getFooterCount() {
        return footerCount;
    }

    public void setFooterCount(int footerCount) {
        this.footerCount = footerCount;
    }

    public int getHeaderCount() {
        return headerCount;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    public int getPopularTitleCount() {
        return popularTitleCount;
    }

    public void setPopularTitleCount(int popularTitleCount) {
        this.popularTitleCount = popularTitleCount;
    }

    /**
     * These three counts are set only through the setters above. They start at 0, which removes
     * their block from the layout.
     */
    protected int headerCount;
    protected int footerCount;
    protected int popularTitleCount;
    protected Context context;
    protected LayoutInflater inflater;


    public FeaturedAdapterBase(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types are enum ordinals, so this chain and getItemViewType agree as long as both
        // use ordinal(). An unknown type returns null.
        if (viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
            return createHeaderViewHolder(parent);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_TITLE.ordinal()) {
            return createMostPopularTitleViewHolder(parent);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_CONTENT.ordinal()) {
            return createMostPopularContentViewHolder(parent);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_RECOMMEND_TITLE.ordinal()) {
            return createRecommendTitleViewHolder(parent);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_RECOMMEND_BANNER.ordinal()) {
            return createRecommendBannerViewHolder(parent);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_RECOMMEND_CONTENT.ordinal()) {
            return createRecommendContentViewHolder(parent);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_RECOMMEND_MORE.ordinal()) {
            return createRecommendMoreViewHolder(parent);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_FOOTER.ordinal()) {
            return createFooterViewHolder(parent);
        } else if (viewType == ITEM_TYPE.ITEM_TYPE_AD.ordinal()) {
            return createAdViewHolder(parent);
        }

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (getHeaderCount() != 0 && position < getHeaderCount()) {
            return ITEM_TYPE.ITEM_TYPE_HEADER.ordinal();
        }

        // From here on, positions count from the first row after the headers.
        position = position - getHeaderCount();
        return resolvePopularOrRecommendType(position);
    }

    /**
     * Example with 1 title and 4 popular rows, positions already past the headers: 0 is the title,
     * 1 to 4 are content, 5 gives 5 - 4 - 1 = 0, which is the ad, and 6 becomes recommend position
     * 0.
     */
    protected int resolvePopularOrRecommendType(int position) {
        int mostCount = getMostPopularCount();
        if (mostCount > 0 || getPopularTitleCount() > 0) {
            if (position < getPopularTitleCount()) {
                return ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_TITLE.ordinal();
            } else if (position < (getPopularTitleCount() + mostCount)) {
                return ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_CONTENT.ordinal();
            }
        }
        // The popular content count is subtracted even when the branch above was skipped. With
        // both counts at 0, position 0 is then the ad.
        position = position - mostCount;

        if (position - getPopularTitleCount() == 0) {
            return ITEM_TYPE.ITEM_TYPE_AD.ordinal();
        } else {
            return resolveRecommendType(0,
                    position - getPopularTitleCount() - 1);
        }
    }

    /**
     * A section with count n spans n + 2 rows: a title, a banner, n - 1 content rows, and a "more"
     * row. For example, with n = 5, position 1 is the banner, 2 to 5 are content, 6 is "more", and
     * 7 becomes position 0 of the next level.
     */
    protected int resolveRecommendType(int recommendLevel, int position) {
        if (recommendLevel < getRecommendSectionCount()) {
            int recommendCount = getRecommendCount(recommendLevel);
            if (recommendCount > 0) {
                if (position < 1) {
                    return ITEM_TYPE.ITEM_TYPE_RECOMMEND_TITLE.ordinal();
                } else if (position < 2) {
                    return ITEM_TYPE.ITEM_TYPE_RECOMMEND_BANNER.ordinal();
                } else if (position < (recommendCount + 1)) {
                    return ITEM_TYPE.ITEM_TYPE_RECOMMEND_CONTENT.ordinal();
                } else if (position < (recommendCount + 2)) {
                    return ITEM_TYPE.ITEM_TYPE_RECOMMEND_MORE.ordinal();
                } else {
                    return resolveRecommendType(recommendLevel + 1, position - recommendCount - 2);
                }
            } else {
                // A section with a count of 0 takes no rows, and the same position is passed on to
                // the next level.
                return resolveRecommendType(recommendLevel + 1, position);
            }
        }

        // Every position past the last section resolves to a footer, whatever the footer count is.
        return ITEM_TYPE.ITEM_TYPE_FOOTER.ordinal();
    }

    /**
     * The sum adds 2 rows per section but not the section content counts. For the total to match
     * getItemViewType, getExtraItemCount must supply the rest; for example, one section with n = 5
     * spans 7 rows, so getExtraItemCount must add 5.
     */
    @Override
    public int getItemCount() {
        // +1 为广告位
        return getHeaderCount() + getPopularTitleCount() + getMostPopularCount() + 1 +
                getRecommendSectionCount() * 2 + getExtraItemCount() + getFooterCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Passes the raw adapter position, so subclasses must subtract the header and other block
        // sizes themselves.
        onBindItemViewHolder(holder, position);
    }

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createMostPopularTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createMostPopularContentViewHolder(ViewGroup parent);

    public abstract int getMostPopularCount();

    public abstract int getRecommendCount(int level);

    public abstract RecyclerView.ViewHolder createRecommendTitleViewHolder(ViewGroup parent);

    public abstract int getRecommendSectionCount();

    public abstract RecyclerView.ViewHolder createRecommendBannerViewHolder(ViewGroup parent);

    public abstract int getExtraItemCount();

    public abstract RecyclerView.ViewHolder createRecommendContentViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder createRecommendMoreViewHolder(ViewGroup parent);

    /**
     * The declaration order fixes the integer view types, so reordering these constants changes
     * every type value.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_HEADER,
        ITEM_TYPE_MOST_POPULAR_TITLE,
        ITEM_TYPE_MOST_POPULAR_CONTENT,
        ITEM_TYPE_AD,
        ITEM_TYPE_RECOMMEND_TITLE,
        ITEM_TYPE_RECOMMEND_BANNER,
        ITEM_TYPE_RECOMMEND_CONTENT,
        ITEM_TYPE_RECOMMEND_MORE,
        ITEM_TYPE_FOOTER,
    }
}
