/*
 * Feeds a RecyclerView with a chapter reader's rows: page images, ad rows, and a header and footer
 * that show loading, error or no-more states at the two ends. appendChapters and prependChapters
 * splice chapters in while keeping the header at index 0 and the footer last. Header and footer
 * taps ask the ChapterJumpListener for the chapter before the first row or after the last one.
 * Page images are cached on disk under a path built from mangaId, chapterIndex and the MD5 of the
 * URL. Binding a page shows that file when it exists and prefetches the next two rows.
 */
package com.norlerel.activities.reader;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.R;
import com.norlerel.model.ReaderSettings;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.ImageDownloader;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.Md5Hasher;
import com.norlerel.view.zoomable.ZoomTapListener;
import com.norlerel.view.zoomable.ZoomableDraweeView;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADNatived;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReaderPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row model in display order. Once addPlaceholders has run, the header is at index 0 and the
     * footer at size - 1, with pages and ads between them.
     */
    private List<ReaderSettings> items = new ArrayList<>();
    private ReaderControl.ReaderActionListener actionListener;

    private int pageWidth = 0;
    private boolean hideActions = false;

    private Context context;
    private LayoutInflater inflater;
    private String mangaId;
    /**
     * mangaId, chapterId, channel and source are only used to build the request info that goes
     * with each download this adapter starts.
     */
    private String chapterId;
    private String channel;
    private String source;

    // ads
    private AD mobiAd;
    /**
     * Native ad sources for the ad row. bindAdHolder shows the empty layout when both mobiNative
     * and fbNativeAd are null.
     */
    private ADNatived mobiNative;
    private NativeAd fbNativeAd;

    /**
     * These two flags and loadFailed together choose which of the loading, error and no-more views
     * the header and footer show.
     */
    private boolean showHeader = true;
    private boolean showFooter = true;
    private boolean loadFailed = false;
    private ReaderControl.ChapterJumpListener chapterJumpListener;

    public ReaderPageAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pageWidth = CommUtils.getScreenWidth(context);
    }

    /**
     * Only stores the values; rows that are already bound pick them up on their next download.
     */
    public void setBookInfo(String mangaId, String chapterId, String channel, String source) {
        this.mangaId = mangaId;
        this.chapterId = chapterId;
        this.channel = channel;
        this.source = source;
    }

    public void appendItems(List<ReaderSettings> items) {
        // A null or empty list leaves the rows unchanged. Non-empty items are added at the end
        // with no header or footer handling and no change notification.
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.addAll(items);
    }

    // header and footer rows that bracket the pages
    private void addPlaceholders() {
        // Runs only on an empty list, so that each splice below can take out the header or footer
        // and put it back.
        if (items.isEmpty()) {
            ReaderSettings header = new ReaderSettings();
            header.setItemType(ReaderAdapter.HEADER_VIEW);

            ReaderSettings footer = new ReaderSettings();
            footer.setItemType(ReaderAdapter.FOOTER_VIEW);

            items.add(header);
            items.add(footer);

            notifyDataSetChanged();
        }
    }

    /**
     * The new rows go between the last content row and the footer. Example: with header, 3 pages
     * and footer (size 5), appending 4 rows removes the footer at 4, inserts the rows at 4..7 and
     * puts the footer back at 8, for a size of 9.
     */
    public void appendChapters(List<ReaderSettings> items) {
        addPlaceholders();
        int oldSize = this.items.size();

        ReaderSettings footer = this.items.remove(oldSize - 1);
        notifyItemRemoved(oldSize - 1);

        this.items.addAll(items);
        notifyItemRangeInserted(oldSize - 1, items.size());

        int newSize = this.items.size();
        this.items.add(footer);
        notifyItemInserted(newSize);
    }

    /**
     * Refreshes the row just before the footer, which is the last content row, so that a row bound
     * there with bindAdHolder rebinds with the new ads.
     */
    public void setAds(AD mobiAd, ADNatived mobiNative, NativeAd fbNativeAd) {
        this.mobiAd = mobiAd;
        this.mobiNative = mobiNative;
        this.fbNativeAd = fbNativeAd;
        notifyItemChanged(getItemCount() - 2);
    }

    /**
     * When this returns, the header is back at index 0 and the new rows sit between it and the row
     * that was first before the call.
     */
    public void prependChapters(List<ReaderSettings> items) {
        addPlaceholders();
        ReaderSettings header = this.items.remove(0);
        this.items.addAll(0, items);
        notifyItemChanged(0);
        notifyItemRangeInserted(0, items.size() - 1);

        this.items.add(0, header);
        notifyItemInserted(0);
    }

    public void deleteCachedPage(int pos) {
        // Out-of-range positions are ignored. Only PAGE_VIEW rows do anything; ads, headers and
        // footers fall through unchanged.
        if (pos < 0 || pos >= items.size()) {
            return;
        }

        ReaderSettings pageItem = items.get(pos);
        String url = pageItem.getImageUrl();
        switch (pageItem.getItemType()) {
            case ReaderAdapter.AD_VIEW:
                break;
            case ReaderAdapter.PAGE_VIEW:

                // The cache path is the cache dir, then the page's mangaId, then its
                // chapterIndex, then the MD5 of the image URL; bindPage and prefetchPage build
                // the same path, so all three must stay in step.
                String imageDir = AppPaths.rootDir + File.separator + pageItem.getMangaId()
                        + File.separator + pageItem.getChapterIndex();
                String md5 = Md5Hasher.md5(url);
                String localPath = imageDir + File.separator + md5;
                File pageFile = new File(localPath);
                if (pageFile.exists()) {
                    pageFile.delete();
                    CommUtils.evictImage("file://" + localPath);

                    Analytics.MangaRequestInfo info =
                            new Analytics.MangaRequestInfo(mangaId, chapterId, channel, source);
                    info.setChapterIndex(String.valueOf(pageItem.getChapterIndex()));
                    // The page's pageIndex is sent as its position, the same value the page number
                    // shown on screen is taken from.
                    info.setChapterPosition(String.valueOf(pageItem.getPageIndex()));
                    info.setUrl(url);
                    ImageDownloader.downloadToFile(context, localPath, info);
                } else {
                    CommUtils.evictImage(url);
                }

                // Rebinding runs bindPage again, and bindPage chooses the file or the remote URL
                // depending on what now exists.
                notifyItemChanged(pos);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public ReaderSettings getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position, so rows that an insert moves get new ids.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // An unknown viewType leaves the holder null.
        switch (viewType) {
            case ReaderAdapter.AD_VIEW:
                View adView = inflater.inflate(R.layout.item_reader_ad_horizontal, parent, false);
                holder = new AdHolder(adView);
                break;
            case ReaderAdapter.PAGE_VIEW:
                View pageView = inflater.inflate(R.layout.item_reader_horizontal, parent, false);
                holder = new PageHolder(pageView);
                break;
            case ReaderAdapter.HEADER_VIEW:
                View headerView = inflater.inflate(R.layout.item_reader_horizontal_header, parent, false);
                holder = new HeaderHolder(headerView);
                break;
            case ReaderAdapter.FOOTER_VIEW:
                View footerView = inflater.inflate(R.layout.item_reader_horizontal_footer, parent, false);
                holder = new FooterHolder(footerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class created for the row's view type in onCreateViewHolder.
        if (holder instanceof PageHolder) {
            bindPageHolder(position, (PageHolder) holder);
        } else if (holder instanceof AdHolder) {
            bindAdHolder(getItem(position), (AdHolder) holder);
        } else if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
        } else if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        }
    }

    /**
     * The click listener reads the holder's current adapter position, so a reload acts on this row
     * even after a later insert above it.
     */
    private void bindPageHolder(final int position, final PageHolder pageHolder) {
        pageHolder.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCachedPage(pageHolder.getAdapterPosition());
            }
        });
        ReaderSettings pageItem = items.get(position);
        // retry is true, so one failed load of a cached file can fall back to a second attempt
        // from bindPage's listener.
        bindPage(pageHolder, pageItem, true);

        // Looks ahead two rows. prefetchPage ignores any row that is not a page with a URL, so the
        // footer and ads are skipped.
        if (position >= 0 && position + 1 < items.size()) {
            ReaderSettings nextPage = items.get(position + 1);
            prefetchPage(nextPage);
        }

        if (position >= 0 && position + 2 < items.size()) {
            ReaderSettings nextNextPage = items.get(position + 2);
            prefetchPage(nextNextPage);
        }
    }

    private void prefetchPage(ReaderSettings pageItem) {
        // Only downloads when the cache file at the shared path is missing, so a page that is
        // already on disk costs nothing here.
        if (pageItem.getItemType() == ReaderAdapter.PAGE_VIEW && pageItem.getImageUrl() != null) {
            String imageDir = AppPaths.rootDir + File.separator + pageItem.getMangaId()
                    + File.separator + pageItem.getChapterIndex();
            String md5 = Md5Hasher.md5(pageItem.getImageUrl());
            String localPath = imageDir + File.separator + md5;
            File pageFile = new File(localPath);
            if (!pageFile.exists()) {
                Analytics.MangaRequestInfo info =
                        new Analytics.MangaRequestInfo(mangaId, chapterId, channel, source);
                info.setChapterIndex(String.valueOf(pageItem.getChapterIndex()));
                info.setChapterPosition(String.valueOf(pageItem.getPageIndex()));
                info.setUrl(pageItem.getImageUrl());
                ImageDownloader.downloadToFile(context, localPath, info);
            }
        }
    }

    /**
     * Shows the cached file when it exists and otherwise loads the remote URL straight into the
     * view. The listener hides the page number once the image is set, and on failure shows the
     * failed view. retry limits the fallback to one extra attempt.
     */
    public void bindPage(final PageHolder pageHolder, final ReaderSettings pageItem, final boolean retry) {
        pageHolder.failedView.setVisibility(View.GONE);
        // The page number counts from 1: pageIndex 0 is shown as "1". It is hidden once the image
        // is set or fails.
        pageHolder.positionText.setText("" + (pageItem.getPageIndex() + 1));
        pageHolder.positionText.setVisibility(View.VISIBLE);

        String imageDir = AppPaths.rootDir + File.separator + pageItem.getMangaId()
                + File.separator + pageItem.getChapterIndex();
        String md5 = Md5Hasher.md5(pageItem.getImageUrl());
        String localPath = imageDir + File.separator + md5;
        String imageUri = pageItem.getImageUrl();

        File pageFile = new File(localPath);
        if (pageFile.exists()) {
            imageUri = "file://" + localPath;
        } else {
            // With no file yet, any pending download to this path is cancelled, so this view loads
            // the remote URL itself.
            ImageDownloader.cancelDownload(localPath);
        }

        // Taken before the listener exists, so that onFailure deletes the same path that was
        // checked here.
        final File deleteFile = pageFile;

        BaseControllerListener<ImageInfo> listener
                = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onIntermediateImageSet(String id,
                                               ImageInfo imageInfo) {

            }

            @Override
            public void onFinalImageSet(String id,
                                        ImageInfo imageInfo,
                                        Animatable animatable) {
                pageHolder.failedView.setVisibility(View.GONE);
                pageHolder.positionText.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                pageHolder.failedView.setVisibility(View.VISIBLE);
                pageHolder.positionText.setVisibility(View.GONE);

                // Only a cached file is removed and evicted. The second bindPage then finds no
                // file and loads the remote URL, passing retry false so a further failure stops
                // there.
                if (deleteFile.exists()) {
                    deleteFile.delete();
                    CommUtils.evictImage("file://" + deleteFile.getAbsolutePath());

                    if (retry) {
                        bindPage(pageHolder, pageItem, false);
                    }
                }
                throwable.printStackTrace();
            }
        };

        PipelineDraweeControllerBuilder imageBuilder = Fresco.newDraweeControllerBuilder();
        PipelineDraweeControllerBuilder controllerBuilder = imageBuilder.setControllerListener(listener);

        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUri));
        requestBuilder.setProgressiveRenderingEnabled(true);
        // Requests use the small-image disk cache choice and progressive rendering.
        requestBuilder.setCacheChoice(ImageRequest.CacheChoice.SMALL);

        ImageRequest request = requestBuilder.build();
        AbstractDraweeController controller = controllerBuilder
                .setImageRequest(request).build();
        pageHolder.pageImage.setController(controller);
    }

    public void setHideActions(boolean hideActions) {
        this.hideActions = hideActions;
        // Rebinds every row so that each ad row updates its collect/share/feedback bar.
        notifyDataSetChanged();
    }

    private void bindAdHolder(ReaderSettings item, final AdHolder adHolder) {
        // The action bar is hidden or shown from hideActions whether or not an ad is available.
        adHolder.collectionLayout.setVisibility(hideActions ? View.GONE : View.VISIBLE);

        // Builds a res: URI from the mipmap resource id, the form SimpleDraweeView's setImageURI
        // accepts for local resources.
        Uri uri = new Uri.Builder().scheme("res")
                .path(String.valueOf(R.mipmap.bg_footer)).build();
        adHolder.emptyImage.setImageURI(uri);

        adHolder.collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button does nothing until setActionListener has supplied a listener.
                if (actionListener != null) {
                    actionListener.onCollect();
                }
            }
        });

        adHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onShare();
                }
            }
        });
        adHolder.feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onFeedback();
                }
            }
        });

        if (mobiNative == null && fbNativeAd == null) {
            adHolder.contentLayout.setVisibility(View.GONE);
            adHolder.emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Holders are reused, so the AdChoices container is cleared before this bind may add a new
        // panel.
        adHolder.choiceContainer.removeAllViews();
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adHolder.playButton);
        adHolder.contentLayout.setVisibility(View.VISIBLE);
        adHolder.emptyLayout.setVisibility(View.GONE);
        // A Facebook ad takes precedence. The other branch needs mobiAd to be non-null as well as
        // mobiNative.
        if (fbNativeAd != null) {
            AdChoicesView chiocePanel = new AdChoicesView(context, fbNativeAd, true);
            adHolder.choiceContainer.addView(chiocePanel);
            adHolder.choiceContainer.setVisibility(View.VISIBLE);
            adHolder.mediaView.setVisibility(View.VISIBLE);
            adHolder.coverView.setVisibility(View.GONE);
            adHolder.iconView.setImageURI(fbNativeAd.getAdIcon().getUrl());
            adHolder.titleView.setText(fbNativeAd.getAdTitle());
            adHolder.descView.setText(fbNativeAd.getAdBody());
            adHolder.playButton.setText(fbNativeAd.getAdCallToAction());

            adHolder.mediaView.setNativeAd(fbNativeAd);
            fbNativeAd.registerViewForInteraction(adHolder.contentLayout, clickableViews);
        } else if (mobiAd != null) {
            adHolder.choiceContainer.setVisibility(View.GONE);
            adHolder.mediaView.setVisibility(View.GONE);
            adHolder.coverView.setVisibility(View.VISIBLE);
            adHolder.iconView.setImageURI(mobiAd.getIcon_url());
            adHolder.titleView.setText(mobiAd.getTitle());
            adHolder.descView.setText(mobiAd.getDesc());
            adHolder.playButton.setText(mobiAd.getAdAction());
            adHolder.coverView.setImageURI(mobiAd.getCover_url());
            mobiNative.registerViewForInteraction(mobiAd, clickableViews);
        }
    }

    private void bindHeader(HeaderHolder headerHolder) {
        // The header and footer show the error view after a failed load, the loading view otherwise
        // while shown, and the "no more" view when hidden and no load failed.
        headerHolder.errorView.setVisibility(showHeader && loadFailed ?
                View.VISIBLE : View.GONE);
        headerHolder.loadingView.setVisibility(showHeader && !loadFailed ?
                View.VISIBLE : View.GONE);
        headerHolder.noMoreView.setVisibility(!showHeader && !loadFailed ?
                View.VISIBLE : View.GONE);

        headerHolder.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterJumpListener != null) {
                    // Asks for the chapter before the first content row, backwards. Example: if
                    // row 1 belongs to chapter 5, the jump is to chapter 4 with next false.
                    chapterJumpListener.onChapterJump(getItem(1).getChapterIndex() - 1, false);
                }
            }
        });
    }

    private void bindFooter(FooterHolder footerHolder) {
        footerHolder.errorView.setVisibility(showFooter && loadFailed ?
                View.VISIBLE : View.GONE);
        footerHolder.loadingView.setVisibility(showFooter && !loadFailed ?
                View.VISIBLE : View.GONE);
        footerHolder.noMoreView.setVisibility(!showFooter && !loadFailed ?
                View.VISIBLE : View.GONE);

        footerHolder.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterJumpListener != null) {
                    // Asks for the chapter after the last content row, forwards. Example: if the
                    // row before the footer belongs to chapter 5, the jump is to chapter 6 with
                    // next true.
                    chapterJumpListener.onChapterJump(getItem(getItemCount() - 2).getChapterIndex() + 1, true);
                }
            }
        });
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        // Rebinds only the header row at index 0.
        notifyItemChanged(0);
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        // Rebinds only the footer row, which is the last index.
        notifyItemChanged(getItemCount() - 1);
    }

    public void markLoadFailed() {
        // The flag is shared by both ends, so both the header and the footer rebind to show the
        // error view.
        loadFailed = true;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    public void clearLoadFailed() {
        // Both ends rebind and show the loading or no-more view again, depending on showHeader and
        // showFooter.
        loadFailed = false;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    public void setChapterJumpListener(ReaderControl.ChapterJumpListener chapterJumpListener) {
        this.chapterJumpListener = chapterJumpListener;
    }

    public void setActionListener(ReaderControl.ReaderActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Holds the views of the header row, the top loading/error/no-more row that bindHeader
     * toggles.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        private LinearLayout loadingView;
        private LinearLayout errorView;
        private LinearLayout refreshView;
        private TextView noMoreView;

        public HeaderHolder(View itemView) {
            super(itemView);
            this.loadingView = (LinearLayout) itemView
                    .findViewById(R.id.ll_loading_chapter);
            this.errorView = (LinearLayout) itemView
                    .findViewById(R.id.ll_loading_chapter_error);
            this.refreshView = (LinearLayout) itemView
                    .findViewById(R.id.ll_chapter_refresh);
            this.noMoreView = (TextView) itemView
                    .findViewById(R.id.reader_tv_no_more_chapter);
        }
    }

    /**
     * Holds the views of the footer row. It uses the same view ids as the header, and bindFooter
     * toggles them by showFooter instead of showHeader.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        private LinearLayout loadingView;
        private LinearLayout errorView;
        private LinearLayout refreshView;
        private TextView noMoreView;

        public FooterHolder(View itemView) {
            super(itemView);
            this.loadingView = (LinearLayout) itemView
                    .findViewById(R.id.ll_loading_chapter);
            this.errorView = (LinearLayout) itemView
                    .findViewById(R.id.ll_loading_chapter_error);
            this.refreshView = (LinearLayout) itemView
                    .findViewById(R.id.ll_chapter_refresh);
            this.noMoreView = (TextView) itemView
                    .findViewById(R.id.reader_tv_no_more_chapter);
        }
    }

    /**
     * Holds a page's zoomable image, the failed and reload views, and the page-number text that
     * shows until the image arrives.
     */
    class PageHolder extends RecyclerView.ViewHolder {
        ZoomableDraweeView pageImage;
        View failedView;
        View reloadView;
        TextView positionText;

        public PageHolder(View itemView) {
            super(itemView);
            pageImage = (ZoomableDraweeView) itemView.findViewById(R.id.img);
            // Touch interception while zoomed is allowed, long press is turned off, and taps go to
            // a ZoomTapListener bound to this view.
            pageImage.setAllowTouchInterceptionWhileZoomed(true);
            pageImage.setIsLongpressEnabled(false);
            pageImage.setTapListener(new ZoomTapListener(pageImage));
            failedView = itemView.findViewById(R.id.v_failed);
            reloadView = itemView.findViewById(R.id.v_reload);
            positionText = (TextView) itemView.findViewById(R.id.tv_position);
        }
    }

    /**
     * Holds the ad row's views for both native ad sources, the empty fallback and the
     * collect/share/feedback bar.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        MediaView mediaView;
        LinearLayout adContainer;
        SimpleDraweeView iconView;
        TextView titleView;
        RelativeLayout contentLayout;
        TextView descView;
        TextView playButton;

        LinearLayout choiceContainer;
        RelativeLayout emptyLayout;
        SimpleDraweeView emptyImage;

        LinearLayout collectionLayout;
        TextView collectionButton;
        TextView shareButton;
        TextView feedbackButton;

        SimpleDraweeView coverView;

        public AdHolder(View itemView) {
            super(itemView);
            mediaView = (MediaView) itemView.findViewById(R.id.mv_full_screen);
            adContainer = (LinearLayout) itemView.findViewById(R.id.ll_ad);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_ad_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_ad_title);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl_ad_content);
            descView = (TextView) itemView.findViewById(R.id.tv_ad_desc);
            playButton = (TextView) itemView.findViewById(R.id.tv_ad_play);
            choiceContainer = (LinearLayout) itemView.findViewById(R.id.ll_ad_choice);
            emptyLayout = (RelativeLayout) itemView.findViewById(R.id.rl_ad_empty);
            emptyImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_ad_empty);

            collectionLayout = (LinearLayout) itemView.findViewById(R.id.ll_ad_collection);
            collectionButton = (TextView) itemView.findViewById(R.id.tv_ad_collection);
            shareButton = (TextView) itemView.findViewById(R.id.tv_ad_share);
            feedbackButton = (TextView) itemView.findViewById(R.id.tv_ad_feedback);

            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_ad_cover);
        }
    }
}
