/*
 * Binds a list of ReaderSettings items to four kinds of rows: page images, an ad row, and header
 * and footer rows that show loading, error or end state. Once ensureHeaderFooter has seeded the
 * edges, prependChapters and insertChapters add new pages in reverse order at the two ends of the
 * list, and each reports every step to the RecyclerView. A page image loads from a local file
 * under AppPaths.rootDir when one exists and from its network URL otherwise. Binding a page also
 * asks ImageDownloader to fetch the next two items' images. The book ids from setBookInfo and the
 * page's indexes go into the analytics info of each download.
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

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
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
import java.util.Collections;
import java.util.List;

public class ReaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes, stored in each item's itemType and returned by getItemViewType;
     * onCreateViewHolder has a layout only for these four values.
     */
    public static final int AD_VIEW = 1;
    public static final int PAGE_VIEW = 2;
    public static final int HEADER_VIEW = 3;
    public static final int FOOTER_VIEW = 4;

    private Context context;
    private LayoutInflater inflater;

    /**
     * Adapter order of all rows. After seeding, chapter pages sit between the two edge items in
     * the reverse of the order they were passed in.
     */
    private List<ReaderSettings> pages = new ArrayList();
    /**
     * Ad sources are set together by setAds and read only in bindAdItem, which checks fbNativeAd
     * first.
     */
    private ADNatived mobiNative;
    private AD mobiAd;

    private NativeAd fbNativeAd;
    private int pageWidth = 0;
    /**
     * When true, bindAdItem hides the collect, share and feedback bar of the ad row.
     */
    private boolean adHidden = false;

    /**
     * Book context copied into each Analytics.MangaRequestInfo built for a download in retryPage
     * and prefetchPage.
     */
    private String bookId;
    private String chapterId;
    private String sourceId;
    private String referrer;

    /**
     * Edge-row state read by bindHeader and bindFooter; each setter below refreshes only the rows
     * that read the value it changes.
     */
    private boolean headerEnabled = true;
    private boolean footerEnabled = true;
    private boolean loadFailed = false;
    /**
     * footerListener gets the collect, share and feedback clicks from the ad row, and
     * chapterListener gets the retry clicks from the header and footer rows. Either may be null,
     * and each click checks for that.
     */
    private ReaderControl.ReaderActionListener footerListener;
    private ReaderControl.ChapterJumpListener chapterListener;

    public ReaderAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        pageWidth = CommUtils.getScreenWidth(context);
    }

    /**
     * Only stores the ids. Downloads started before this call carry whatever the fields held then,
     * which is null at first.
     */
    public void setBookInfo(String bookId, String chapterId, String sourceId, String referrer) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.sourceId = sourceId;
        this.referrer = referrer;
    }

    /**
     * Appends and then reverses the whole list, earlier items included, and sends no change
     * notification. With [a, b] held and [c] added, the list becomes [a, b, c] and then [c, b, a].
     * No header or footer item is seeded here.
     */
    public void addChapters(List<ReaderSettings> pages) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        this.pages.addAll(pages);
        //反转一下,顺序很重要
        Collections.reverse(this.pages);
    }

    /**
     * When there are no items yet, this seeds the two edge items so the remove calls in
     * prependChapters and insertChapters always find something. A FOOTER_VIEW goes at 0 and a
     * HEADER_VIEW goes last.
     */
    private void ensureHeaderFooter() {
        if (pages.isEmpty()) {
            ReaderSettings footerSettings = new ReaderSettings();
            footerSettings.setItemType(FOOTER_VIEW);
            ReaderSettings headerSettings = new ReaderSettings();
            headerSettings.setItemType(HEADER_VIEW);

            pages.add(footerSettings);
            pages.add(headerSettings);
            notifyDataSetChanged();
        }
    }

    /**
     * With [F, p1, H] and new pages [q1, q2], the copy is reversed to [q2, q1]. F is taken off
     * index 0, the copy goes in at 0 to give [q2, q1, p1, H], and F returns at 0 for [F, q2, q1,
     * p1, H].
     */
    public void prependChapters(List<ReaderSettings> pages) {
        ensureHeaderFooter();
        List<ReaderSettings> addPageList = CommUtils.copyList(pages);
        //反转一下,顺序很重要
        Collections.reverse(addPageList);

        // The edge item at index 0 comes off first so that the new pages land right after it, not
        // in front of it.
        ReaderSettings removeSettings = this.pages.remove(0);
        this.pages.addAll(0, addPageList);

        notifyItemChanged(0);

        // The inserted range begins at 0 and holds size-1 items, because index 0 is refreshed
        // through notifyItemChanged(0) and the edge item is reinserted through notifyItemInserted(0) afterwards.
        notifyItemRangeInserted(0,  addPageList.size() - 1);
        this.pages.add(0, removeSettings);

        notifyItemInserted(0);
    }

    /**
     * Only position 1 is rebound here, so an ad item at any other index shows the new ads only
     * when it is next bound. With both native ads null, bindAdItem shows the empty layout.
     */
    public void setAds(AD mobiAd, ADNatived mobiNative, NativeAd fbNativeAd) {
        this.mobiAd = mobiAd;
        this.mobiNative = mobiNative;
        this.fbNativeAd = fbNativeAd;
        notifyItemChanged(1);
    }

    /**
     * Mirrors prependChapters at the other end. New pages go just before the last edge item, which
     * is taken off and then put back last.
     */
    public void insertChapters(List<ReaderSettings> pages) {
        ensureHeaderFooter();
        List<ReaderSettings> addPageList = CommUtils.copyList(pages);
        //反转一下,顺序很重要
        Collections.reverse(addPageList);

        // With [F, p1, H] (size 3) and two new pages, H is removed at 2, the pages fill 2..3, and
        // H goes back at 4, the index reported by notifyItemInserted(newPageSize).
        int oldPageSize = this.pages.size();
        ReaderSettings removeSettings = this.pages.remove(oldPageSize - 1);
        // Each list change is reported right after it is made, so the RecyclerView's positions
        // stay in step with the list at every step.
        notifyItemRemoved(oldPageSize - 1);

        this.pages.addAll(addPageList);
        notifyItemRangeInserted(oldPageSize - 1, addPageList.size());

        int newPageSize = this.pages.size();
        this.pages.add(removeSettings);
        notifyItemInserted(newPageSize);
    }

    /**
     * Out-of-range positions and non-page items are ignored. For a page with a cached file, the
     * file is deleted, its file URI evicted and a new download to the same path started. With no
     * file, only the network URL is evicted. In both cases the row is rebound.
     */
    public void retryPage(int position) {

        if (position < 0 || position >= pages.size()) {
            return;
        }

        ReaderSettings item = pages.get(position);
        String url = item.getImageUrl();

        if (item.getItemType() == PAGE_VIEW) {
            // The cache path is baseDir/mangaId/chapterIndex/md5(url). This same formula appears in
            // prefetchPage and bindPageView, so all three must change together or cached files
            // will no longer be found.
            String path = AppPaths.rootDir
                    + File.separator + item.getMangaId()
                    + File.separator + item.getChapterIndex()
                    + File.separator + Md5Hasher.md5(url);
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                // Evicting the file URI keeps the image pipeline from reusing the decoded copy of
                // the file that was just deleted.
                CommUtils.evictImage("file://" + path);

                Analytics.MangaRequestInfo requestInfo = new Analytics.MangaRequestInfo(bookId, chapterId, sourceId, referrer);
                requestInfo.setChapterIndex(String.valueOf(item.getChapterIndex()));
                requestInfo.setChapterPosition(String.valueOf(item.getPageIndex()));
                requestInfo.setUrl(url);

                ImageDownloader.downloadToFile(context, path, requestInfo);
            } else {
                CommUtils.evictImage(url);
            }
            // Rebinding runs bindPageView, which again chooses between the file and the network
            // URL.
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return this.pages.size();
    }

    /**
     * Like List.get, throws for an index outside 0 to getItemCount() - 1.
     */
    public ReaderSettings getPage(int position) {
        return pages.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return pages.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer rows use separate layouts, but both layouts are read through the same
        // view ids.
        switch (viewType) {
            case ReaderAdapter.AD_VIEW:
                return new AdHolder(inflater.inflate(R.layout.item_reader_ad_horizontal, parent, false));
            case ReaderAdapter.PAGE_VIEW:
                return new PageHolder(inflater.inflate(R.layout.item_reader_horizontal, parent, false));
            case ReaderAdapter.HEADER_VIEW:
                return new HeaderHolder(inflater.inflate(R.layout.item_reader_horizontal_header, parent, false));
            case ReaderAdapter.FOOTER_VIEW:
                return new FooterHolder(inflater.inflate(R.layout.item_reader_horizontal_footer, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatch goes by holder class, not by view type. Only the page and ad binders receive
        // the item at this position.
        if (holder instanceof PageHolder) {
            bindPageItem(position, (PageHolder) holder);
        } else if (holder instanceof AdHolder) {
            bindAdItem(getPage(position), (AdHolder) holder);
        } else if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);
        } else if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        }
    }

    /**
     * The reload click reads the holder's current adapter position. The two items after this one are
     * prefetched, and the bounds checks keep prefetching from running past the end of the list.
     */
    private void bindPageItem(final int position, final PageHolder holder) {
        holder.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured position can be stale once rows are inserted before this one, so
                // the click asks the holder at click time.
                retryPage(holder.getAdapterPosition());
            }
        });
        // Passing true allows one fallback to the network URL if a cached file fails to decode.
        bindPageView(holder, pages.get(position), true);
        if (position >= 0 && position + 1 < pages.size())
            prefetchPage(pages.get(position + 1));
        if (position >= 0 && position + 2 < pages.size())
            prefetchPage(pages.get(position + 2));
    }

    /**
     * Skips edge and ad items, items with no URL, and pages already on disk. Otherwise it starts a
     * download to the same cache path that bindPageView and retryPage build, tagged with the book
     * ids and the page's chapter and page indexes.
     */
    private void prefetchPage(ReaderSettings item) {
        if (item.getItemType() == PAGE_VIEW && item.getImageUrl() != null) {
            String path = AppPaths.rootDir
                    + File.separator + item.getMangaId()
                    + File.separator + item.getChapterIndex()
                    + File.separator + Md5Hasher.md5(item.getImageUrl());
            File f = new File(path);
            if (f.exists()) return;

            Analytics.MangaRequestInfo requestInfo = new Analytics.MangaRequestInfo(bookId, chapterId, sourceId, referrer);
            requestInfo.setChapterIndex(String.valueOf(item.getChapterIndex()));
            requestInfo.setChapterPosition(String.valueOf(item.getPageIndex()));
            requestInfo.setUrl(item.getImageUrl());

            ImageDownloader.downloadToFile(context, path, requestInfo);
        }
    }

    /**
     * When a local file exists it is loaded from disk. Otherwise any download still pending for
     * that path is cancelled and the network url is used. The page number is shown as
     * pageIndex + 1, so a pageIndex of 0 displays "1".
     */
    public void bindPageView(final PageHolder holder, final ReaderSettings item, final boolean retry) {

        // Clears the failure overlay and shows the page number again, because a reused holder may
        // still show the state of a page it bound before.
        holder.failedView.setVisibility(View.GONE);
        holder.positionText.setText(String.valueOf(item.getPageIndex() + 1));
        holder.positionText.setVisibility(View.VISIBLE);

        String path = AppPaths.rootDir
                + File.separator + item.getMangaId()
                + File.separator + item.getChapterIndex()
                + File.separator + Md5Hasher.md5(item.getImageUrl());

        String url = item.getImageUrl();

        final File file = new File(path);
        if (file.exists()) {
            url = "file://" + path;
        } else {
            ImageDownloader.cancelDownload(path);
        }

        // The callbacks drive the holder's overlays. The page number stays visible only until an
        // image is set or the load fails, and the failed view appears only on failure.
        final com.facebook.drawee.controller.BaseControllerListener controllerListener = new com.facebook.drawee.controller.BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                holder.failedView.setVisibility(View.GONE);
                holder.positionText.setVisibility(View.GONE);
            }

            @Override
            public void onIntermediateImageSet(String id, Object imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                holder.failedView.setVisibility(View.VISIBLE);
                holder.positionText.setVisibility(View.GONE);
                // a broken cached file is removed and the page is loaded once more from the network
                if (file.exists()) {
                    file.delete();
                    CommUtils.evictImage("file://" + file.getAbsolutePath());
                    // The recursive call passes false, so a cached-file failure leads to at most
                    // one extra attempt. That attempt finds no file, cancels any pending download
                    // for the path and loads from the network URL.
                    if (retry)
                        bindPageView(holder, item, false);
                }
                throwable.printStackTrace();
            }
        };

        // Progressive rendering lets progressive JPEGs show partial scans while loading.
        // CacheChoice.SMALL selects Fresco's small-image disk cache.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setProgressiveRenderingEnabled(true)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .build();
        // The listener is set on the builder before build(), so the controller it builds reports
        // to it.
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener);

        com.facebook.drawee.controller.AbstractDraweeController controller = builder
                .setImageRequest(request)
                .build();
        holder.imageView.setController(controller);
    }

    /**
     * Calls notifyDataSetChanged(), which refreshes every row and not only the ad row.
     */
    public void setAdHidden(boolean adHidden) {
        this.adHidden = adHidden;
        notifyDataSetChanged();
    }

    /**
     * The action bar, background and button listeners are set on every bind, with or without an
     * ad. When both ad types are present, the Facebook ad takes precedence over the Mobi SDK ad.
     */
    private void bindAdItem(ReaderSettings item, AdHolder holder) {

        holder.collectionLayout.setVisibility(adHidden ? View.GONE : View.VISIBLE);

        //背景设置
        holder.emptyImage.setImageURI(new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.mipmap.bg_footer))
                .build());

        // All three buttons forward to footerListener, even though they sit on the ad row.
        holder.collectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerListener != null) {
                    footerListener.onCollect();
                }
            }
        });
        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerListener != null) {
                    footerListener.onShare();
                }
            }
        });
        holder.feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (footerListener != null) {
                    footerListener.onFeedback();
                }
            }
        });

        // With no ad the empty layout is shown and the ad content stays hidden.
        if (mobiNative == null && fbNativeAd == null) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.emptyLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Cleared on each bind, so a rebound row holds at most one AdChoicesView.
        holder.choiceLayout.removeAllViews();

        // Only the call-to-action text is passed as a clickable view to either SDK.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(holder.playText);

        //阅读尾页广告
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.emptyLayout.setVisibility(View.GONE);
        if (fbNativeAd != null) {
            //Facebook Ads
            com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(context, fbNativeAd, true);
            holder.choiceLayout.addView(adChoicesView);
            holder.choiceLayout.setVisibility(View.VISIBLE);

            // The Facebook branch shows its MediaView and hides the cover image; the Mobi branch
            // below does the reverse.
            holder.mediaView.setVisibility(View.VISIBLE);
            holder.coverView.setVisibility(View.GONE);

            holder.iconView.setImageURI(fbNativeAd.getAdIcon().getUrl());
            holder.titleText.setText(fbNativeAd.getAdTitle());
            holder.descText.setText(fbNativeAd.getAdBody());
            holder.playText.setText(fbNativeAd.getAdCallToAction());

            holder.mediaView.setNativeAd(fbNativeAd);
            // Registers the whole content layout with the Facebook ad, with clicks limited to the
            // views in clickViews.
            fbNativeAd.registerViewForInteraction(holder.contentLayout, clickViews);
        } else if (mobiAd != null) {
            //Mobi SDK Ads
            holder.choiceLayout.setVisibility(View.GONE);

            holder.mediaView.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.VISIBLE);

            holder.iconView.setImageURI(mobiAd.getIcon_url());
            holder.titleText.setText(mobiAd.getTitle());
            holder.descText.setText(mobiAd.getDesc());
            holder.playText.setText(mobiAd.getAdAction());
            holder.coverView.setImageURI(mobiAd.getCover_url());

            mobiNative.registerViewForInteraction(mobiAd, clickViews);
        }
    }

    /**
     * Header and footer show one of three states. When enabled, they show the error view if the
     * last load failed and the spinner if not. When disabled and no load failed, they show the
     * "no more" text.
     */
    private void bindHeader(HeaderHolder holder) {
        // For example, with headerEnabled true and loadFailed true, only the error view shows.
        // With headerEnabled false and loadFailed true, none of the three views is visible.
        holder.errorLayout.setVisibility(headerEnabled && loadFailed ? View.VISIBLE : View.GONE);
        holder.loadingLayout.setVisibility(headerEnabled && !loadFailed ? View.VISIBLE : View.GONE);
        holder.noMoreText.setVisibility(!headerEnabled && !loadFailed ? View.VISIBLE : View.GONE);
        holder.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterListener != null) {
                    // getItemCount() - 2 is the last page before the header, so this asks for the chapter
                    // before that page's chapterIndex.
                    chapterListener.onChapterJump(getPage(getItemCount() - 2).getChapterIndex() - 1, false);
                }
            }
        });
    }

    private void bindFooter(FooterHolder holder) {
        // Same three-state rule as bindHeader, read from footerEnabled.
        holder.errorLayout.setVisibility(footerEnabled && loadFailed ? View.VISIBLE : View.GONE);
        holder.loadingLayout.setVisibility(footerEnabled && !loadFailed ? View.VISIBLE : View.GONE);
        holder.noMoreText.setVisibility(!footerEnabled && !loadFailed ? View.VISIBLE : View.GONE);
        holder.refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chapterListener != null) {
                    // Index 1 is the first page after the footer-side item, so this asks for the
                    // next chapter after that page's chapterIndex.
                    chapterListener.onChapterJump(getPage(1).getChapterIndex() + 1, true);
                }
            }
        });
    }


    /**
     * The header-side item is last in the list, so only that row is refreshed.
     */
    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * The footer-side item is at index 0, so only that row is refreshed.
     */
    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
        notifyItemChanged(0);
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * Both edge rows read loadFailed, so both are refreshed.
     */
    public void markLoadFailed() {
        loadFailed = true;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Refreshes both edge rows, as markLoadFailed does, so each one drops its error view.
     */
    public void clearLoadFailed() {
        loadFailed = false;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    public void setFooterListener(ReaderControl.ReaderActionListener footerListener) {
        this.footerListener = footerListener;
    }

    public void setChapterListener(ReaderControl.ChapterJumpListener chapterListener) {
        this.chapterListener = chapterListener;
    }

    /**
     * Ids equal positions, so an item's id changes whenever rows are inserted in front of it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the three state views of an edge row and its refresh area. HeaderHolder has the same
     * fields and looks them up by the same ids.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        private LinearLayout loadingLayout;
        private LinearLayout errorLayout;
        private LinearLayout refreshLayout;
        private TextView noMoreText;

        public FooterHolder(View itemView) {
            super(itemView);
            loadingLayout = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter);
            errorLayout = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter_error);
            refreshLayout = (LinearLayout) itemView.findViewById(R.id.ll_chapter_refresh);
            noMoreText = (TextView) itemView.findViewById(R.id.reader_tv_no_more_chapter);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {

        private LinearLayout loadingLayout;
        private LinearLayout errorLayout;
        private LinearLayout refreshLayout;
        private TextView noMoreText;

        public HeaderHolder(View itemView) {
            super(itemView);
            loadingLayout = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter);
            errorLayout = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter_error);
            refreshLayout = (LinearLayout) itemView.findViewById(R.id.ll_chapter_refresh);
            noMoreText = (TextView) itemView.findViewById(R.id.reader_tv_no_more_chapter);
        }
    }

    /**
     * Looks up the ad row's views once per holder. These are the media and cover areas, the ad
     * texts, the AdChoices slot, the empty placeholder and the collect, share and feedback bar.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        MediaView mediaView;

        LinearLayout adContainer;
        SimpleDraweeView iconView;
        TextView titleText;
        RelativeLayout contentLayout;
        TextView descText;
        TextView playText;
        LinearLayout choiceLayout;

        RelativeLayout emptyLayout;
        SimpleDraweeView emptyImage;

        LinearLayout collectionLayout;
        TextView collectionText;
        TextView shareText;
        TextView feedbackText;

        SimpleDraweeView coverView;

        public AdHolder(View view) {
            super(view);

            mediaView = (MediaView) view.findViewById(R.id.mv_full_screen);

            adContainer = (LinearLayout) view.findViewById(R.id.ll_ad);
            iconView = (SimpleDraweeView) view.findViewById(R.id.iv_ad_icon);
            titleText = (TextView) view.findViewById(R.id.tv_ad_title);
            contentLayout = (RelativeLayout) view.findViewById(R.id.rl_ad_content);
            descText = (TextView) view.findViewById(R.id.tv_ad_desc);
            playText = (TextView) view.findViewById(R.id.tv_ad_play);
            choiceLayout = (LinearLayout) view.findViewById(R.id.ll_ad_choice);

            emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_ad_empty);
            emptyImage = (SimpleDraweeView) view.findViewById(R.id.iv_ad_empty);

            collectionLayout = (LinearLayout) view.findViewById(R.id.ll_ad_collection);
            collectionText = (TextView) view.findViewById(R.id.tv_ad_collection);
            shareText = (TextView) view.findViewById(R.id.tv_ad_share);
            feedbackText = (TextView) view.findViewById(R.id.tv_ad_feedback);

            coverView = (SimpleDraweeView) view.findViewById(R.id.iv_ad_cover);
        }
    }

    /**
     * Holds the zoomable page image and its overlays for failure, reload and page number.
     */
    class PageHolder extends RecyclerView.ViewHolder {
        ZoomableDraweeView imageView;
        View failedView;
        View reloadView;
        TextView positionText;

        public PageHolder(View view) {
            super(view);
            imageView = (ZoomableDraweeView) view.findViewById(R.id.img);
            // Lets the parent intercept touches while the image is zoomed, turns off long-press,
            // and sends taps to a ZoomTapListener built on the same view.
            imageView.setAllowTouchInterceptionWhileZoomed(true);
            imageView.setIsLongpressEnabled(false);
            imageView.setTapListener(new ZoomTapListener(imageView));
            failedView = view.findViewById(R.id.v_failed);
            reloadView = view.findViewById(R.id.v_reload);
            positionText = (TextView) view.findViewById(R.id.tv_position);
        }
    }
}
