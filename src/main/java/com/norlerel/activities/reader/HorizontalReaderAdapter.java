/*
 * Drives a horizontal manga reader's RecyclerView, turning a flat list of ModelChapter2 entries
 * into page, ad, comment and chapter-edge views chosen by each entry's page mode. Entries are
 * stored in reverse order: index 0 is always the mode-4 edge item and the last index the mode-3
 * edge item, and prependItems and appendItems splice new pages in between them. Page images load
 * from a per-manga file cache when a local copy exists and fall back to the remote URL otherwise;
 * load failures are recorded in error and chapter maps shared with the caller. Ads come from
 * MobVista when its handler is set, else from Facebook, cached per chapter number. Callers set
 * listeners and ad sources before binding, and read back hasError and the error maps.
 */
package com.norlerel.activities.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.R;
import com.norlerel.model.ModelChapter2;
import com.norlerel.model.comment.ModelComment;
import com.norlerel.model.details.ModelChapter;
import com.norlerel.model.reader.ModelReaderRecommendDetail;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.BlurPostprocessor;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.Md5Hasher;
import com.norlerel.utils.FileUtils;
import com.norlerel.utils.Logger;
import com.norlerel.view.zoomable.ZoomTapListener;
import com.norlerel.view.zoomable.ZoomableDraweeView;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Binds five view types (1 ad, 2 page, 3 header, 4 footer, 5 comment) taken from
 * ModelChapter2.getPageMode, and forwards user actions to the listener fields set from outside.
 */
