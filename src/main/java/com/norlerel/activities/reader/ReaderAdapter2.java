/*
 * Feeds a vertical reader list held in a RecyclerView. The list is a list of ReaderSettings items:
 * a header placeholder at index 0, a footer placeholder at the last index, and page images or ad
 * slots between them. appendPages and prependPages grow the list and create both placeholders the
 * first time either is used. Binding a page loads its image from an on-disk copy under
 * AppPaths.rootDir, named by the MD5 of its URL, or else from the network URL, and prefetches the
 * next two pages to disk. Ads given to setAds fill ad items, and header and footer show loading,
 * error or no-more state from shared flags, sending refresh taps to the ChapterJumpListener as a
 * request for the adjacent chapter.
 */
package com.norlerel.activities.reader;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.R;
import com.norlerel.activities.reader.ReaderControl.ChapterJumpListener;
import com.norlerel.model.ReaderSettings;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.ImageDownloader;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.Md5Hasher;

import com.mobi.sdk.AD;
import com.mobi.sdk.ADNatived;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReaderAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Item type codes stored in each ReaderSettings via setItemType and returned as view types;
     * any other value makes onCreateViewHolder return null.
     */
    private final static int TYPE_AD = 1;
    private final static int TYPE_IMAGE = 2;
    private final static int TYPE_HEADER = 3;
    private final static int TYPE_FOOTER = 4;

    private LayoutInflater inflater;
    private Context context;
    // 广告对象
    private ADNatived nativeAd;
    private AD ad;
    private NativeAd fbNativeAd;
    // 阅读器单页数据
    private List<ReaderSettings> pages;
    private String bookId;
    private String chapterId;
    private String sourceName;
    private String sourceUrl;

    /**
     * When false, the header shows the no-more-chapter text instead of the loading view, unless
     * loadFailed is set.
     */
    private boolean headerEnabled;

    private boolean footerEnabled;

    /**
     * One flag shared by header and footer, so a failure shows on both ends at once.
     */
    private boolean loadFailed;

    /**
     * May be null, in which case header and footer refresh taps do nothing.
     */
    private ChapterJumpListener listener;


    /**
     * The list starts empty, with no placeholders, so the item count is 0 until the first append
     * or prepend.
     */
    public ReaderAdapter2(Context context) {
        pages = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        headerEnabled = true;
        footerEnabled = true;
        loadFailed = false;
    }


    /**
     * These values are copied into the MangaRequestInfo of every download started after the call;
     * each page's own chapter index and page index are added per request.
     */
    public void setBookInfo(String bookId, String chapterId, String sourceName, String sourceUrl) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.sourceName = sourceName;
        this.sourceUrl = sourceUrl;
    }

    /**
     * Returns the adapter's own list, so changes made through it skip the RecyclerView
     * notifications.
     */
    public List<ReaderSettings> getPages() {
        return pages;
    }

    /**
     * On an empty list this adds the header then the footer, giving [header, footer]; append and
     * prepend then keep them at the two ends.
     */
    private void addPlaceholdersIfEmpty() {
        if (pages.isEmpty()) {
            ReaderSettings header = new ReaderSettings();
            header.setItemType(TYPE_HEADER);
            ReaderSettings footer = new ReaderSettings();
            footer.setItemType(TYPE_FOOTER);
            pages.add(header);
            pages.add(footer);
            notifyDataSetChanged();
        }
    }

    /**
     * The insert point is the footer's index, so new pages land just above it. Example: [H, p1,
     * p2, F] has size 4, so start is 3 and appending [p3] gives [H, p1, p2, p3, F]. The parameter
     * shadows the field, so pages.size() here is the count of new pages.
     */
    public void appendPages(List<ReaderSettings> pages) {
        this.addPlaceholdersIfEmpty();
        int start = this.pages.size() - 1;
        this.pages.addAll(start, pages);
        notifyItemRangeInserted(start, pages.size());
    }

    /**
     * The header is taken out so that addAll(0) puts the new pages at the very front, then it is
     * put back at 0. Each step is notified right after it, so the RecyclerView's positions match
     * the list at every point. Example: [H, p1, F] with [a, b] becomes [p1, F], then [a, b, p1,
     * F], then [H, a, b, p1, F].
     */
    public void prependPages(List<ReaderSettings> pages) {
        this.addPlaceholdersIfEmpty();
        ReaderSettings first = this.pages.remove(0);
        notifyItemRemoved(0);
        this.pages.addAll(0, pages);
        notifyItemRangeInserted(0, pages.size());
        this.pages.add(0, first);
        notifyItemInserted(0);
    }

    /**
     * Positions outside the list, including -1 from getAdapterPosition, are ignored, and non-image
     * items return before any disk or cache work.
     */
    public void reloadPage(int position) {
        if (position >= 0 && position < pages.size()) {
            // 1. 得到当前点击的页面的对象
            final ReaderSettings page = pages.get(position);
            final String url = page.getImageUrl();
            if (page.getItemType() != TYPE_IMAGE) {
                return;
            }
            // Same path rule as prefetchPage and loadPageImage
            // (rootDir/mangaId/chapterIndex/md5(url)); all three must match or a downloaded file
            // is never found.
            String localPath = AppPaths.rootDir + File.separator + page.getMangaId() + File.separator + page.getChapterIndex() + File.separator + Md5Hasher.md5(url);
            // 如果图片已经下载
            File bitmapFile = new File(localPath);
            if (bitmapFile.exists()) {
                bitmapFile.delete();
                CommUtils.evictImage("file://" + localPath);
                Analytics.MangaRequestInfo info = new Analytics.MangaRequestInfo(bookId, chapterId, sourceName, sourceUrl);
                info.setChapterIndex(String.valueOf(page.getChapterIndex()));
                info.setChapterPosition(String.valueOf(page.getPageIndex()));
                info.setUrl(url);
                ImageDownloader.downloadToFile(context, localPath, info);
            } else {
                CommUtils.evictImage(url);
            }
            // Rebinding runs bindPage, which loads the image again through loadPageImage.
            notifyItemChanged(position);
        }
    }

    public void setAds(AD ad, ADNatived nativeAd, NativeAd fbNativeAd) {
        this.ad = ad;
        this.nativeAd = nativeAd;
        this.fbNativeAd = fbNativeAd;
        // getItemCount() - 2 is the last item before the footer.
        notifyItemChanged(getItemCount() - 2);
    }


    /**
     * Counts the header and footer once they exist, so content items are size minus 2.
     */
    @Override
    public int getItemCount() {
        return pages.size();
    }

    public ReaderSettings getPage(int position) {
        return pages.get(position);
    }


    /**
     * The item's own stored type decides which holder onCreateViewHolder builds.
     */
    @Override
    public int getItemViewType(int position) {
        return pages.get(position).getItemType();
    }

    /**
     * The position is the id, so an item's id changes whenever pages are prepended before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_IMAGE:
                return new PageHolder(inflater.inflate(R.layout.item_reader, parent, false));
            case TYPE_AD:
                return new AdHolder(inflater.inflate(R.layout.item_reader_ad, parent, false));
            case TYPE_HEADER:
                return new HeaderHolder(inflater.inflate(R.layout.item_reader_vertical_header, parent, false));
            case TYPE_FOOTER:
                return new FooterHolder(inflater.inflate(R.layout.item_reader_vertical_footer, parent, false));
            default:
                return null;
        }
    }


    /**
     * Page and ad binding use the item at the position; header and footer read only the adapter's
     * flags.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof PageHolder) {
            bindPage(position, (PageHolder) holder);

        } else if (holder instanceof AdHolder) {
            bindAd(getPage(position), (AdHolder) holder);

        } else if (holder instanceof HeaderHolder) {
            bindHeader((HeaderHolder) holder);

        } else if (holder instanceof FooterHolder) {
            bindFooter((FooterHolder) holder);
        }
    }

    private void bindPage(final int position, final PageHolder holder) {

        // 处理底部的分割线
        if (position == getItemCount() - 2) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        // 响应重新加载页面的事件
        holder.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReaderAdapter2.this.reloadPage(holder.getAdapterPosition());
            }
        });

        // 加载图片
        loadPageImage(holder, pages.get(position), true);
        // 预加载后面两个页面
        if (position >= 0 && position + 1 < pages.size()) {
            prefetchPage(pages.get(position + 1));
        }
        if (position >= 0 && position + 2 < pages.size()) {
            prefetchPage(pages.get(position + 2));
        }
    }

    /**
     * 对该页面进行预加载
     */
    private void prefetchPage(ReaderSettings page) {
        if (page.getItemType() != TYPE_IMAGE || page.getImageUrl() == null) {
            return;
        }
        String urlPath = page.getImageUrl();
        String localPath = AppPaths.rootDir + File.separator + page.getMangaId() + File.separator + page.getChapterIndex() + File.separator + Md5Hasher.md5(page.getImageUrl());
        // 如果图片已经下载
        File bitmapFile = new File(localPath);
        if (!bitmapFile.exists()) {
            Analytics.MangaRequestInfo info = new Analytics.MangaRequestInfo(bookId, chapterId, sourceName, sourceUrl);
            info.setChapterIndex(String.valueOf(page.getChapterIndex()));
            info.setChapterPosition(String.valueOf(page.getPageIndex()));
            info.setUrl(urlPath);
            ImageDownloader.downloadToFile(context, localPath, info);
        }
    }

    /**
     * retry is true from bindPage and false only on the single reload after a failed local file,
     * which stops the retry from repeating.
     */
    public void loadPageImage(final PageHolder holder, final ReaderSettings page, final boolean retry) {

        // The view width is the screen width, not the holder's measured width.
        final int imgWidth = CommUtils.getScreenWidth(context);

        // 1. 获取该页面的网络url与本地url
        String urlPath = page.getImageUrl();
        String localPath = AppPaths.rootDir + File.separator + page.getMangaId() + File.separator + page.getChapterIndex() + File.separator + Md5Hasher.md5(page.getImageUrl());

        // 2. 设置页面的状态
        holder.failedView.setVisibility(View.GONE);
        holder.positionView.setVisibility(View.VISIBLE);
        // The shown page number is one-based, for example pageIndex 0 displays "1".
        holder.positionView.setText(page.getPageIndex() + 1 + "");

        // 3. 优先展示本地的,本地没有再加载网络图片
        Uri uri;
        final File bitmapFile = new File(localPath);
        // A local copy wins. Otherwise any pending download to this path is cancelled and the
        // network URL is loaded directly.
        if (bitmapFile.exists()) {
            uri = Uri.parse("file://" + localPath);
        } else {
            ImageDownloader.cancelDownload(localPath);
            uri = Uri.parse(urlPath);
        }

        // 4. 图片加载控制器更新与事件的监听
        com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> controllerListener = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                holder.failedView.setVisibility(View.GONE);
                holder.positionView.setVisibility(View.GONE);
                if (imageInfo == null) {
                    return;
                }
                // 修改图片的大小
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
                int imageHeight = imageInfo.getHeight();
                int imageWidth = imageInfo.getWidth();
                // The image is scaled to the view width and its height is derived from the image's
                // two dimensions. For example, imgWidth 1080 with imageHeight 800 and imageWidth
                // 1200 gives a height of 720.
                lp.width = imgWidth;
                lp.height = (int) ((float) (imgWidth * imageHeight) / imageWidth);
                holder.imageView.setLayoutParams(lp);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                holder.failedView.setVisibility(View.VISIBLE);
                holder.positionView.setVisibility(View.GONE);
                if (bitmapFile.exists()) {
                    bitmapFile.delete();
                    CommUtils.evictImage("file://" + bitmapFile.getAbsolutePath());
                    if (retry) {
                        loadPageImage(holder, page, false);
                    }
                }
                throwable.printStackTrace();
            }
        };
        // Progressive rendering lets partial images show while loading; SMALL selects Fresco's
        // small-image disk cache.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true).setCacheChoice(ImageRequest.CacheChoice.SMALL).build();
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener);
        com.facebook.drawee.controller.AbstractDraweeController controller = builder.setImageRequest(request).build();
        // Setting a new controller replaces the request left on a recycled view.
        holder.imageView.setController(controller);
    }

    private void bindAd(final ReaderSettings page, final AdHolder holder) {

        // 广告是按照图文的宽度来的，高度来用自己的
        RecyclerView.LayoutParams rlp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // With neither native ad source, the slot gets zero height and is hidden, so it takes no
        // room in the list.
        if (nativeAd == null && fbNativeAd == null) {
            rlp.height = 0;
            holder.contentView.setLayoutParams(rlp);
            holder.itemView.setVisibility(View.GONE);
            return;
        }

        holder.contentView.setLayoutParams(rlp);
        holder.itemView.setVisibility(View.VISIBLE);

        // A recycled holder may still hold a previous AdChoicesView, so the container is cleared
        // on every bind.
        holder.choiceContainer.removeAllViews();
        // Only the play button is passed as a clickable view when the ad is registered.
        List<View> views = new ArrayList<>();
        views.add(holder.playButton);

        // The Facebook ad wins when both are set; it uses the media view and hides the cover
        // image.
        if (fbNativeAd != null) {
            com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(context, fbNativeAd, true);
            holder.choiceContainer.addView(adChoicesView);
            holder.choiceContainer.setVisibility(View.VISIBLE);
            holder.mediaView.setVisibility(View.VISIBLE);
            holder.coverView.setVisibility(View.GONE);
            holder.iconView.setImageURI(fbNativeAd.getAdIcon().getUrl());
            holder.titleView.setText(fbNativeAd.getAdTitle());
            holder.descView.setText(fbNativeAd.getAdBody());
            holder.playButton.setText(fbNativeAd.getAdCallToAction());
            holder.mediaView.setNativeAd(fbNativeAd);
            fbNativeAd.registerViewForInteraction(holder.contentView, views);
        } else if (ad != null) {
            holder.choiceContainer.setVisibility(View.GONE);
            holder.mediaView.setVisibility(View.GONE);
            holder.coverView.setVisibility(View.VISIBLE);
            holder.iconView.setImageURI(ad.getIcon_url());
            holder.titleView.setText(ad.getTitle());
            holder.descView.setText(ad.getDesc());
            holder.playButton.setText(ad.getAdAction());
            com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> controllerListener = new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.coverView.getLayoutParams();
                    int imageHeight = imageInfo.getHeight();
                    int imageWidth = imageInfo.getWidth();
                    lp.width = CommUtils.getScreenWidth(context);
                    // Keeps the cover's aspect ratio at screen width; for example a screen width
                    // of 1080 and an image 600 wide and 314 high gives 1080 * 314 / 600 = 565.2,
                    // stored as 565.
                    lp.height = (int) ((float) (lp.width * imageHeight) / imageWidth);
                    holder.coverView.setLayoutParams(lp);
                }
            };
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ad.getCover_url()))
                    .setProgressiveRenderingEnabled(true).build();
            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder builder = (com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener);
            com.facebook.drawee.controller.AbstractDraweeController controller = builder.setImageRequest(request).build();
            holder.coverView.setController(controller);
            nativeAd.registerViewForInteraction(ad, views);
        }
    }

    private void bindHeader(final HeaderHolder view) {
        // The visible view depends on headerEnabled and loadFailed together. When the header is
        // disabled and a load has failed, all three views are hidden.
        view.errorView.setVisibility(headerEnabled && loadFailed ? View.VISIBLE : View.GONE);
        view.loadingView.setVisibility(headerEnabled && !loadFailed ? View.VISIBLE : View.GONE);
        view.noMoreView.setVisibility(!headerEnabled && !loadFailed ? View.VISIBLE : View.GONE);
        // Index 1 is the first content item, since 0 is the header. If it is from chapter 5, the
        // tap calls onChapterJump(4, false).
        view.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterJump(getPage(1).getChapterIndex() - 1, false);
                }
            }
        });
    }

    /**
     * Same three-way visibility rule as the header, driven by footerEnabled and the shared
     * loadFailed flag.
     */
    private void bindFooter(final FooterHolder view) {
        view.errorView.setVisibility(footerEnabled && loadFailed ? View.VISIBLE : View.GONE);
        view.loadingView.setVisibility(footerEnabled && !loadFailed ? View.VISIBLE : View.GONE);
        view.noMoreView.setVisibility(!footerEnabled && !loadFailed ? View.VISIBLE : View.GONE);
        // getItemCount() - 2 is the last content item. If it is from chapter 5, the tap calls
        // onChapterJump(6, true).
        view.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChapterJump(getPage(ReaderAdapter2.this.getItemCount() - 2).getChapterIndex() + 1, true);
                }
            }
        });
    }

    /**
     * Reflects the single flag that drives both header and footer.
     */
    public boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * Only the header item is rebound; its views switch between loading and no-more.
     */
    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
        notifyItemChanged(0);
    }

    /**
     * Only the last item, the footer, is rebound.
     */
    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Both placeholders are rebound, because each one shows whether the load failed.
     */
    public void markLoadFailed() {
        loadFailed = true;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Undoes markLoadFailed; both placeholders rebind to loading or no-more according to their
     * enabled flag.
     */
    public void clearLoadFailed() {
        loadFailed = false;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * Passing null turns header and footer refresh taps into no-ops.
     */
    public void setChapterJumpListener(ChapterJumpListener listener) {
        this.listener = listener;
    }

    /**
     * Child views are looked up once per holder and reused on every rebind.
     */
    class PageHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        ImageView dividerView;
        View failedView;
        View reloadView;
        TextView positionView;

        public PageHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.img);
            dividerView = (ImageView) itemView.findViewById(R.id.ivDivider);
            failedView = itemView.findViewById(R.id.v_failed);
            reloadView = itemView.findViewById(R.id.v_reload);
            positionView = (TextView) itemView.findViewById(R.id.tv_position);
        }
    }

    /**
     * One layout serves both ad sources; bindAd shows mediaView for the Facebook ad and coverView
     * for the other.
     */
    class AdHolder extends RecyclerView.ViewHolder {

        MediaView mediaView;
        LinearLayout adContainer;
        SimpleDraweeView iconView;
        TextView titleView;
        RelativeLayout contentView;
        TextView descView;
        TextView playButton;
        LinearLayout choiceContainer;
        SimpleDraweeView coverView;

        public AdHolder(View itemView) {
            super(itemView);
            mediaView = (MediaView) itemView.findViewById(R.id.mv_full_screen);
            adContainer = (LinearLayout) itemView.findViewById(R.id.ll_ad);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_ad_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_ad_title);
            contentView = (RelativeLayout) itemView.findViewById(R.id.rl_ad_content);
            descView = (TextView) itemView.findViewById(R.id.tv_ad_desc);
            playButton = (TextView) itemView.findViewById(R.id.tv_ad_play);
            choiceContainer = (LinearLayout) itemView.findViewById(R.id.ll_ad_choice);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.iv_ad_cover);
        }
    }

    /**
     * Uses the same view ids as FooterHolder, so bindHeader and bindFooter mirror each other field
     * for field.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        private LinearLayout loadingView;
        private LinearLayout errorView;
        private LinearLayout refreshView;
        private TextView noMoreView;

        public HeaderHolder(View itemView) {
            super(itemView);
            loadingView = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter);
            errorView = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter_error);
            refreshView = (LinearLayout) itemView.findViewById(R.id.ll_chapter_refresh);
            noMoreView = (TextView) itemView.findViewById(R.id.reader_tv_no_more_chapter);
        }
    }


    /**
     * Built from the footer layout, with fields matching HeaderHolder so bindFooter can apply the
     * same visibility rule.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        private LinearLayout loadingView;
        private LinearLayout errorView;
        private LinearLayout refreshView;
        private TextView noMoreView;

        public FooterHolder(View itemView) {
            super(itemView);
            loadingView = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter);
            errorView = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter_error);
            refreshView = (LinearLayout) itemView.findViewById(R.id.ll_chapter_refresh);
            noMoreView = (TextView) itemView.findViewById(R.id.reader_tv_no_more_chapter);
        }
    }
}
