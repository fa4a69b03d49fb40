/*
 * Builds a scrolling feed for a RecyclerView with these rows in order: a banner pager with dot
 * indicators, a gender-switch title row, the popular items, one slot that setAd refreshes,
 * recommend sections, and a footer that shows load-more state. Data comes in through
 * setBannersAndPopular, setSecondList, appendSecondList and setAd. The section counts set here are
 * read by FeaturedAdapterBase, which creates and binds rows by calling the create and bind hooks
 * in this class. Each bind method turns the adapter position back into an index into
 * headerBanners, mostPopularList or secondList by subtracting the sizes of the rows above it.
 * Clicks go to one FeaturedListener, and the dataChanged flag tells the header bind to rebuild its
 * dots and banner data after a list update.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.R;
import com.norlerel.model.featured.ModelFeaturedHeaderBanner;
import com.norlerel.model.featured.ModelFeaturedMostPopular;
import com.norlerel.model.featured.ModelFeaturedRecommend;
import com.norlerel.model.featured.ModelFeaturedRecommendBanner;
import com.norlerel.model.featured.ModelFeaturedSecond;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.view.PopularViewPager;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADNatived;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the base adapter with per-section counts and ViewHolders, and binds each row from the
 * lists held below.
 */
public class FeaturedAdapter extends FeaturedAdapterBase {


