/*
 * Feeds a RecyclerView with an optional banner pager, a header row, the Latest items and a
 * load-more footer, in that order. setData replaces both lists and marks the banner as changed,
 * while addData adds items at the end. getItemViewType maps each position to a view type: 0 for
 * the banner, 3 for the header, 2 for an item and 1 for the footer. onCreateViewHolder inflates
 * the layout for that type, and onBindViewHolder subtracts getBannerItemCount to turn an adapter
 * position into a latestList index. Clicks on items, banners and the banner's "more" page all go
 * to one listener, which may be null; banner taps reach it only if it is an OnItemClickListener.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.db.Latest;
import com.norlerel.model.webcomics.ModelWebComicsBanner;
import com.norlerel.utils.CommUtils;

import java.util.ArrayList;
import java.util.List;

public class LatestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Whole days since the epoch, found by integer-dividing milliseconds by 86,400,000. It is
     * computed once when the adapter is created, and bindItem compares it with an item's update
     * time reduced the same way.
     */
    private long todayDays = System.currentTimeMillis() / 24 / 60 / 60 / 1000;

    private OnLatestClickListener listener;

    /**
     * setData and addData copy elements into these owned lists, so later changes to the
     * caller's lists don't reach the adapter.
     */
    private List<Latest> latestList = new ArrayList<>();

    private List<ModelWebComicsBanner> bannerList = new ArrayList<>();

    /**
     * Set by setData and cleared by bindBanner, so an existing banner pager reloads its pages only
     * after new data and not on every rebind.
     */
    private boolean bannerChanged = false;
    /**
     * footerVisible (set by setHasMore) and bannerVisible (set by setLoading) are read only when
     * the footer is bound. Their setters don't notify the adapter, so a change shows at the next
     * bind.
     */
    private boolean footerVisible = false;
    private boolean bannerVisible = false;

    public LatestAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<Latest> list) {
        setData(list, null);
    }

    /**
     * Replaces all content. A null banner list counts as empty and removes the banner row, but
     * list itself must not be null because addAll would throw.
     */
    public void setData(List<Latest> list, List<ModelWebComicsBanner> bannerList) {
        this.latestList.clear();
        this.latestList.addAll(list);
        this.bannerList.clear();
        if (bannerList != null) {
            this.bannerList.addAll(bannerList);
        }
        bannerChanged = true;
        notifyDataSetChanged();
    }

    /**
     * The inserted range starts before the footer, or covers the header and footer too when the
     * list was empty before the new items are added.
     */
    public void addData(List<Latest> list) {
        int oldCount = getItemCount();
        int start = latestList.isEmpty() ? oldCount : getBannerItemCount() + latestList.size();
        latestList.addAll(list);
        notifyItemRangeInserted(start, getItemCount() - oldCount);
    }

    /**
     * Number of rows before the first item: the header, plus the banner when there are banners.
     * onBindViewHolder subtracts this from the adapter position to index latestList.
     */
    public int getBannerItemCount() {
        return bannerList.isEmpty() ? 1 : 2;
    }


    @Override
    public int getItemViewType(int position) {
        // With banners and 5 items, getItemCount is 8. Position 0 is the banner (0), 1 is the
        // header (3), 2 to 6 are items (2) and 7 is the footer (1). Without banners the count is 7
        // and everything moves up one, so position 0 becomes the header.
        int viewType;
        if (position == 0 && !bannerList.isEmpty()) {
            viewType = 0;
        } else if (position == 0 && bannerList.isEmpty() || position == 1 && !bannerList.isEmpty()) {
            viewType = 3;
        } else if (position >= getItemCount() - 1) {
            viewType = 1;
        } else {
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows (type 3) need no binding, so they use an anonymous ViewHolder over the
        // inflated layout. Any other view type leaves the holder null.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new BannerViewHolder(inflater.inflate(R.layout.item_latest_banner, parent, false));
                break;
            case 1:
                viewHolder = new LoadMoreViewHolder(inflater.inflate(R.layout.layout_load_more_footer, parent, false));
                break;
            case 2:
                viewHolder = new ItemViewHolder(inflater.inflate(R.layout.item_latest, parent, false));
                break;
            case 3:
                viewHolder = new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_latest_header, parent, false)) {
                };
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, so header holders fall through without binding.
        if (holder instanceof ItemViewHolder) {
            int itemPosition = position - getBannerItemCount();
            bindItem(itemPosition, (ItemViewHolder) holder);

        } else if (holder instanceof LoadMoreViewHolder) {
            bindLoadMore((LoadMoreViewHolder) holder);

        } else if (holder instanceof BannerViewHolder) {
            bindBanner((BannerViewHolder) holder);

        }
    }

    private void bindBanner(BannerViewHolder holder) {
        // The pager adapter holds the banners plus a "more" page and two wrap-around copies, size
        // + 3 pages in all. A limit of size + 2 keeps every page attached from any current
        // position.
        holder.viewPager.setOffscreenPageLimit(bannerList.size() + 2);
        PagerAdapter pagerAdapter = holder.viewPager.getAdapter();
        // On the first bind of this holder, the pager adapter is built from bannerList and starts
        // at page 1, the first real banner, because page 0 is a wrap-around copy.
        if (pagerAdapter == null) {
            BannerPagerAdapter bannerPagerAdapter = new BannerPagerAdapter(context, bannerList);
            holder.viewPager.setAdapter(bannerPagerAdapter);
            holder.viewPager.setCurrentItem(1);
            // Banner and "more" taps are forwarded to listener, which is null-checked at tap time,
            // so a listener set after binding still receives them.
            bannerPagerAdapter.setListener(new BannerPagerAdapter.OnBannerActionListener() {
                @Override
                public void onBannerClick(ModelWebComicsBanner item) {
                    if (listener instanceof OnItemClickListener) {
                        ((OnItemClickListener) listener).onBannerClick(item);
                    }
                }

                @Override
                public void onMoreClick() {
                    if (listener instanceof OnItemClickListener) {
                        ((OnItemClickListener) listener).onMoreClick();
                    }
                }
            });
        } else if (bannerChanged) {
            // The flag is cleared before reloading, so later rebinds of the same holder keep the
            // page the user is on.
            bannerChanged = false;
            BannerPagerAdapter bannerPagerAdapter = (BannerPagerAdapter) pagerAdapter;
            bannerPagerAdapter.setBanners(bannerList);
            // Jumps back to the first real banner because the page set may have changed size.
            holder.viewPager.setCurrentItem(1);
        }
    }

    public void setHasMore(boolean visible) {
        this.footerVisible = visible;
    }

    public void setLoading(boolean visible) {
        this.bannerVisible = visible;
    }

    public boolean isLoading() {
        return bannerVisible;
    }

    private void bindLoadMore(LoadMoreViewHolder holder) {
        // The spinner follows bannerVisible while the whole footer follows footerVisible.
        // INVISIBLE keeps the footer's space in the list.
        holder.progressBar.setVisibility(bannerVisible ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(footerVisible ? View.VISIBLE : View.INVISIBLE);
    }


    private void bindItem(int position, ItemViewHolder viewHolder) {
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. Fresh params on every bind
        // keep a recycled view from keeping old margins. Margins cycle in groups of three: indexes
        // 0, 3, 6 get 10dp left and -3.3dp right, indexes 2, 5, 8 get the mirror, and 1, 4, 7 get
        // 3.3dp on both sides.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(-1, -2);
        if (position % 3 == 0) {
            params.leftMargin = CommUtils.dpToPx(context, 10);
            params.rightMargin = -CommUtils.dpToPx(context, 3.3f);
        } else if (position % 3 == 2) {
            params.leftMargin = -CommUtils.dpToPx(context, 3.3f);
            params.rightMargin = CommUtils.dpToPx(context, 10);
        } else {
            params.leftMargin = CommUtils.dpToPx(context, 3.3f);
            params.rightMargin = CommUtils.dpToPx(context, 3.3f);
        }
        viewHolder.itemView.setLayoutParams(params);

        final Latest item = latestList.get(position);

        // The badge shows when the update time falls on today's epoch day or later; for example,
        // 1,000,000,000 ms reduces to day 11. Every branch sets the visibility because the view
        // may be recycled from a row that showed the badge.
        if (item.getUpdateTime() != null) {
            if (item.getUpdateTime() / 24 / 60 / 60 / 1000 >= todayDays) {
                viewHolder.newBadge.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newBadge.setVisibility(View.GONE);
            }
        } else {
            viewHolder.newBadge.setVisibility(View.GONE);
        }

        viewHolder.coverImage.setImageURI(Uri.parse(item.getCover()));
        viewHolder.nameText.setText(item.getName());
        viewHolder.authorText.setText(item.getAuthor());
        viewHolder.chapterText.setText(context.getString(R.string.latest_update, item.getChapterCount()));
        // The listener captures this row's item and is replaced on every bind, so a recycled view
        // never reports its earlier item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLatestClick(item);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // optional banner, the items, and a header and a footer when there are items
    @Override
    public int getItemCount() {
        return (bannerList.isEmpty() ? 0 : 1) + latestList.size() + (latestList.isEmpty() ? 0 : 1) + (latestList.isEmpty() ? 0 : 1);
    }


    /**
     * position indexes latestList directly, not the adapter, so subtract getBannerItemCount from
     * an adapter position first.
     */
    public Latest getItem(int position) {
        return latestList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnLatestClickListener(OnLatestClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's views once per inflated layout so binds don't search the view tree again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverImage;

        TextView nameText;

        TextView authorText;

        TextView chapterText;

        ImageView newBadge;

        public ItemViewHolder(View itemView) {
            super(itemView);
            coverImage = (SimpleDraweeView) itemView.findViewById(R.id.ivCover);
            authorText = (TextView) itemView.findViewById(R.id.tvAuthor);
            chapterText = (TextView) itemView.findViewById(R.id.tvChapter);
            nameText = (TextView) itemView.findViewById(R.id.tvName);
            newBadge = (ImageView) itemView.findViewById(R.id.ivHasNew);
        }
    }

    /**
     * Reuses the pull-to-refresh footer layout: hides its image, shows the refreshing label and
     * starts INVISIBLE, so the row keeps its height until a bind shows it.
     */
    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            TextView tvLoadMore = (TextView) itemView.findViewById(R.id.pull_to_refresh_text);
            tvLoadMore.setText(R.string.pull_to_refresh_refreshing_label);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);
            itemView.setVisibility(View.INVISIBLE);
        }

        /**
         * Always hides the spinner; only the row's visibility follows isLoading.
         */
        public void setLoadingVisible(boolean isLoading) {
            progressBar.setVisibility(View.GONE);
            itemView.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        }

        public void showLoading() {
            itemView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {

        private ViewPager viewPager;

        /**
         * Each inflated banner row gets a 12dp gap between pages, a computed height and the
         * wrap-around page listener once, here rather than on every bind.
         */
        public BannerViewHolder(View itemView) {
            super(itemView);
            viewPager = (ViewPager) itemView.findViewById(R.id.vp_banner);

            int margin = CommUtils.dpToPx(context, 12);
            viewPager.setPageMargin(margin);
            adjustHeight(itemView.getContext());
            setupPageListener();


        }

        private void adjustHeight(Context context) {
            // Width is the screen width less 40dp, and height is that width divided by 1.8. For a
            // 1080px screen where 40dp is 120px, that gives 960 and 533px. The cast requires the
            // pager's parent in the layout to be a RelativeLayout.
            int itemWidth = context.getResources().getDisplayMetrics().widthPixels - CommUtils.dpToPx(LatestAdapter.this.context, 40);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            layoutParams.height = (int) (itemWidth / 1.8f);
            viewPager.setLayoutParams(layoutParams);
        }


        private void setupPageListener() {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (viewPager.getAdapter() != null) {
                        // once idle, jump from a wrap-around copy to the matching real page
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            int index = viewPager.getCurrentItem();

                            // With two banners the pages are [more copy, b1, b2, more, b1 copy],
                            // count 5. Resting on 0 jumps to 3 and resting on 4 jumps to 1, both
                            // without animation so the swap can't be seen. The index 0 branch has
                            // already moved the pager, so the check below finds nothing left to
                            // do.
                            if (index == 0 && viewPager.getAdapter().getCount() >= 2) {
                                index = viewPager.getAdapter().getCount() - 2;
                                viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 2, false);
                            } else if (index == viewPager.getAdapter().getCount() - 1) {
                                index = 1;
                            }

                            if (index != viewPager.getCurrentItem()) {
                                viewPager.setCurrentItem(index, false);
                            }
                        }
                    }


                }
            });
        }

        /**
         * Moves one page forward with animation, or animates back to 0 from the last page. Once
         * the scroll settles, the idle listener above maps a copy page to its real page.
         */
        public void autoScroll() {
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            if (pagerAdapter != null) {
                int count = pagerAdapter.getCount();
                int currentItem = viewPager.getCurrentItem();
                if (currentItem < count - 1) {
                    viewPager.setCurrentItem(currentItem + 1, true);
                } else {
                    viewPager.setCurrentItem(0, true);
                }
            }
        }
    }

    /**
     * onMoreClick and onBannerClick are forwarded from the banner pager's listener; onLatestClick
     * comes from item rows.
     */
    public interface OnLatestClickListener {
        void onLatestClick(Latest item);
    }

    public interface OnItemClickListener extends OnLatestClickListener {
        void onMoreClick();

        void onLatestClick(Latest item);

        void onBannerClick(ModelWebComicsBanner item);
    }
}