public class HorizontalReaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Kept reversed: after ensureDefaultItems the mode-4 item sits at index 0 and the mode-3 item
     * at the last index, and the header and footer binders and their refresh buttons rely on that
     * layout.
     */
    private List<ModelChapter2> items = new ArrayList<>();
    private Context context;
    private int screenWidth = 0;
    /**
     * Keyed by chapter number (getPageCount), so every ad slot of one chapter shows the same
     * cached Facebook ad.
     */
    private Map<Integer, NativeAd> nativeAds = new HashMap<>();
    /**
     * Keyed by chapter number as well; putCampaign keeps the first campaign stored for a key and
     * ignores later ones.
     */
    private Map<Integer, Campaign> campaigns = new HashMap<>();
    private NativeAdsManager nativeAdsManager;
    private MvNativeHandler mvNativeHandler;
    private PageListeners.OnPageChangeListener retryListener;
    /**
     * Replaced by setChapterData with the caller's own maps, so failures added in bindPageImage
     * show up directly in the caller's maps.
     */
    private HashMap<Integer, List<String>> chapterErrors = new HashMap<>();
    private HashMap<Integer, ModelChapter> chapters = new HashMap<>();
    private ReaderListeners.PageLockListener chapterListener;
    private ReaderListeners.MenuListener footerListener;
    private ReaderListeners.ReaderActionListener readerListener;
    /**
     * Hides the collection, share and feedback row on ad pages; it changes only through
     * setHideFooter.
     */
    private boolean footerHidden = false;
    /**
     * Either flag set to false means there are no more chapters on that side, and the edge view
     * then shows the no-more text instead of a spinner.
     */
    private boolean headerEnabled = true, footerEnabled = true;
    /**
     * One error flag is shared by both edges, so showError and hideError always refresh index 0
     * and the last index together.
     */
    private boolean hasError = false;

    /**
     * The screen width is read once here and kept for the adapter's lifetime.
     */
    public HorizontalReaderAdapter(Context context ) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.screenWidth = CommUtils.getScreenWidth(context);
    }

    /**
     * Null or empty input is ignored. No change notification is sent, so the caller must refresh
     * the view.
     */
    public void addItems(List<ModelChapter2> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Only the new entries are reversed and placed ahead of the earlier ones, after the mode-4
        // edge item when present: adding [a,b] and then [c] gives [b,a] and then [c,b,a].
        List<ModelChapter2> copyList = CommUtils.copyList(list);
        Collections.reverse(copyList);
        items.addAll(!items.isEmpty() && items.get(0).getPageMode() == 4 ? 1 : 0, copyList);
    }

    /**
     * Also drops the two edge items, so the next prependItems or appendItems call rebuilds them
     * through ensureDefaultItems.
     */
    public void reset() {
        headerEnabled = true;
        footerEnabled = true;
        hasError = false;
        // After this the list is empty and getItemCount returns 0, so no edge views are shown
        // until new pages arrive.
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Makes sure the two edge items exist before splicing. It runs only on an empty list, so
     * calling it again never adds duplicate edges.
     */
    private void ensureDefaultItems() {
        if (items.isEmpty()) {
            // Items are kept in reverse order, so the footer comes first and the header last.
            ModelChapter2 header = new ModelChapter2();
            header.setPageMode(3);
            ModelChapter2 footer = new ModelChapter2();
            footer.setPageMode(4);
            items.add(footer);
            items.add(header);
            notifyDataSetChanged();
        }
    }

    /**
     * Puts new pages right after index 0. Starting from [F,H] and prepending [p1,p2]: the copy is
     * reversed to [p2,p1], F is taken out, leaving [p2,p1,H], and F goes back in front, giving
     * [F,p2,p1,H].
     */
    public void prependItems(List<ModelChapter2> list) {
        ensureDefaultItems();
        // Works on a copy, so reversing it never reorders the caller's list.
        List<ModelChapter2> copyList = CommUtils.copyList(list);
        Collections.reverse(copyList);
        // Index 0 is the mode-4 item made by ensureDefaultItems. It is removed here and put back
        // in front after the splice.
        ModelChapter2 header = items.remove(0);
        items.addAll(0, copyList);
        notifyItemChanged(0);
        notifyItemRangeInserted(0, copyList.size() - 1);
        // Putting the edge item back at index 0 keeps it first, as bindFooterHolder and
        // setFooterEnabled expect.
        items.add(0, header);
        notifyItemInserted(0);
    }

    /**
     * Puts new pages right before the last item. Starting from [F,H] and appending [p1,p2]: pos is
     * 2, H at index 1 is taken out, [p2,p1] is added to give [F,p2,p1], and H is put back at the
     * end, giving [F,p2,p1,H].
     */
    public void appendItems(List<ModelChapter2> list) {
        ensureDefaultItems();
        List<ModelChapter2> copyList = CommUtils.copyList(list);
        Collections.reverse(copyList);
        // Taken before the removal, so pos - 1 is the index of the mode-3 edge item that is about
        // to be lifted off.
        int pos = items.size();
        // Needs at least one item; ensureDefaultItems above makes sure of that.
        ModelChapter2 footer = items.remove(pos - 1);
        notifyItemRemoved(pos - 1);
        items.addAll(copyList);
        notifyItemRangeInserted(pos - 1, copyList.size());
        pos = items.size();
        // Adding the saved item at the end keeps the mode-3 edge item last, as bindHeaderHolder
        // and setHeaderEnabled expect.
        items.add(footer);
        notifyItemInserted(pos);
    }

    /**
     * Stores the caller's map references rather than copies, so both sides share the same error
     * and chapter state.
     */
    public void setChapterData(HashMap<Integer, List<String>> errors, HashMap<Integer, ModelChapter> chapters) {
        this.chapterErrors = errors;
        this.chapters = chapters;
    }

    /**
     * Starts a first load with icon and image media caching as soon as a manager is supplied.
     * Passing null switches Facebook ad slots to the empty placeholder.
     */
    public void setNativeAdsManager(NativeAdsManager nativeAdsManager) {
        this.nativeAdsManager = nativeAdsManager;
        if (this.nativeAdsManager != null) {
            this.nativeAdsManager.loadAds(EnumSet.of(
                    NativeAd.MediaCacheFlag.ICON,
                    NativeAd.MediaCacheFlag.IMAGE));
        }
    }

    /**
     * A non-null handler also makes bindAdHolder pick the MobVista path for every ad slot.
     */
    public void setMvNativeHandler(MvNativeHandler nativeHandler) {
        this.mvNativeHandler = nativeHandler;
        if (this.mvNativeHandler != null) {
            preloadCampaigns();
        }
    }

    /**
     * Only the first campaign for a chapter number is kept, so a bound ad doesn't change when more
     * campaigns arrive later.
     */
    public void putCampaign(int pageCount, Campaign campaign) {
        if (!campaigns.containsKey(pageCount)) {
            campaigns.put(pageCount, campaign);
        }
    }

    /**
     * Builds a preload request for one native ad unit sized to the full screen and hands it to the
     * shared MobVista SDK instance; it does not use mvNativeHandler.
     */
    public void preloadCampaigns() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> listMap = new HashMap<>();
        listMap.put("layout_type", 0);
        listMap.put("unit_id", context.getString(R.string.mobvista_hot_old_native_video));
        listMap.put("ad_num", 1);
        listMap.put("native_video_width", CommUtils.getScreenWidth(context));
        listMap.put("native_video_height", CommUtils.getScreenHeight(context));
        // Video is turned off, which matches the image-only layout bindMobVistaAd fills.
        listMap.put("videoSupport", false);
        sdk.preload(listMap);
    }

    public boolean hasAdsManager() {
        return nativeAdsManager != null;
    }

    public boolean hasMvNativeHandler() {
        return mvNativeHandler != null;
    }

    /**
     * Positions out of range and items that are not pages (mode other than 2) are ignored.
     */
    public void reloadImage(int position) {
        if (position >= 0 && position < items.size()) {
            ModelChapter2 item = items.get(position);
            String imageUrl = item.getChapterId();
            // For page items, getChapterId holds the image URL; it is used both as the download
            // source and as the basis of the cache file name.
            if (item.getPageMode() == 2) {
                // Cache layout is rootDir/mangaId/chapter number/file name, the same path
                // bindPageImage builds, so both agree on where a page's local copy lives.
                String filePath = AppPaths.rootDir + File.separator + item.getMangaId() + File.separator + item.getPageCount() + File.separator + Md5Hasher.md5(imageUrl);
                File file = new File(filePath);
                // When a local copy exists it is deleted and fetched again from the remote URL
                // into the same path. Without one, only the remote URL is passed to
                // CommUtils.evictImage.
                if (file.exists()) {
                    file.delete();
                    CommUtils.evictImage("file://" + filePath);
                    downloadImageToFile(Uri.parse(imageUrl), new File(filePath));
                } else {
                    // Either way the item is rebound below, and bindPageImage then picks the local
                    // file or the URL depending on whether the file exists at that moment.
                    CommUtils.evictImage(imageUrl);
                }
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Fetches the remote image and, once the result arrives, writes the cached data to file so
     * later binds can load it from disk.
     */
    private void downloadImageToFile(final Uri uri, final File file) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        // The subscriber looks up the resource cached for a plain request on the same URI and
        // passes it to FileUtils.copyFile. Failures are dropped without a retry.
        Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context).subscribe(new BaseBitmapDataSubscriber() {
            @Override
            public void onNewResultImpl(Bitmap bitmap) {
                ImageRequest request = ImageRequest.fromUri(uri);
                com.facebook.cache.common.CacheKey cacheKey = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
                com.facebook.binaryresource.BinaryResource resource = com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
                // Any exception during the copy, including a failed cast, is printed and
                // swallowed, so the page just keeps loading from the network next time.
                try {
                    FileUtils.copyFile(((com.facebook.binaryresource.FileBinaryResource) resource).getFile(), file);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
            }
        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
        DraweeHolder draweeHolder = DraweeHolder.create(new GenericDraweeHierarchyBuilder(context.getResources())
                .setFadeDuration(300)
                .setProgressBarImage(new com.facebook.drawee.drawable.ProgressBarDrawable()).build(), context);
        ((PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setOldController(draweeHolder.getController())
                .setImageRequest(imageRequest)
                .build()).onAttach();
    }

    /**
     * The id equals the position, so an item's id changes whenever prepends or appends shift it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ModelChapter2 getItem(int position) {
        return items.get(position);
    }

    /**
     * commentPosition is a row index in the nested comment list. The first row is skipped, and one
     * more row is skipped when a recommend list is present; for example, with recommendations, row
     * 3 maps to comment index 1.
     */
    public void setCommentLike(int position, int commentPosition, boolean push) {
        ModelChapter2 modelChapter = items.get(position);
        // pos is 1 only when the recommend list exists and is non-empty, matching the extra row
        // CommentAdapter gets from setData.
        int pos = 0;
        if (modelChapter.getRecommend() != null && modelChapter.getRecommend().getList() != null && !modelChapter.getRecommend().getList().isEmpty()) {
            pos = 1;
        }
        // Only the upper bound is checked, so commentPosition must be at least 1 + pos.
        if (modelChapter.getComments().size() > commentPosition - 1 - pos) {
            ((ModelComment) modelChapter.getComments().get(commentPosition - 1 - pos)).setLike(push);
            ((ModelComment) modelChapter.getComments().get(commentPosition - 1 - pos)).getHotCount();
            // The payload is the row index; the payload overload of onBindViewHolder parses it and
            // updates just that row instead of rebuilding the list.
            notifyItemChanged(position, commentPosition);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The page mode doubles as the view type, so it must be one of the five cases handled in
        // onCreateViewHolder.
        return items.get(position).getPageMode();
    }

    /**
     * Any page mode other than 1 to 5 falls through and leaves viewHolder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 1:
                viewHolder = new AdHolder(inflater.inflate(R.layout.item_reader_ad_horizontal, parent, false));
                break;
            case 2:
                viewHolder = new PageHolder(inflater.inflate(R.layout.item_reader_horizontal, parent, false));
                break;
            case 3:
                viewHolder = new HeaderHolder(inflater.inflate(R.layout.item_reader_horizontal_header, parent, false));
                break;
            case 4:
                viewHolder = new FooterHolder(inflater.inflate(R.layout.item_reader_horizontal_footer, parent, false));
                break;
            case 5:
                viewHolder = new CommentHolder(inflater.inflate(R.layout.item_reader_comment_horizontal, parent, false));
                break;
        }
        // Returns null for modes outside 1 to 5, so callers must never add items with other modes.
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PageHolder) {
            bindPageHolder(position, (PageHolder) holder);
        } else if (holder instanceof AdHolder) {
            bindAdHolder(position, (AdHolder) holder);
        } else if (holder instanceof HeaderHolder) {
            bindHeaderHolder((HeaderHolder) holder);
        } else if (holder instanceof FooterHolder) {
            bindFooterHolder((FooterHolder) holder);
        } else if (holder instanceof CommentHolder) {
            bindCommentHolder(position, (CommentHolder) holder);
        }
    }

    /**
     * Only the first payload is read. Non-comment holders that receive a payload are left
     * unchanged.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // The payload must be an integer in string form, because Integer.parseInt below throws
            // on anything else.
            String payload = payloads.get(0).toString();
            // Falls back to a full bind when the nested list has no CommentAdapter yet, because
            // there is then no row to update in place.
            if (holder instanceof CommentHolder) {
                if (((CommentHolder) holder).commentList.getAdapter() == null || !(((CommentHolder) holder).commentList.getAdapter() instanceof CommentAdapter)) {
                    onBindViewHolder(holder, position);
                } else {
                    ((CommentAdapter) ((CommentHolder) holder).commentList.getAdapter()).updateComment(Integer.parseInt(payload));
                }
            }
        }
    }

    /**
     * Fills the nested comment list and wires its callbacks; each listener captures this item and
     * adapter position at bind time.
     */
    private void bindCommentHolder(final int position, CommentHolder holder) {
        final ModelChapter2 modelChapter = items.get(position);
        CommentAdapter adapter;
        LinearLayoutManager layoutManager;
        // The condition holds only when no CommentAdapter is installed yet, so an existing adapter
        // and layout manager are kept across full binds.
        if (holder.commentList.getAdapter() == null || !(holder.commentList.getAdapter() instanceof CommentAdapter)) {
            adapter = new CommentAdapter(context);
            layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.commentList.setLayoutManager(layoutManager);
            holder.commentList.setAdapter(adapter);
        }
        ((CommentAdapter) holder.commentList.getAdapter()).setData(modelChapter.getRecommendCount(), modelChapter.getRecommend(), modelChapter.getComments());
        ((CommentAdapter) holder.commentList.getAdapter()).setOnActionListener(new CommentAdapter.CommentActionListener() {
            @Override
            public void onRecommendClick(int position, ModelReaderRecommendDetail recommend) {
                if (readerListener != null) {
                    readerListener.onRecommendClick(position, recommend);
                }
            }

            // Uses the outer adapter position together with the comment row. In onRecommendClick
            // above, the parameter named position shadows the outer one.
            @Override
            public void onCommentPraiseClick(int commentPosition, ModelComment comment) {
                if (readerListener != null) {
                    readerListener.onCommentPraiseClick(position, commentPosition, comment);
                }
            }
        });
        // The more and post buttons pass the chapter's next-chapter id, chapter number and name
        // taken from this item.
        holder.moreCommentsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (readerListener != null) {
                    readerListener.onMoreCommentsClick(modelChapter.getNextChapterId(), modelChapter.getPageCount(), modelChapter.getChapterName());
                }
            }
        });
        holder.postCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (readerListener != null) {
                    readerListener.onPostCommentClick(modelChapter.getNextChapterId(), modelChapter.getPageCount(), modelChapter.getChapterName());
                }
            }
        });
    }

    /**
     * The click handlers read the holder's current adapter position, so they act on this row even
     * after items are inserted or removed above it; a holder with no position ignores the click.
     */
    private void bindPageHolder(final int position, final PageHolder holder) {
        holder.reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int current = holder.getAdapterPosition();
                if (current < 0) {
                    return;
                }
                // Deletes any cached file and refreshes the item, then reports the image URL
                // (getChapterId) to the reader listener.
                reloadImage(current);
                Analytics.onEvent("click_page_mg_read_pic_refresh");
                if (readerListener != null) {
                    readerListener.onReloadImage(items.get(current).getChapterId());
                }
            }
        });
        // Only the position is forwarded; picking a different source is up to retryListener.
        holder.changeSourceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int current = holder.getAdapterPosition();
                if (retryListener != null && current >= 0) {
                    retryListener.onChangeSource(current);
                }
            }
        });
        ModelChapter2 pageData = items.get(position);
        bindPageImage(holder, pageData, true);
        Logger.d("RtlHorizontalReaderAdapter", "setControllerListener position = " + position);
    }

    /**
     * retry allows at most one rebind: a failed load of a local file deletes the file and rebinds
     * with retry false, which then loads the remote URL.
     */
    public void bindPageImage(final PageHolder holder, final ModelChapter2 pageData, final boolean retry) {
        holder.failedView.setVisibility(View.GONE);
        // The position text shows a 1-based page number (lastPage 0 shows "1") and stays visible
        // until an image arrives or fails.
        holder.positionText.setText((pageData.getLastPage() + 1) + "");
        holder.positionText.setVisibility(View.VISIBLE);
        final String fileName = Md5Hasher.md5(pageData.getChapterId());
        final String filePath = AppPaths.rootDir + File.separator + pageData.getMangaId() + File.separator + pageData.getPageCount() + File.separator + fileName;
        String imageUrl = pageData.getChapterId();
        final File file = new File(filePath);
        Logger.d("RtlHorizontalReaderAdapter", "setControllerListener filePath = " + filePath);
        // A local file takes priority over the network, so a damaged cached file keeps failing
        // until onFailure deletes it.
        if (file.exists()) {
            Logger.d("RtlHorizontalReaderAdapter", "setControllerListener filePath exists   ");
            imageUrl = "file://" + filePath;
        }
        final String url = imageUrl;
        // The listener hides the overlays on intermediate and final images alike, so a progressive
        // image clears the page number early.
        BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                Logger.d("HorizontalReaderAdapter", "setZoomControllerListener onFinalImageSet = ");
                holder.failedView.setVisibility(View.GONE);
                holder.positionText.setVisibility(View.GONE);
            }

            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                Logger.d("HorizontalReaderAdapter", "setZoomControllerListener onIntermediateImageSet = ");
                holder.failedView.setVisibility(View.GONE);
                holder.positionText.setVisibility(View.GONE);
            }


            // Shows the failure view, retries once from the network, reports the URL that failed,
            // and adds the error to the shared chapter maps.
            @Override
            public void onFailure(String id, Throwable throwable) {
                Logger.d("HorizontalReaderAdapter", "setZoomControllerListener onFailure throwable = " + throwable.getMessage());
                holder.failedView.setVisibility(View.VISIBLE);
                holder.positionText.setVisibility(View.GONE);
                // The captured File is checked again here, so this branch runs only if the local
                // copy still exists at failure time.
                if (file.exists()) {
                    file.delete();
                    CommUtils.evictImage("file://" + file.getAbsolutePath());
                    // The recursive call replaces the holder's controller with a new listener
                    // whose retry is false, which ends the retries.
                    if (retry) {
                        bindPageImage(holder, pageData, false);
                    }
                }
                if (readerListener != null) {
                    readerListener.onImageLoadFailed(url);
                }
                // Adds a minimal chapter entry (number and name) the first time a chapter has a
                // failure, so each error list has a matching chapter.
                if (!chapters.containsKey(pageData.getPageCount())) {
                    ModelChapter chapter = new ModelChapter();
                    chapter.setIndex(pageData.getPageCount());
                    chapter.setName(pageData.getChapterName());
                    chapters.put(pageData.getPageCount(), chapter);
                }
                // Errors pile up per chapter number; every failed page of a chapter adds its
                // throwable text to the same list.
                if (chapterErrors.containsKey(pageData.getPageCount())) {
                    chapterErrors.get(pageData.getPageCount()).add(throwable.toString());
                } else {
                    List<String> errors = new ArrayList<>();
                    errors.add(throwable.toString());
                    chapterErrors.put(pageData.getPageCount(), errors);
                }
                throwable.printStackTrace();
            }
        };
        // Small-image cache choice is used for every page request; the listener above is attached
        // to this controller only.
        AbstractDraweeController controller = (AbstractDraweeController) Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setImageRequest(ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(imageUrl))
                        .setProgressiveRenderingEnabled(true)
                        .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                        .build())
                .build();
        holder.pageImage.setController(controller);
    }

    /**
     * Triggers a full rebind because the flag affects every ad slot at once.
     */
    public void setHideFooter(boolean hide) {
        footerHidden = hide;
        notifyDataSetChanged();
    }

    /**
     * MobVista wins whenever its handler is set, even if a Facebook manager was supplied as well.
     */
    private void bindAdHolder(final int position, final AdHolder holder) {
        if (mvNativeHandler != null) {
            bindMobVistaAd(position, holder);
        } else {
            bindFacebookAd(position, holder);
        }
    }

    /**
     * Ad slots in one chapter share one ad: the first bind takes an ad from the manager and caches
     * it under the chapter number, and later binds reuse it.
     */
    private void bindFacebookAd(final int position, final AdHolder holder) {
        holder.collectionLayout.setVisibility(footerHidden ? View.GONE : View.VISIBLE);
        holder.emptyImage.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.bg_footer)).build());
        holder.collectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (footerListener != null) {
                    footerListener.onCollectionClick();
                }
            }
        });
        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (footerListener != null) {
                    footerListener.onShareClick();
                }
            }
        });
        holder.feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (footerListener != null) {
                    footerListener.onFeedbackClick();
                }
            }
        });
        // The ad item's chapter number is the cache key, so ads rotate per chapter, not per page.
        final int key = items.get(position).getPageCount();
        // Slots with no cached ad fall back to the empty placeholder and log an ad-seat event in
        // every branch except the successful fetch.
        if (!nativeAds.containsKey(key)) {
            // Without a manager there is no way to fetch an ad, so only the placeholder is shown.
            if (nativeAdsManager == null) {
                holder.adContent.setVisibility(View.GONE);
                holder.emptyLayout.setVisibility(View.VISIBLE);
                Analytics.onEvent("page_manga_read_ad_seat");
            } else if (nativeAdsManager.getUniqueNativeAdCount() < 1) {
                nativeAdsManager.loadAds(EnumSet.of(
                        NativeAd.MediaCacheFlag.ICON,
                        NativeAd.MediaCacheFlag.IMAGE));
                holder.adContent.setVisibility(View.GONE);
                holder.emptyLayout.setVisibility(View.VISIBLE);
                Analytics.onEvent("page_manga_read_ad_seat");
            } else {
                // An ad is taken and another load is requested right away, so later chapters have
                // one ready.
                NativeAd ad = nativeAdsManager.nextNativeAd();
                nativeAdsManager.loadAds(EnumSet.of(
                        NativeAd.MediaCacheFlag.ICON,
                        NativeAd.MediaCacheFlag.IMAGE));
                if (ad != null) {
                    Logger.d("RtlHorizontalReaderAdapter", "add ad : " + key + ", " + ad.getPlacementId());
                    nativeAds.put(key, ad);
                    // Recursing once renders the ad just cached. The key is now present, so the
                    // call goes to the display branch and stops there.
                    bindFacebookAd(position, holder);
                } else {
                    holder.adContent.setVisibility(View.GONE);
                    holder.emptyLayout.setVisibility(View.VISIBLE);
                    Analytics.onEvent("page_manga_read_ad_seat");
                }
            }
        } else {
            // Facebook ads use MediaView, so the MobVista image views are hidden here.
            holder.fullScreenImage.setVisibility(View.GONE);
            holder.adBackground.setVisibility(View.GONE);
            holder.mediaView.setVisibility(View.VISIBLE);
            // Ok, we have an ad. Show it.
            NativeAd ad = nativeAds.get(key);
            ad.unregisterView();
            // Set the Text.
            holder.adTitle.setText(ad.getAdTitle());
            holder.adDesc.setText(ad.getAdBody());
            holder.adPlay.setText(ad.getAdCallToAction());
            // Download and display the ad icon.
            NativeAd.downloadAndDisplayImage(ad.getAdIcon(), holder.adIcon);
            ad.getAdCoverImage().getHeight();
            ad.getAdCoverImage().getWidth();
            holder.mediaView.setNativeAd(ad);
            // Add the AdChoices icon
            AdChoicesView adChoicesView = new AdChoicesView(context, ad, true);
            if (adChoicesView != null) {
                holder.choiceLayout.setVisibility(View.VISIBLE);
                holder.choiceLayout.removeAllViews();
                holder.choiceLayout.addView(adChoicesView);
            } else {
                holder.choiceLayout.setVisibility(View.GONE);
            }
            // Register the ad content view so the Facebook SDK can record
            // impressions and handle click-throughs.
            List<View> iconClickableViews = new ArrayList<>();
            iconClickableViews.add(holder.adContent);
            // Only adContent is registered as clickable, so the whole content area counts as the
            // ad's click target.
            ad.registerViewForInteraction(holder.adContent, iconClickableViews);
            holder.adContent.setVisibility(View.VISIBLE);
            holder.emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the campaign stored for this chapter by putCampaign, or the empty placeholder when
     * none has arrived.
     */
    private void bindMobVistaAd(final int position, final AdHolder holder) {
        holder.collectionLayout.setVisibility(footerHidden ? View.GONE : View.VISIBLE);
        holder.emptyImage.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(R.mipmap.bg_footer)).build());
        holder.collectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (footerListener != null) {
                    footerListener.onCollectionClick();
                }
            }
        });
        holder.shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (footerListener != null) {
                    footerListener.onShareClick();
                }
            }
        });
        holder.feedbackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (footerListener != null) {
                    footerListener.onFeedbackClick();
                }
            }
        });
        // Uses the same chapter-number key as putCampaign, so a campaign stored under another
        // chapter number is never shown here.
        final int key = items.get(position).getPageCount();
        if (mvNativeHandler == null) {
            holder.adContent.setVisibility(View.GONE);
            holder.emptyLayout.setVisibility(View.VISIBLE);
            Analytics.onEvent("page_manga_read_ad_seat");
        } else if (!campaigns.containsKey(key)) {
            holder.adContent.setVisibility(View.GONE);
            holder.emptyLayout.setVisibility(View.VISIBLE);
            Analytics.onEvent("page_manga_read_ad_seat");
        } else {
            // MobVista campaigns use the two image views instead of MediaView: a sharp image in
            // front of a blurred copy of the same URL.
            holder.fullScreenImage.setVisibility(View.VISIBLE);
            holder.adBackground.setVisibility(View.VISIBLE);
            holder.mediaView.setVisibility(View.GONE);
            // Ok, we have an ad. Show it.
            Campaign campaign = campaigns.get(key);
            holder.adTitle.setText(Html.fromHtml(campaign.getAppName()));
            holder.adDesc.setText(Html.fromHtml(campaign.getAppDesc()));
            holder.adPlay.setText(Html.fromHtml(campaign.getAdCall()));
            // Download and display the ad icon.
            holder.adIcon.setImageURI(campaign.getIconUrl());
            holder.fullScreenImage.setImageURI(campaign.getImageUrl());
            // The blurred background reuses the old controller and sits in a try, so a bad image
            // URL only skips the background.
            try {
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(campaign.getImageUrl()))
                        .setPostprocessor(new BlurPostprocessor(10))
                        .build();
                AbstractDraweeController controller = (AbstractDraweeController) Fresco.newDraweeControllerBuilder()
                        .setOldController(holder.adBackground.getController())
                        .setImageRequest(request)
                        .build();
                holder.adBackground.setController(controller);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // INVISIBLE rather than GONE keeps the choice area's space in the layout when no
            // AdChoices icon applies.
            holder.choiceLayout.removeAllViews();
            holder.choiceLayout.setVisibility(View.INVISIBLE);
            // Only campaigns of type 3 get an AdChoices view, built from the campaign's native ad
            // cast to a Facebook NativeAd.
            if (campaign.getType() == 3) {
                AdChoicesView adChoicesView = new AdChoicesView(context, (NativeAd) campaign.getNativead(), true);
                if (adChoicesView != null) {
                    holder.choiceLayout.setVisibility(View.VISIBLE);
                    holder.choiceLayout.removeAllViews();
                    holder.choiceLayout.addView(adChoicesView);
                } else {
                    holder.choiceLayout.setVisibility(View.INVISIBLE);
                }
            }
            // Register the ad content view with the MobVista handler so it can record
            // impressions and handle click-throughs.
            List<View> iconClickableViews = new ArrayList<>();
            iconClickableViews.add(holder.adContent);
            mvNativeHandler.registerView(holder.adContent, iconClickableViews, campaign);
            holder.adContent.setVisibility(View.VISIBLE);
            holder.emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * This is the mode-3 item at the last index. Error logs an analytics event, loading shows a
     * spinner, and when disabled without an error it shows the no-more text.
     */
    private void bindHeaderHolder(HeaderHolder holder) {
        if (headerEnabled && hasError) {
            Analytics.onEvent("page_manga_read_chapter_error");
        }
        // When the header is disabled and hasError is set, all three views are hidden.
        holder.loadingErrorView.setVisibility(headerEnabled && hasError ? View.VISIBLE : View.GONE);
        holder.loadingView.setVisibility(headerEnabled && !hasError ? View.VISIBLE : View.GONE);
        // noMoreText appears only when the header is disabled and there is no error.
        holder.noMoreText.setVisibility(headerEnabled || hasError ? View.GONE : View.VISIBLE);
        holder.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chapterListener != null) {
                    // Asks for the chapter before the one next to this edge: if the second-to-last
                    // item is in chapter 7, chapter 6 is requested with false.
                    chapterListener.onLoadChapter(getItem(getItemCount() - 2).getPageCount() - 1, false);
                }
            }
        });
    }

    /**
     * This is the mode-4 item at index 0, with the same three-state visibility as the header but
     * driven by footerEnabled.
     */
    private void bindFooterHolder(FooterHolder holder) {
        if (footerEnabled && hasError) {
            Analytics.onEvent("page_manga_read_chapter_error");
        }
        holder.loadingErrorView.setVisibility(footerEnabled && hasError ? View.VISIBLE : View.GONE);
        holder.loadingView.setVisibility(footerEnabled && !hasError ? View.VISIBLE : View.GONE);
        holder.noMoreText.setVisibility(footerEnabled || hasError ? View.GONE : View.VISIBLE);
        holder.refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chapterListener != null) {
                    // Asks for the chapter after the one next to index 0: if item 1 is in chapter
                    // 7, chapter 8 is requested with true.
                    chapterListener.onLoadChapter(getItem(1).getPageCount() + 1, true);
                }
            }
        });
    }



    public boolean hasError() {
        return hasError;
    }

    /**
     * The header lives at the last index, so only that row is refreshed.
     */
    public void setHeaderEnabled(boolean headerEnabled) {
        this.headerEnabled = headerEnabled;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * The footer lives at index 0, so only that row is refreshed.
     */
    public void setFooterEnabled(boolean footerEnabled) {
        this.footerEnabled = footerEnabled;
        notifyItemChanged(0);
    }

    /**
     * Both edges read hasError, so both rows are refreshed; on an empty list the same index, -1,
     * is passed twice.
     */
    public void showError() {
        this.hasError = true;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    public void hideError() {
        this.hasError = false;
        notifyItemChanged(0);
        notifyItemChanged(getItemCount() - 1);
    }

    public void setRetryListener(PageListeners.OnPageChangeListener listener) {
        this.retryListener = listener;
    }

    public void setChapterListener(ReaderListeners.PageLockListener listener) {
        this.chapterListener = listener;
    }

    public void setFooterListener(ReaderListeners.MenuListener footerListener) {
        this.footerListener = footerListener;
    }

    public void setReaderListener(ReaderListeners.ReaderActionListener listener) {
        this.readerListener = listener;
    }

    /**
     * Holds the loading, error, refresh and no-more views for the mode-4 edge item; the same ids
     * are used by HeaderHolder.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        private LinearLayout loadingView;
        private LinearLayout loadingErrorView;
        private LinearLayout refreshView;
        private TextView noMoreText;

        public FooterHolder(View itemView) {
            super(itemView);
            loadingView = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter);
            loadingErrorView = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter_error);
            refreshView = (LinearLayout) itemView.findViewById(R.id.ll_chapter_refresh);
            noMoreText = (TextView) itemView.findViewById(R.id.reader_tv_no_more_chapter);
        }
    }

    /**
     * The nested list is set up in bindCommentHolder, not here, because it gets its adapter and
     * layout manager on the first full bind.
     */
    class CommentHolder extends RecyclerView.ViewHolder {
        RecyclerView commentList;
        View moreCommentsView;
        View postCommentView;

        public CommentHolder(View itemView) {
            super(itemView);
            this.commentList = (RecyclerView) itemView.findViewById(R.id.rv_comments);
            this.moreCommentsView = itemView.findViewById(R.id.v_more_comments);
            this.postCommentView = itemView.findViewById(R.id.v_post_comment);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        private LinearLayout loadingView;
        private LinearLayout loadingErrorView;
        private LinearLayout refreshView;
        private TextView noMoreText;

        public HeaderHolder(View itemView) {
            super(itemView);
            loadingView = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter);
            loadingErrorView = (LinearLayout) itemView.findViewById(R.id.ll_loading_chapter_error);
            refreshView = (LinearLayout) itemView.findViewById(R.id.ll_chapter_refresh);
            noMoreText = (TextView) itemView.findViewById(R.id.reader_tv_no_more_chapter);
        }
    }

    /**
     * One layout serves both ad sources, and each bind method chooses which image views are
     * visible.
     */
    class AdHolder extends RecyclerView.ViewHolder {
        MediaView mediaView;
        SimpleDraweeView adBackground;
        SimpleDraweeView fullScreenImage;
        LinearLayout adLayout;
        SimpleDraweeView adIcon;
        TextView adTitle;
        RelativeLayout adContent;
        TextView adDesc;
        TextView adPlay;
        LinearLayout choiceLayout;

        /**
         * The empty placeholder shows a bundled footer image plus the collection, share and
         * feedback row that setHideFooter hides.
         */
        RelativeLayout emptyLayout;
        SimpleDraweeView emptyImage;
        LinearLayout collectionLayout;
        TextView collectionText;
        TextView shareText;
        TextView feedbackText;

        public AdHolder(View itemView) {
            super(itemView);
            mediaView = (MediaView) itemView.findViewById(R.id.mv_full_screen);
            adBackground = (SimpleDraweeView) itemView.findViewById(R.id.iv_ad_bg);
            fullScreenImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_full_screen);
            adLayout = (LinearLayout) itemView.findViewById(R.id.ll_ad);
            adIcon = (SimpleDraweeView) itemView.findViewById(R.id.iv_ad_icon);
            adTitle = (TextView) itemView.findViewById(R.id.tv_ad_title);
            adContent = (RelativeLayout) itemView.findViewById(R.id.rl_ad_content);
            adDesc = (TextView) itemView.findViewById(R.id.tv_ad_desc);
            adPlay = (TextView) itemView.findViewById(R.id.tv_ad_play);
            choiceLayout = (LinearLayout) itemView.findViewById(R.id.ll_ad_choice);

            emptyLayout = (RelativeLayout) itemView.findViewById(R.id.rl_ad_empty);
            emptyImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_ad_empty);
            collectionLayout = (LinearLayout) itemView.findViewById(R.id.ll_ad_collection);
            collectionText = (TextView) itemView.findViewById(R.id.tv_ad_collection);
            shareText = (TextView) itemView.findViewById(R.id.tv_ad_share);
            feedbackText = (TextView) itemView.findViewById(R.id.tv_ad_feedback);
        }
    }

    /**
     * Page views are looked up once per holder, and the zoom view's touch and tap setup here is
     * not repeated on later binds.
     */
    class PageHolder extends RecyclerView.ViewHolder {
        ZoomableDraweeView pageImage;
        View failedView;
        View reloadView;
        View changeSourceView;
        TextView positionText;

        public PageHolder(View itemView) {
            super(itemView);
            pageImage = (ZoomableDraweeView) itemView.findViewById(R.id.img);
            // Setting up touch interception, long press and the tap listener here means recycled
            // holders keep the same zoom behaviour.
            pageImage.setAllowTouchInterceptionWhileZoomed(true);
            pageImage.setIsLongpressEnabled(false);
            pageImage.setTapListener(new ZoomTapListener(pageImage));
            failedView = itemView.findViewById(R.id.v_failed);
            reloadView = itemView.findViewById(R.id.v_reload);
            changeSourceView = itemView.findViewById(R.id.v_change_source);
            positionText = (TextView) itemView.findViewById(R.id.tv_position);
        }
    }
}