    /**
     * Static holder for the banner pager. It needs only a Context, not the adapter instance, so it
     * can size the pager and track the selected dot on its own.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        private PopularViewPager pager;
        private LinearLayout indicatorLayout;

        HeaderHolder(Context context, View itemView) {
            super(itemView);
            pager = (PopularViewPager) itemView.findViewById(R.id.lv_featured_header);
            indicatorLayout = (LinearLayout) itemView.findViewById(R.id.ll_indicator);
            // The pager height is fixed once, when the holder is built. Rebinding never resizes
            // it.
            applyPagerHeight(context);
            registerPageListener();
        }

        private void applyPagerHeight(Context context) {
            int width = context.getResources().getDisplayMetrics().widthPixels;
            // The height is half the screen width, so a 1080 px wide screen gives a 540 px tall
            // pager.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width / 2);
            pager.setLayoutParams(params);
        }

        private void registerPageListener() {
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the dots in step with swipes and with nextPage. Without this listener
                    // the highlighted dot would stay on the page that was current when the dots
                    // were built.
                    updateIndicator(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        /**
         * Highlights only the dot at position and resets the rest. If there are fewer dots than
         * pages, a position past the last dot highlights nothing.
         */
        private void updateIndicator(int position) {
            for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                if (i == position) {
                    indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_corners_dot_selected);
                } else {
                    indicatorLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_corners_dot_normal);
                }
            }
        }

        /**
         * Moves forward one page and wraps to the first page after the last one, so with 3 pages
         * and page 2 showing it goes back to 0. It does nothing until bindHeaderPager has given
         * the pager an adapter.
         */
        public void nextPage() {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter == null) {
                return;
            }

            int count = adapter.getCount();
            int currentItem = pager.getCurrentItem();
            if (currentItem < count - 1) {
                pager.setCurrentItem(currentItem + 1, true);
            } else {
                pager.setCurrentItem(0, true);
            }
        }
    }



    /**
     * Footer row with the load-more area, the spinner and the end-of-list slogan. bindFooterHolder
     * or updateState set how they show.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        private View loadMoreView;
        private ProgressBar progressBar;
        private View sloganView;

        public FooterHolder(View itemView) {
            super(itemView);
            loadMoreView = itemView.findViewById(R.id.v_load_more);
            ((TextView)itemView.findViewById(R.id.pull_to_refresh_text)).setText(R.string.pull_to_refresh_refreshing_label);
            itemView.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pull_to_refresh_progress);
            sloganView = itemView.findViewById(R.id.tv_slogan);
        }

        /**
         * The spinner is always hidden here. The slogan shows only when there is no more data and
         * the list is not flagged as at its end. The load-more view uses INVISIBLE rather than
         * GONE, so the footer keeps its height when there is nothing more to load.
         */
        public void updateState(boolean hasMore, boolean isAtLast) {
            progressBar.setVisibility(View.GONE);
            sloganView.setVisibility(isAtLast || hasMore ? View.GONE : View.VISIBLE);
            loadMoreView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
        }

        /**
         * Shows the spinner and load-more area and hides the slogan, whatever the current flags
         * are. The next bind goes back to using showProgress and hasMore.
         */
        public void showLoading() {
            loadMoreView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            sloganView.setVisibility(View.GONE);
        }
    }

    /**
     * Cover-only tile for a recommend section. The 12 dp right margin set here is replaced on
     * every bind by bindRecommendMoreHolder.
     */
    public class RecommendMoreHolder extends RecyclerView.ViewHolder {

        RecommendMoreHolder(View itemView, Context context) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 0;
            params.rightMargin = CommUtils.dpToPx(context, 12f);
            this.itemView.setLayoutParams(params);
        }

        private SimpleDraweeView cover;
    }

    /**
     * Recommend item tile with cover, name and author. Its horizontal margins are set per position
     * in bindRecommendHolder.
     */
    public class RecommendHolder extends RecyclerView.ViewHolder {

        RecommendHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            mangaName = (TextView) itemView.findViewById(R.id.tv_manga_name);
            author = (TextView) itemView.findViewById(R.id.tv_author);
        }

        private SimpleDraweeView cover;
        private TextView mangaName;
        private TextView author;
    }

    /**
     * Large banner row for a recommend section, filled from that section's banner in
     * bindRecommendBannerHolder.
     */
    public class RecommendBannerHolder extends RecyclerView.ViewHolder {

        RecommendBannerHolder(View itemView) {
            super(itemView);
            chapters = (TextView) itemView.findViewById(R.id.tv_chapters);
            author = (TextView) itemView.findViewById(R.id.tv_author);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            mangaName = (TextView) itemView.findViewById(R.id.tv_manga_name);
            category = (TextView) itemView.findViewById(R.id.tv_category);
        }

        private TextView chapters;
        private TextView author;
        private SimpleDraweeView cover;
        private TextView mangaName;
        private TextView category;
    }

    public class RecommendTitleHolder extends RecyclerView.ViewHolder {

        RecommendTitleHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_recommend_theme_title);
        }

        private TextView title;
    }

    /**
     * Popular tile. The mask views stay hidden except on the last index, where the tile becomes a
     * "more" link.
     */
    public class MostPopularHolder extends RecyclerView.ViewHolder {

        MostPopularHolder(View itemView) {
            super(itemView);
            cover = (SimpleDraweeView) itemView.findViewById(R.id.iv_cover);
            category = (TextView) itemView.findViewById(R.id.tv_category);
            mangaName = (TextView) itemView.findViewById(R.id.tv_manga_name);
            maskView = itemView.findViewById(R.id.v_mask);
            maskTitle = (TextView) itemView.findViewById(R.id.tv_mask_title);
            maskLayout = (LinearLayout) itemView.findViewById(R.id.ll_mask_title);
        }

        private SimpleDraweeView cover;
        private TextView category;
        private TextView mangaName;
        private View maskView;
        private TextView maskTitle;
        private LinearLayout maskLayout;
    }

    /**
     * Title row above the popular items. Its look depends on the stored gender value, and a click
     * asks the listener to switch it.
     */
    public class GenderHolder extends RecyclerView.ViewHolder {

        GenderHolder(View itemView) {
            super(itemView);
            genderLayout = (LinearLayout) itemView.findViewById(R.id.ll_change_gender);
            genderIcon = (ImageView) itemView.findViewById(R.id.iv_gender);
            genderText = (TextView) itemView.findViewById(R.id.tv_change_gender);
        }

        private LinearLayout genderLayout;
        private ImageView genderIcon;
        private TextView genderText;
    }

    /**
     * Ad row. contentLayout's height is set to 0 when no ad has been supplied, which collapses the
     * row.
     */
    public class AdHolder extends RecyclerView.ViewHolder {
        public AdHolder(View itemView) {
            super(itemView);
            adIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_ad_icon);
            adTitle = (TextView) itemView.findViewById(R.id.tv_ad_title);
            adDesc = (TextView) itemView.findViewById(R.id.tv_ad_desc);
            adPlay = (TextView) itemView.findViewById(R.id.tv_ad_play);
            adCover = (SimpleDraweeView) itemView.findViewById(R.id.iv_ad_cover);
            choiceLayout = (LinearLayout) itemView.findViewById(R.id.ll_ad_choice);
            contentLayout = (RelativeLayout)itemView.findViewById(R.id.rl_ad_content);

        }

        private SimpleDraweeView adIcon;
        private TextView adTitle;
        private TextView adDesc;
        private TextView adPlay;
        private SimpleDraweeView adCover;
        private LinearLayout choiceLayout;
        private RelativeLayout contentLayout;
    }




    /**
     * Banner data for the header pager. While this list is empty the header count is 0, so no
     * header row exists.
     */
    private List<ModelFeaturedHeaderBanner> headerBanners = new ArrayList<>();

    private List<ModelFeaturedMostPopular> mostPopularList = new ArrayList<>();
    /**
     * Recommend sections, in display order. Each one takes its recommend count plus 2 positions in
     * the feed.
     */
    private List<ModelFeaturedSecond> secondList = new ArrayList<>();

    /**
     * Sum of recommend list sizes over all sections. Set in setSecondList, increased in
     * appendSecondList, and returned as the extra item count.
     */
    private int recommendTotal = 0;



    private FeaturedListener listener;
    /**
     * The three ad fields are set together in setAd. bindAdHolder uses nativeAd when it is
     * non-null; otherwise it uses ad together with adNative.
     */
    private ADNatived adNative = null;
    private AD ad = null;
    private NativeAd nativeAd = null;

    public FeaturedAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces both lists with copies of their contents and recomputes every section count.
     * Passing a null list fails at addAll before any count changes.
     */
    public void setBannersAndPopular(List<ModelFeaturedHeaderBanner> banners, List<ModelFeaturedMostPopular> mostPopular) {
        headerBanners.clear();
        mostPopularList.clear();

        headerBanners.addAll(banners);
        mostPopularList.addAll(mostPopular);

        refreshSections();
    }

    /**
     * Stores the ad sources and rebinds only the slot right after the last popular item. With 1
     * header, 1 title row and 6 popular items that is position 8.
     */
    public void setAd(AD ad, ADNatived adNative, NativeAd nativeAd) {
        this.ad = ad;
        this.adNative = adNative;
        this.nativeAd = nativeAd;
        // Computed from the counts at call time, so call this after setBannersAndPopular if the
        // popular list is changing too.
        int index = getHeaderCount() + getPopularTitleCount() + getMostPopularCount();
        notifyItemChanged(index);
    }

    /**
     * update all sections
     */
    public void refreshSections() {
        // Each optional row is 1 when its list has data and 0 when it is empty: header for
        // banners, title row for popular items, footer for recommend sections.
        boolean has = headerBanners.size() > 0;
        if (has) {
            setHeaderCount(1);
        } else {
            setHeaderCount(0);
        }

        has = mostPopularList.size() > 0;
        if (has) {
            setPopularTitleCount(1);
        } else {
            setPopularTitleCount(0);
        }

        has = secondList.size() > 0;
        if (has) {
            setFooterCount(1);
        } else {
            setFooterCount(0);
        }

        // Set before notifyDataSetChanged so the rebound header rebuilds its dots and passes the
        // new banners to its pager.
        dataChanged = true;

        notifyDataSetChanged();
    }

    private boolean dataChanged = false;

    /**
     * Replaces all sections, recomputes recommendTotal from scratch and turns the footer on or
     * off. The whole list is rebound.
     */
    public void setSecondList(List<ModelFeaturedSecond> list) {
        secondList.clear();
        recommendTotal = 0;
        secondList.addAll(list);

        // A section whose getRecommendList returns null throws here, after secondList already
        // holds the new data.
        for (ModelFeaturedSecond item : list) {
            recommendTotal += item.getRecommendList().size();
        }

        boolean has = secondList.size() > 0;
        if (has) {
            setFooterCount(1);
        } else {
            setFooterCount(0);
        }

        dataChanged = true;

        notifyDataSetChanged();
    }

    /**
     * Adds sections after the existing ones and reports them as inserted where the footer used to
     * start, so the footer shifts down without a full rebind. The footer count is not recomputed
     * here.
     */
    public void appendSecondList(List<ModelFeaturedSecond> list) {
        int oldFooterPos = getItemCount() - getFooterCount();
        secondList.addAll(list);
        int newRecommendCount = 0;

        for (ModelFeaturedSecond item : list) {
            recommendTotal += item.getRecommendList().size();
            // Each new section adds its recommend items plus 2 more positions, so two sections
            // with 6 and 3 items insert 8 + 5 = 13 rows.
            newRecommendCount += item.getRecommendList().size() + 2;
        }

        dataChanged = true;

        notifyItemRangeInserted(oldFooterPos, newRecommendCount);
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        return new HeaderHolder(context, inflater.inflate(R.layout.item_featured_header, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        return new FooterHolder(inflater.inflate(R.layout.item_featured_footer, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createAdViewHolder(ViewGroup parent) {
        return new AdHolder( inflater.inflate(R.layout.item_feature_ad, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createMostPopularTitleViewHolder(ViewGroup parent) {
        return new GenderHolder(inflater.inflate(R.layout.item_featured_most_popular_title, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createMostPopularContentViewHolder(ViewGroup parent) {
        return new MostPopularHolder(inflater.inflate(R.layout.item_featured_most_popular_content, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createRecommendTitleViewHolder(ViewGroup parent) {
        return new RecommendTitleHolder(inflater.inflate(R.layout.item_featured_recommend_title, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createRecommendBannerViewHolder(ViewGroup parent) {
        return new RecommendBannerHolder(inflater.inflate(R.layout.item_featured_recommend_banner, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createRecommendContentViewHolder(ViewGroup parent) {
        return new RecommendHolder(inflater.inflate(R.layout.item_featured_recommend_content, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder createRecommendMoreViewHolder(ViewGroup parent) {
        // Unlike the other holders, this one receives the context so it can convert its margin
        // from dp.
        return new RecommendMoreHolder(inflater.inflate(R.layout.item_featured_recommend_more, parent, false), context);
    }

    @Override
    public int getMostPopularCount() {
        return mostPopularList.size();
    }

    @Override
    public int getRecommendCount(int position) {
        // position here is a section index into secondList, not an adapter position.
        return secondList.get(position).getRecommendList().size();
    }

    @Override
    public int getRecommendSectionCount() {
        return secondList.size();
    }

    @Override
    public int getExtraItemCount() {
        return recommendTotal;
    }

    /**
     * Dispatches on the holder's runtime class. Every holder class is distinct, so the order of
     * the checks does not change which branch runs.
     */
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderHolder) {
            bindHeaderHolder((HeaderHolder) holder);
        } else if (holder instanceof GenderHolder) {
            bindGenderHolder(position, (GenderHolder) holder);
        } else if (holder instanceof MostPopularHolder) {
            bindMostPopularHolder(position, (MostPopularHolder) holder);
        } else if (holder instanceof RecommendTitleHolder) {
            bindRecommendTitleHolder(position, (RecommendTitleHolder) holder);
        } else if (holder instanceof RecommendBannerHolder) {
            bindRecommendBannerHolder(position, (RecommendBannerHolder) holder);
        } else if (holder instanceof RecommendHolder) {
            bindRecommendHolder(position, (RecommendHolder) holder);
        } else if (holder instanceof RecommendMoreHolder) {
            bindRecommendMoreHolder(position, (RecommendMoreHolder) holder);
        }else if (holder instanceof FooterHolder) {
            bindFooterHolder((FooterHolder) holder);
        }else if (holder instanceof AdHolder) {
            bindAdHolder((AdHolder) holder);
        }
    }

    /**
     * 广告展示
     */
    private void bindAdHolder(AdHolder holder) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
        if (ad == null && nativeAd == null) {
            // With no ad of either kind the row is collapsed to zero height instead of being
            // removed, which keeps the positions of later rows unchanged.
            params.height = 0;

        } else {
            params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            // Clears any choices view added on an earlier bind, so a recycled holder never shows
            // two of them.
            holder.choiceLayout.removeAllViews();
            List<View> views = new ArrayList<>();
            // Only the action text view is registered as clickable in both ad branches.
            views.add(holder.adPlay);
            if (nativeAd == null) {
                holder.choiceLayout.setVisibility(View.GONE);
                holder.adIcon.setImageURI(ad.getIcon_url());
                holder.adTitle.setText(ad.getTitle());
                holder.adDesc.setText(ad.getDesc());
                holder.adPlay.setText(ad.getAdAction());

                // resizes the cover to the screen width once the image size is known
                com.facebook.drawee.controller.BaseControllerListener listener = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.adCover.getLayoutParams();
                        int height = imageInfo.getHeight();
                        int width = imageInfo.getWidth();
                        int screenWidth = CommUtils.getScreenWidth(context);
                        p.width = screenWidth;
                        // Scales the cover to screen width and keeps the image's aspect ratio. A
                        // 600 x 314 image on a 1080 px screen gives 1080 * 314 / 600 = 565 px.
                        // This runs only once the image has loaded.
                        p.height = (int) ((float) (screenWidth * height) / width);
                        holder.adCover.setLayoutParams(p);
                    }
                };

                // Progressive rendering lets the cover draw in steps while it loads; the listener
                // above resizes it after the final image arrives.
                com.facebook.drawee.controller.AbstractDraweeController controller = ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setControllerListener(listener))
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(ad.getCover_url()))
                                .setProgressiveRenderingEnabled(true)
                                .build())
                        .build();

                holder.adCover.setController(controller);

                adNative.registerViewForInteraction(ad, views);
            }else {
                // This branch is used whenever nativeAd is set, even when ad is set too.
                com.facebook.ads.AdChoicesView choicesView = new com.facebook.ads.AdChoicesView(context, nativeAd, true);
                holder.choiceLayout.addView(choicesView);
                holder.choiceLayout.setVisibility(View.VISIBLE);

                holder.adIcon.setImageURI(nativeAd.getAdIcon().getUrl());
                holder.adTitle.setText(nativeAd.getAdTitle());
                holder.adDesc.setText(nativeAd.getAdBody());
                holder.adPlay.setText(nativeAd.getAdCallToAction());

                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.adCover.getLayoutParams();
                int screenWidth = CommUtils.getScreenWidth(context);
                p.width = screenWidth;
                // Here the size comes from the cover image metadata before loading, so the view is
                // sized before setImageURI starts the request.
                p.height = (int) ((float) (screenWidth * nativeAd.getAdCoverImage().getHeight()) / nativeAd.getAdCoverImage().getWidth());
                holder.adCover.setLayoutParams(p);
                holder.adCover.setImageURI(nativeAd.getAdCoverImage().getUrl());
                nativeAd.registerViewForInteraction(holder.contentLayout, views);

            }

        }

        // Replaces contentLayout's params on every bind, so a recycled row switches correctly
        // between collapsed and wrap-content.
        holder.contentLayout.setLayoutParams(params);

    }

    /**
     * Reads the flags set by setShowProgress and setLoadMoreState. Those setters do not notify, so
     * changes show only when the footer is next bound. The slogan needs both hasMore and
     * hasNextPage to be false.
     */
    private void bindFooterHolder(FooterHolder holder) {
        holder.progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        holder.loadMoreView.setVisibility(hasMore ? View.VISIBLE : View.INVISIBLE);
        holder.sloganView.setVisibility(!hasNextPage && !hasMore ? View.VISIBLE : View.GONE);
    }

    private void bindRecommendMoreHolder(int position, RecommendMoreHolder holder) {
        // With no sections there is nothing to look up, and the holder keeps whatever it showed
        // before.
        if (secondList.size() == 0) {
            return;
        }

        String cover = "";
        String bookId = "";
        // The extra 1 skips the slot between the popular items and the first section. With 1
        // header, 1 title row and 4 popular items, position 7 gives pos 0.
        int pos = position - getHeaderCount() - getPopularTitleCount() - getMostPopularCount() - 1;

        for (int sectionIndex = 0; sectionIndex < getRecommendSectionCount(); sectionIndex++) {
            // Walks the sections, subtracting each span of count + 2, until pos falls inside one.
            // For sections of 6 and 3 items, pos 9 skips the first span of 8 and lands at 1 in the
            // second.
            if (pos < getRecommendCount(sectionIndex) + 2) {
                cover = secondList.get(sectionIndex).getCover();
                bookId = secondList.get(sectionIndex).getId();
                // Removes the two leading positions of the section, so pos becomes the column
                // index used for the margins below.
                pos -= 2;
                break;
            }
            pos -= getRecommendCount(sectionIndex) + 2;
        }

        final String mangaId = bookId;

        // If no section matched, cover and mangaId stay empty and the click passes an empty id.
        holder.cover.setImageURI(TextUtils.isEmpty(cover) ? "" : cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSecondItemClick(mangaId);
                }
            }
        });
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Treats items as three per row. Outer columns get a 12 dp edge margin and pull 4 dp
        // toward the middle; the middle column gets 4 dp on each side. pos 0, 3, 6 are left and
        // pos 2, 5, 8 are right.
        int extra = pos % 3;
        if (extra == 0) {
            params.leftMargin = CommUtils.dpToPx(context, 12f);
            params.rightMargin = -CommUtils.dpToPx(context, 4f);
        } else if (extra == 2) {
            params.leftMargin = -CommUtils.dpToPx(context, 4f);
            params.rightMargin = CommUtils.dpToPx(context, 12f);
        } else {
            params.leftMargin = CommUtils.dpToPx(context, 4f);
            params.rightMargin = CommUtils.dpToPx(context, 4f);
        }

        holder.itemView.setLayoutParams(params);
    }

    private void bindRecommendTitleHolder(int position, RecommendTitleHolder holder) {
        // Uses the same section walk as the recommend items, but only the section index matters
        // here.
        int pos = position - getHeaderCount() - getPopularTitleCount() - getMostPopularCount() - 1;
        int sectionIndex = 0;
        for (sectionIndex = 0; sectionIndex < getRecommendSectionCount(); sectionIndex++) {
            if (pos < getRecommendCount(sectionIndex) + 2) {
                break;
            }
            pos -= getRecommendCount(sectionIndex) + 2;
        }
        // A position past the last section falls back to section 0 instead of indexing out of
        // range. With no sections at all, the get below still throws.
        if (sectionIndex >= getRecommendSectionCount()) {
            sectionIndex = 0;
        }

        holder.title.setText(secondList.get(sectionIndex).getTitle());
    }

    private void bindRecommendHolder(int position, RecommendHolder holder) {
        int pos = position - getHeaderCount() - getPopularTitleCount() - getMostPopularCount() - 1;
        int sectionIndex = 0;
        ModelFeaturedRecommend current = null;
        for (sectionIndex = 0; sectionIndex < getRecommendSectionCount(); sectionIndex++) {
            if (pos < getRecommendCount(sectionIndex) + 2) {
                pos -= 2;
                // pos is now an index into this section's recommend list. For a section position
                // of 0 or 1 the index would be negative, so only item positions should reach this
                // bind.
                current = secondList.get(sectionIndex).getRecommendList().get(pos);
                break;
            }
            pos -= getRecommendCount(sectionIndex) + 2;
        }

        // No section contained the position, so the holder is left as it was.
        if (current == null) {
            return;
        }

        holder.cover.setImageURI(current.getCover() == null ? "" : current.getCover());
        holder.author.setText(current.getAuthor());
        holder.mangaName.setText(current.getName());
        final ModelFeaturedRecommend clicked = current;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecommendClick(clicked);
                }
            }
        });
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Same three-column margins as bindRecommendMoreHolder, keyed on the item's index inside
        // its own section.
        int extra = pos % 3;
        if (extra == 0) {
            params.leftMargin = CommUtils.dpToPx(context, 12f);
            params.rightMargin = -CommUtils.dpToPx(context, 4f);
        } else if (extra == 2) {
            params.leftMargin = -CommUtils.dpToPx(context, 4f);
            params.rightMargin = CommUtils.dpToPx(context, 12f);
        } else {
            params.leftMargin = CommUtils.dpToPx(context, 4f);
            params.rightMargin = CommUtils.dpToPx(context, 4f);
        }

        holder.itemView.setLayoutParams(params);
    }

    private void bindRecommendBannerHolder(int position, RecommendBannerHolder holder) {
        int pos = position - getHeaderCount() - getPopularTitleCount() - getMostPopularCount() - 1;
        int sectionIndex = 0;
        for (sectionIndex = 0; sectionIndex < getRecommendSectionCount(); sectionIndex++) {
            if (pos < getRecommendCount(sectionIndex) + 2) {
                break;
            }
            pos -= getRecommendCount(sectionIndex) + 2;
        }
        // Same fallback to section 0 as the title row when the position lies past every section.
        if (sectionIndex >= getRecommendSectionCount()) {
            sectionIndex = 0;
        }
        final ModelFeaturedRecommendBanner current = secondList.get(sectionIndex).getBanner();
        holder.cover.setImageURI(current.getCover() == null ? "" : current.getCover());
        holder.mangaName.setText(current.getName());
        holder.author.setText(current.getAuthor());
        // The chapter count is inserted into the featured_chapters string resource.
        holder.chapters.setText(context.getString(R.string.featured_chapters, current.getLastChaptersCount()));
        // Only the first category is shown. INVISIBLE keeps the row height the same when there is
        // none.
        if (current.getCategory() != null && current.getCategory().size() > 0) {
            holder.category.setVisibility(View.VISIBLE);
            holder.category.setText(current.getCategory().get(0));
        } else {
            holder.category.setVisibility(View.INVISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRecommendBannerClick(current);
                }
            }
        });

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = CommUtils.dpToPx(context, 12f);
        layoutParams.rightMargin = CommUtils.dpToPx(context, 12f);
        layoutParams.bottomMargin = CommUtils.dpToPx(context, 10f);
        holder.itemView.setLayoutParams(layoutParams);
    }

    private void bindGenderHolder(int position, GenderHolder holder) {
        // A stored gender of 1 gets the male styling; any other value, including an unset one,
        // gets the female styling.
        if (ConstantPrefs.getGender(context) == 1) {
            holder.genderLayout.setBackgroundResource(R.drawable.bg_change_gender_male);
            holder.genderIcon.setImageResource(R.mipmap.ic_male);
            holder.genderText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.blue_75c3));
        } else {
            holder.genderLayout.setBackgroundResource(R.drawable.bg_change_gender_female);
            holder.genderIcon.setImageResource(R.mipmap.ic_female);
            holder.genderText.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.pink_f8a4));
        }
        // Forced visible on every bind, so nothing else can leave the switch hidden.
        holder.genderLayout.setVisibility(View.VISIBLE);
        holder.genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGenderClick();
                }
            }
        });
    }

    private void bindMostPopularHolder(int position, MostPopularHolder holder) {
        // The index counts from the first popular item. The last index is used for the "more" tile
        // and never reads mostPopularList.
        final int index = getMostPopularIndex(position);
        if (index == getMostPopularCount() - 1) {
            // The "more" tile takes its cover and book count from saved preferences, not from the
            // list.
            holder.cover.setImageURI(ConstantPrefs.getFeaturedPart1PopularCover(context));
            holder.maskTitle.setVisibility(View.VISIBLE);
            holder.maskLayout.setVisibility(View.VISIBLE);
            holder.maskTitle.setText(context.getString(R.string.most_popular_more, ConstantPrefs.getFeaturedPart1PopularBookcount(context)));
            holder.maskView.setVisibility(View.VISIBLE);
            holder.mangaName.setVisibility(View.GONE);
            holder.category.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMostPopularMoreClick();
                    }
                }
            });
        } else {
            // Resets every view the "more" branch changed, so a recycled holder that last showed
            // the "more" tile comes back as a normal item.
            holder.maskTitle.setVisibility(View.GONE);
            holder.maskView.setVisibility(View.GONE);
            holder.maskLayout.setVisibility(View.GONE);
            holder.mangaName.setVisibility(View.VISIBLE);
            holder.category.setVisibility(View.VISIBLE);
            final ModelFeaturedMostPopular current = mostPopularList.get(index);
            holder.cover.setImageURI(current.getCover() == null ? "" : current.getCover());
            holder.mangaName.setText(current.getName());
            if (current.getCategory() != null && current.getCategory().size() > 0) {
                holder.category.setVisibility(View.VISIBLE);
                holder.category.setText("#" + current.getCategory().get(0));
            } else {
                holder.category.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMostPopularClick(index, current);
                    }
                }
            });
        }

        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        // Even indices get the 12 dp margin on the left and odd ones on the right, so items
        // alternate between two columns. With 1 header and 1 title row, position 2 is index 0,
        // which is the left column.
        if (getMostPopularIndex(position) % 2 == 0) {
            params.leftMargin = CommUtils.dpToPx(context, 12f);
            params.rightMargin = 0;
        } else {
            params.leftMargin = 0;
            params.rightMargin = CommUtils.dpToPx(context, 12f);
        }
        holder.itemView.setLayoutParams(params);
    }

    /**
     * Gives the 0-based index among popular items. It assumes the popular items come right after
     * the header and title rows.
     */
    private int getMostPopularIndex(int position) {
        return position - getHeaderCount() - getPopularTitleCount();
    }

    private void bindHeaderHolder(HeaderHolder holder) {
        // The dots must be built before the pager is bound, because bindHeaderPager may clear
        // dataChanged and the indicator checks that flag to decide whether to rebuild.
        bindHeaderIndicator(context, holder);
        bindHeaderPager(context, holder);
    }

    private void bindHeaderPager(Context context, HeaderHolder holder) {
        PagerAdapter adapter = holder.pager.getAdapter();

        // Keeps every banner page alive off screen, so the pager never destroys and recreates them
        // while swiping.
        holder.pager.setOffscreenPageLimit(headerBanners.size());
        // The pager adapter is created once per holder, on its first bind. Later binds only hand
        // it new banners, and only after a data change.
        if (adapter == null) {
            adapter = new FeaturedHeaderBannerAdapter(context, headerBanners);
            holder.pager.setAdapter(adapter);
            ((FeaturedHeaderBannerAdapter) adapter).setOnBannerClickListener(new FeaturedHeaderBannerAdapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(int position, ModelFeaturedHeaderBanner bannerData) {
                    if (listener != null) {
                        listener.onHeaderBannerClick(position, bannerData);
                    }
                }
            });
        } else if (dataChanged) {
            // Cleared only in this branch. After the bind that first creates the adapter the flag
            // stays set, so the dots are rebuilt again on the next header bind.
            dataChanged = false;
            ((FeaturedHeaderBannerAdapter) adapter).setBanners(headerBanners);
        }
    }

    private void bindHeaderIndicator(Context context, HeaderHolder holder) {
        // Rebuilds the dots after a data change or when none exist yet, with one 6 dp dot per
        // banner spaced 6 dp apart. The dot for the pager's current page is highlighted.
        if (dataChanged || holder.indicatorLayout.getChildCount() == 0) {
            holder.indicatorLayout.removeAllViews();
            int count = headerBanners.size();
            int current = holder.pager.getCurrentItem();
            for (int i = 0; i < count; i++) {
                View view = new View(context);
                if (i == current) {
                    view.setBackgroundResource(R.drawable.bg_corners_dot_selected);
                } else {
                    view.setBackgroundResource(R.drawable.bg_corners_dot_normal);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        CommUtils.dpToPx(context, 6f),
                        CommUtils.dpToPx(context, 6f)
                );
                if (i != 0) {
                    layoutParams.leftMargin = CommUtils.dpToPx(context, 6f);
                }
                holder.indicatorLayout.addView(view, layoutParams);
            }
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one. With a null listener every
     * click is ignored.
     */
    public void setListener(FeaturedListener listener) {
        this.listener = listener;
    }

    private boolean hasMore = false;
    private boolean hasNextPage = true;

    /**
     * Stores the footer flags without notifying; call notifyItemChanged on the footer, or rebind
     * it, to show the change.
     */
    public void setLoadMoreState(boolean hasMore, boolean hasNextPage) {
        this.hasMore = hasMore;
        this.hasNextPage = hasNextPage;
    }

    private boolean showProgress = false;

    public void setShowProgress(boolean show) {
        showProgress = show;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    /**
     * Callbacks for every tappable row: header banners, popular items and the "more" tile, the
     * gender switch, recommend banners and items, and the tile that passes only a book id.
     */
    public interface FeaturedListener {
        void onHeaderBannerClick(int position, ModelFeaturedHeaderBanner bannerData);

        void onMostPopularClick(int position, ModelFeaturedMostPopular topicData);

        void onMostPopularMoreClick();

        void onGenderClick();

        void onRecommendBannerClick(ModelFeaturedRecommendBanner bannerData);

        void onRecommendClick(ModelFeaturedRecommend data);

        void onSecondItemClick(String bookId);
    }
}
