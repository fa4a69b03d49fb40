/*
 * Drives a RecyclerView that mixes five kinds of row: a popular carousel at position 0, a section
 * header at 1, hot items, native ad rows and a load-more footer as the last row. A row's hot-list
 * index is its position minus the two leading rows and minus the ad rows before it. The first ad
 * row sits at position 11, and later ones come every 22 positions. getItemCount, getItemViewType,
 * bindHot and bindAd all encode this layout and must change together. Ads come from a
 * NativeAdsManager supplied from outside and are cached per ad slot, and the footer follows the
 * loadingMore and hasMore flags.
 */
package com.norlerel.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;
import com.norlerel.activities.popular.PopularActivity;
import com.norlerel.db.Hots;
import com.norlerel.model.ModelPopular;
import com.norlerel.utils.CommUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter-owned copy of the hot items; setHots replaces its content and appendHots adds to its
     * end.
     */
    private List<Hots> hots = new ArrayList<>();

    /**
     * Screen width in pixels, read once at construction; ad covers are scaled to it.
     */
    private int screenWidth = 0;

    private Context context;

    private LayoutInflater inflater;

    /**
     * A single pager adapter reused by the popular row; setPopular updates it in place.
     */
    private PopularPagerAdapter popularAdapter;

    /**
     * The footer is visible only while this is true.
     */
    private boolean loadingMore = false;

    /**
     * While true, the footer's spinner is shown.
     */
    private boolean hasMore = false;

    private NativeAdsManager adManager;

    /**
     * Ad cache keyed by ad slot: 0 for position 11, 1 for position 33, and so on. A rebound ad row
     * shows the ad it got the first time instead of taking a new one.
     */
    private Map<Integer, NativeAd> nativeAds = new HashMap<>();

    public HotsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.popularAdapter = new PopularPagerAdapter(this.context);
        this.screenWidth = CommUtils.getScreenWidth(context);
    }

    public void setHots(List<Hots> hots) {
        this.hots.clear();
        this.hots.addAll(hots);
        notifyDataSetChanged();
    }

    public void appendHots(List<Hots> hots) {
        if (adManager != null) {
            // Each append asks the manager for another batch of ads, so later ad slots have
            // something to show.
            adManager.loadAds(EnumSet.of(NativeAd.MediaCacheFlag.ICON, NativeAd.MediaCacheFlag.IMAGE));
        }
        // Insertion starts at the old footer position, and the range length is the growth in row
        // count, which includes any ad rows the new items bring in. For example, 5 hots give 8
        // rows; adding 3 gives 11 rows, so 3 rows are inserted at position 7.
        int position = getItemCount() - 1;
        this.hots.addAll(hots);
        notifyItemRangeInserted(position, getItemCount() - 1 - position);
    }

    public void setPopular(List<ModelPopular> models) {
        popularAdapter.setModels(models);
        // The popular row is always at position 0.
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        // popular row, header and footer, plus ad rows once enough items are loaded
        int count = getHotCount();
        // Below 9 items there is no ad row: 2 leading rows, the items and the footer. From 9 items
        // on there is one ad row, plus one more per full 21 further items. For example, 30 items
        // give 4 + 30 + 1 = 35 rows, with ads at 11 and 33 and the footer at 34.
        if (count < 9) {
            return 3 + count;
        } else {
            return 4 + count + (count - 9) / 21;
        }
    }

    public Hots getHot(int position) {
        return hots.get(position);
    }

    public int getHotCount() {
        return hots.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 1) {
            return 4;
        } else if (position == 11 || (position > 12 && (position - 11) % 22 == 0)) {
            // ad rows sit at position 11 and every 22 rows after it
            return 3;
        } else if (position >= getItemCount() - 1) {
            // This is checked after the ad test, but with the counts from getItemCount the last
            // row never falls on an ad position, so it is always the footer.
            return 1;
        }

        // Every remaining row is a hot item.
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parstent, int viewType) {
        switch (viewType) {
            case 0:
                return new PopularViewHolder(inflater
                        .inflate(R.layout.layout_popular_hot, parstent, false));

            case 1:
                return new LoadMoreViewHolder(inflater
                        .inflate(R.layout.layout_load_more_footer, parstent, false));

            case 2:
                return new HotViewHolder(inflater.inflate(R.layout.item_hots, parstent, false));

            case 3:
                return new AdViewHolder(inflater.inflate(R.layout.layout_ad_hot, parstent, false));

            case 4:
                return new HeaderViewHolder(inflater
                        .inflate(R.layout.layout_hot_header, parstent, false));
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HotViewHolder) {
            HotViewHolder holder_ = (HotViewHolder) holder;
            bindHot(position, holder_);
        } else if (holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder footerHolder = (LoadMoreViewHolder) holder;
            bindLoadMore(footerHolder);
        } else if (holder instanceof PopularViewHolder) {
            PopularViewHolder holder_ = (PopularViewHolder) holder;
            bindPopular(holder_);
        } else if (holder instanceof AdViewHolder) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            bindAd(position, adViewHolder);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            bindHeader(headerViewHolder);
        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progress;

        public LoadMoreViewHolder(View view) {
            super(view);
            ((TextView) view.findViewById(R.id.pull_to_refresh_text))
                    .setText(R.string.pull_to_refresh_refreshing_label);
            view.findViewById(R.id.pull_to_refresh_image).setVisibility(View.GONE);

            progress = (ProgressBar) view.findViewById(R.id.pull_to_refresh_progress);

            // Footers start hidden; bindLoadMore sets their visibility on each bind.
            view.setVisibility(View.INVISIBLE);
        }

        public void setEndState(boolean end) {
            progress.setVisibility(View.GONE);
            // The field itemView is the holder's item view; the end state shows the footer without the
            // spinner.
            super.itemView.setVisibility(end ? View.VISIBLE : View.INVISIBLE);
        }

        public void showLoading() {
            super.itemView.setVisibility(View.VISIBLE);
            progress.setVisibility(View.VISIBLE);
        }

    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        // The footer is always the last row, so only that row is rebound to pick up the new flag.
        notifyItemChanged(getItemCount() - 1);
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyItemChanged(getItemCount() - 1);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    private void bindLoadMore(LoadMoreViewHolder holder) {
        // hasMore only controls the spinner, while loadingMore controls whether the footer shows
        // at all. With hasMore false and loadingMore true, the footer shows without a spinner.
        holder.progress.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        holder.itemView.setVisibility(loadingMore ? View.VISIBLE : View.INVISIBLE);
    }

    class PopularViewHolder extends RecyclerView.ViewHolder {

        ViewPager pager;

        TextView moreButton;

        public PopularViewHolder(View view) {
            super(view);

            pager = (ViewPager) view.findViewById(R.id.lv_popular);
            moreButton = (TextView) view.findViewById(R.id.tv_more);
        }

    }

    private void bindPopular(PopularViewHolder holder) {
        // The shared pager adapter is attached once; later binds keep it, since setModels
        // refreshes it directly.
        if (holder.pager.getAdapter() == null) {
            holder.pager.setAdapter(popularAdapter);
        }

        // With no popular models the row collapses to zero height and is hidden, so the list
        // effectively starts at the header. Here -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        if (popularAdapter.getCount() > 0) {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, 0);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setVisibility(View.GONE);
        }

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PopularActivity.class));
            }
        });
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View view) {
            super(view);
        }

    }

    private void bindHeader(HeaderViewHolder holder) {
        // The header collapses the same way until there is at least one hot item.
        if (getHotCount() > 0) {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setVisibility(View.VISIBLE);
        } else {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, 0);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setVisibility(View.GONE);
        }
    }

    class HotViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView cover;

        TextView name;

        TextView author;

        ImageView adBadge;

        public HotViewHolder(View view) {
            super(view);
            cover = (SimpleDraweeView) view.findViewById(R.id.ivCover);
            author = (TextView) view.findViewById(R.id.tvAuthor);
            name = (TextView) view.findViewById(R.id.tvName);
            adBadge = (ImageView) view.findViewById(R.id.ivAd);
        }

    }

    private void bindHot(int position, HotViewHolder holder) {
        // number of ad rows before this position
        int adPosition = 0;
        // Hot rows before position 11 have no ad row above them. Past 11 there is the ad at 11,
        // plus one per 22 positions after it.
        if (position < 11) {
            adPosition = 0;
        } else if (position == 11) {
            adPosition = 1;
        } else {
            adPosition = 1 + (position - 11) / 22;
        }

        // Subtracting the popular row, the header and the ad rows gives the list index. For
        // example, position 12 gives 12 - 2 - 1 = 9, and position 34 gives 34 - 2 - 2 = 30.
        final int index = position - 2 - adPosition;
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
        // The index modulo 3 picks the margins. Indexes 0, 3, 6… get 10dp on the left and -3.3dp
        // on the right; 2, 5, 8… get the mirror image; the rest get 3.3dp on both sides.
        switch (index % 3) {
            case 0:
                layoutParams.leftMargin = CommUtils.dpToPx(this.context, 10.0f);
                layoutParams.rightMargin = -CommUtils.dpToPx(this.context, 3.3f);
                break;

            case 2:
                layoutParams.leftMargin = -CommUtils.dpToPx(this.context, 3.3f);
                layoutParams.rightMargin = CommUtils.dpToPx(this.context, 10.0f);
                break;

            default:
                layoutParams.leftMargin = CommUtils.dpToPx(this.context, 3.3f);
                layoutParams.rightMargin = CommUtils.dpToPx(this.context, 3.3f);
                break;
        }

        holder.itemView.setLayoutParams(layoutParams);

        final Hots hot = hots.get(index);
        holder.cover.setImageURI(Uri.parse(hot.getCover()));
        holder.name.setText(hot.getName());
        holder.author.setText(hot.getAuthor());
        // The click reports the Hots object captured at bind time; nothing happens while no
        // listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onHotClick(hot);
                }
            }
        });
    }

    class AdViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;

        TextView title;

        TextView actionText;

        TextView description;

        SimpleDraweeView cover;

        LinearLayout adChoiceContainer;

        RelativeLayout contentLayout;

        public AdViewHolder(View view) {
            super(view);

            icon = (SimpleDraweeView) view.findViewById(R.id.ivAdIcon);
            title = (TextView) view.findViewById(R.id.tvAdTitle);
            actionText = (TextView) view.findViewById(R.id.tvAdPlay);
            description = (TextView) view.findViewById(R.id.tvAdDesc);
            cover = (SimpleDraweeView) view.findViewById(R.id.ivAdCover);
            adChoiceContainer = (LinearLayout) view.findViewById(R.id.llADChoiceView);
            contentLayout = (RelativeLayout) view.findViewById(R.id.rlAdContent);
        }

    }

    private void bindAd(int position, AdViewHolder holder) {

        // Without an ad manager, every ad row collapses to zero height and is hidden.
        if (adManager == null) {
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, 0);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        final int index;

        // Ad rows map to slot numbers: 11 gives 0, 33 gives 1 and 55 gives 2; positions below 11
        // give -1.
        if (position < 11) {
            index = -1;
        } else if (position == 11) {
            index = 0;
        } else {
            index = (position - 11) / 22;
        }

        // A slot that already has an ad reuses it, so scrolling away and back keeps the same ad.
        if (index >= 0 && nativeAds.get(index) != null) {
            NativeAd nativeAd = nativeAds.get(index);
            if (nativeAd != null) {
                bindNativeAd(holder, nativeAd);
            }
        } else {
            // The row collapses first so it stays hidden if the manager has no ad ready. A new ad
            // is cached under this slot and then bound, which expands the row again.
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, 0);
            holder.itemView.setLayoutParams(layoutParams);
            holder.itemView.setVisibility(View.GONE);

            final NativeAd nativeAd = adManager.nextNativeAd();
            if (nativeAd != null) {
                nativeAds.put(index, nativeAd);
                bindNativeAd(holder, nativeAds.get(index));
            }
        }
    }

    public void setAdManager(NativeAdsManager adManager) {
        this.adManager = adManager;
    }

    private void bindNativeAd(AdViewHolder holder, final NativeAd nativeAd) {

        RelativeLayout.LayoutParams adLayoutParams = (RelativeLayout.LayoutParams) holder.cover
                .getLayoutParams();
        // The cover height keeps the ad image's aspect ratio at full screen width. For example, a
        // 1200 x 628 image on a 1080 px screen gives 1080 * 628 / 1200 = 565 px after truncation.
        int source = nativeAd.getAdCoverImage().getHeight();
        int sourceWidth = nativeAd.getAdCoverImage().getWidth();
        adLayoutParams.width = screenWidth;
        adLayoutParams.height = (int) ((float) (screenWidth * source) / sourceWidth);

        holder.cover.setLayoutParams(adLayoutParams);

        // This undoes any zero-height collapse that bindAd applied earlier.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(-1, -2);
        holder.itemView.setLayoutParams(layoutParams);
        holder.itemView.setVisibility(View.VISIBLE);

        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(context, nativeAd, true);

        holder.description.setText(nativeAd.getAdBody());
        holder.title.setText(nativeAd.getAdTitle());
        holder.actionText.setText(nativeAd.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), holder.icon);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), holder.cover);


        if (adChoicesView != null) {
            holder.adChoiceContainer.setVisibility(View.VISIBLE);
            // Old AdChoices views are removed first, because ad rows are recycled and would
            // otherwise pile them up.
            holder.adChoiceContainer.removeAllViews();
            holder.adChoiceContainer.addView(adChoicesView);
        } else {
            holder.adChoiceContainer.setVisibility(View.GONE);
        }

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.actionText);
        // Registers the whole content layout with the ad, with the action text as the only click
        // target.
        nativeAd.registerViewForInteraction(holder.contentLayout, clickableViews);
    }

    /**
     * Optional; hot-item clicks are dropped while it is null.
     */
    private HotClickListener listener;

    public void setOnHotClickListener(HotClickListener listener) {
        this.listener = listener;
    }

    public interface HotClickListener {
        void onHotClick(Hots data);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever rows are inserted before them.
        return position;
    }

}
