/*
 * Drives the reading screen for one book. It loads a chapter from the local database, or from the
 * network when the database lacks it, and turns each image into one page model. It feeds the same
 * models to three adapters, one per reading mode, and keeps them in step. Chapter loads run on a
 * low-priority background thread and their results return to the main thread through uiHandler,
 * while the chapterLoading flag allows only one load at a time. It also saves reading history,
 * adds the book to favorites, relays clock, battery, network and brightness changes to the view,
 * preloads neighbouring images and shows an end-of-book ad.
 */
package com.norlerel.activities.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.R;
import com.norlerel.db.Chapter;
import com.norlerel.db.ChapterDetail;
import com.norlerel.db.Favorite;
import com.norlerel.db.History;
import com.norlerel.db.Source;
import com.norlerel.model.ModelChapterDetail;
import com.norlerel.model.ModelChapterUrl;
import com.norlerel.model.ModelCollect;
import com.norlerel.model.ModelMangaDetail;
import com.norlerel.model.ReaderSettings;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.Md5Hasher;
import com.norlerel.utils.ShareUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;
import com.norlerel.view.PagerAdapterWrapper;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADNatived;
import com.mobi.sdk.NativedADListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Presenter behind ReaderView. setupAdapters must run before any chapter load, because
 * loadChapter, getItemCount and the end-reached helpers use the adapters it creates. release must
 * run when the view is done, so that receivers are unregistered and the background thread stops.
 */
public class ReaderPresenter implements ReaderControl {

    private Context context;
    /**
     * Cached system brightness, read at start and refreshed by brightnessObserver, so
     * getScreenBrightness never queries settings itself.
     */
    private int screenBrightness = 0;

    /**
     * Bound to the looper of the thread that builds the presenter. release sets it to null, and
     * several callbacks check for null before posting.
     */
    private Handler uiHandler = new Handler();
    /**
     * Set only by a network reply for a forward load. Once true, every later forward loadChapter
     * shows the end state instead of loading.
     */
    private boolean endReachedNext = false;
    /**
     * Backward counterpart of endReachedNext, set only by a backward network reply and read by
     * loadChapter and isPrevEndReached.
     */
    private boolean endReachedPrev;

    private ReaderView readerView;
    private ReaderAdapter2 pageAdapter;
    private ReaderPageAdapter horizontalAdapter;
    private ReaderAdapter rtlAdapter;
    private MangaDbManager localDatabase;
    private ModelMangaDetail mangaDetail;

    /**
     * Created on first use by loadNativeEndAd and reused for later loads. release destroys it.
     */
    private ADNatived nativeEndAd;
    /**
     * Fallback end ad. It is destroyed and rebuilt on each fallback load, and destroyed when the
     * ADNatived load returns ads.
     */
    private NativeAd facebookEndAd;
    /**
     * First ad from the last successful ADNatived load, handed to the adapters by showEndAd.
     */
    private AD endAdDetail;
    /**
     * -1 until the first loadChapter call, which records its index here.
     */
    private int initialChapterIndex = -1;

    private Handler readerHandler;
    private HandlerThread readerThread;

    /**
     * Posted by scheduleAutoHide. It checks the view because it can fire after the view has been
     * destroyed.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (readerView != null && !readerView.isDestroyed()) {
                readerView.hideControls();
            }

        }
    };

    /**
     * Posted by scheduleHideProgressOverlay, with the same destroyed-view guard.
     */
    private Runnable hideProgressOverlayTask = new Runnable() {
        @Override
        public void run() {
            if (readerView != null && !readerView.isDestroyed()) {
                readerView.hideProgressOverlay();
            }
        }
    };

    /**
     * The Handler is created on the constructing thread, so onChange runs there and writes
     * screenBrightness on that thread.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            screenBrightness = CommUtils.getScreenBrightness(context);
        }
    };

    /**
     * True from the start of a chapter load until that load shows pages, hits an end, or fails.
     * Each of those paths clears it on the UI handler, or directly when a network reply has no
     * pages. toggleFavorite also refuses to run while it is set.
     */
    private boolean chapterLoading = false;

    /**
     * One receiver handles all actions registered in registerReceivers, and each branch refreshes
     * only the part of the view that changed.
     */
    private BroadcastReceiver systemEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK) || action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                readerView.updateClock();
            } else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Converts to a percentage. For example, level 45 with scale 50 gives 45 * 100 /
                // 50 = 90. When the scale extra is missing it defaults to 100, so the level is
                // used as is.
                readerView.setBatteryLevel(level * 100 / scale);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                readerView.updateNetworkStatus();
            }
        }
    };

    public ReaderPresenter(Context context, ReaderView readerView, ModelMangaDetail mangaDetail) {

        this.context = context;
        this.readerView = readerView;
        this.mangaDetail = mangaDetail;
        // Only receivers, status display, the database handle and the background thread are set up
        // here. The adapters stay null until setupAdapters.
        initViews();
    }

    private void initViews() {

        registerReceivers();

        readerView.updateClock();
        readerView.updateNetworkStatus();

        // Starting value. Later changes arrive through brightnessObserver.
        screenBrightness = CommUtils.getScreenBrightness(context);

        localDatabase = MangaDbManager.getInstance(context);

        // The background thread runs at minimum priority so database and share work does not
        // compete with drawing. release quits it.
        readerThread = new HandlerThread("reader", android.os.Process.THREAD_PRIORITY_LOWEST);
        readerThread.start();
        readerHandler = new Handler(readerThread.getLooper());

        // Must follow the thread start, because it posts to readerHandler.
        loadShareContent();
    }

    /**
     * 加载分享内容
     */
    private void loadShareContent() {
        // Share targets are built on the background thread, and only the finished list is handed
        // to the view on the UI handler.
        readerHandler.post(new Runnable() {
            @Override
            public void run() {
                // The book name is formatted into the share text, with "book" used when the detail
                // or its name is null.
                String url = context.getString(R.string.reader_share_content, (mangaDetail != null && mangaDetail.getName() != null ? mangaDetail.getName() : "book"));
                final List shareTargets = ShareUtils.getShareTargets(context, url + context.getString(R.string.share_url), 4);
                final Handler handler = uiHandler;
                // Skips the UI post when the view is gone or release has already cleared
                // uiHandler.
                if (readerView.isDestroyed() || handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        readerView.setShareTargets(shareTargets);
                    }
                });
            }
        });
    }

    private void registerReceivers() {

        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // High priority makes this receiver one of the first to get ordered broadcasts for these
        // actions.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        context.registerReceiver(systemEventReceiver, filter);

        // true also reports changes to descendant URIs of the brightness setting.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor("screen_brightness"), true, brightnessObserver);
    }

    /**
     * 加载章节数据
     */
    @Override
    public void loadChapter(final int chapterIndex, final boolean toEnd, final boolean resume) {

        // A call made while another load is pending returns at once, and the caller gets no
        // callback for it.
        if (chapterLoading) return;

        chapterLoading = true;
        // The first chapter requested is remembered. retryCurrentItem reloads it when the list is empty,
        // and openFeedback reports it when no page is selected.
        if (initialChapterIndex < 0) initialChapterIndex = chapterIndex;

        // A backward request after the start was already found does no work. After 500 ms it hides
        // the headers and clears the loading flag.
        if (!toEnd && endReachedPrev) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStartReached();
                    chapterLoading = false;
                }
            }, 500);
            return;
        }
        // Same for a forward request after the end was found. showEndReached adds the end item and
        // the ad.
        if (toEnd && endReachedNext) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showEndReached();
                    chapterLoading = false;
                }
            }, 500);
            return;
        }
        // Failure marks from an earlier attempt are cleared before the new one, so
        // isChapterLoadFailed reflects only this load.
        pageAdapter.clearLoadFailed();
        horizontalAdapter.clearLoadFailed();
        rtlAdapter.clearLoadFailed();

        if (readerView.isDestroyed()) return;

        // The database read and the possible network request both start on the background thread.
        readerHandler.post(new Runnable() {
            @Override
            public void run() {
                loadChapterFromDb(chapterIndex, toEnd, resume);
            }
        });
    }

    /**
     * 从本地数据库加载章节内容
     */
    private void loadChapterFromDb(final int chapterIndex, final boolean toEnd, final boolean resume) {

        // Both the chapter row and a non-empty list of page details are needed. If either is
        // missing, the chapter is fetched from the network instead.
        Chapter chapter = localDatabase.getChapter(mangaDetail.getMangaId(), chapterIndex);
        List<ChapterDetail> temp = localDatabase.loadChapterDetails(mangaDetail.getMangaId(), chapterIndex);
        if (chapter != null && temp != null && !temp.isEmpty()) {

            ModelChapterDetail chapterDetail = new ModelChapterDetail();
            chapterDetail.setName(chapter.getChapterName());
            chapterDetail.setMangaId(chapter.getMangaId());

            List<ModelChapterUrl> pages = new ArrayList<ModelChapterUrl>();
            // Each stored detail becomes one page, in the order the database returns them.
            for (ChapterDetail detail : temp) {
                pages.add(new ModelChapterUrl(detail.getContentUrl()));
            }

            chapterDetail.setPages(pages);

            // The chapter is marked read before showChapter, as on the network path.
            localDatabase.markChapterRead(mangaDetail, chapterIndex, chapterDetail.getName());

            showChapter(chapterDetail, chapterIndex, toEnd, resume);
        } else {
            loadChapterFromNetwork(chapterIndex, toEnd, resume);
        }
    }

    /**
     * 联网加载章节数据
     */
    private void loadChapterFromNetwork(final int chapterIndex, final boolean toEnd, final boolean resume) {

        //获取章节详情
        BookApi.getInstance(context).getChapterDetail(buildChapterParams(mangaDetail.getMangaId(), chapterIndex), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {

                // Replies that arrive after the view is destroyed are dropped, and chapterLoading
                // stays as it is.
                if (readerView.isDestroyed()) return;

                ModelChapterDetail detail = CommUtils.fromJson(result, ModelChapterDetail.class);
                // When resuming, a reply with no pages is treated as error -100 so the view gets
                // the failure path.
                if (resume && (detail == null || detail.getPages() == null || detail.getPages().isEmpty())) {
                    onError(-100);
                    return;
                }

                boolean temp;
                if (toEnd) {
                    // A parsed reply with an empty name marks that no chapter exists in this
                    // direction. For example, a forward request that returns a detail with no name
                    // sets endReachedNext, so later forward requests stop at once. A null detail
                    // leaves the flag false.
                    temp = endReachedNext = detail != null && TextUtils.isEmpty(detail.getName());
                    if (temp) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showEndReached();
                                chapterLoading = false;
                            }
                        }, 500);
                        return;
                    }
                } else {
                    temp = endReachedPrev = detail != null && TextUtils.isEmpty(detail.getName());
                    if (temp) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showStartReached();
                                chapterLoading = false;
                            }
                        }, 500);
                        return;
                    }
                }

                // A non-resume reply with no pages just clears the flag. Nothing is shown and no
                // adapter is marked failed.
                if (detail == null || detail.getPages() == null || detail.getPages().isEmpty()) {
                    chapterLoading = false;
                    return;
                }
                localDatabase.markChapterRead(mangaDetail, chapterIndex, detail.getName());
                showChapter(detail, chapterIndex, toEnd, resume);
            }

            @Override
            public void onError(int error) {

                // uiHandler is null after release, so late network replies are discarded.
                final Handler handler = uiHandler;
                if (readerView.isDestroyed() || handler == null) return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view is told in both cases. Only a non-resume load marks the
                        // adapters failed, which is what isChapterLoadFailed then reports.
                        readerView.onChapterLoadFailed(resume);
                        if (!resume) {
                            pageAdapter.markLoadFailed();
                            horizontalAdapter.markLoadFailed();
                            rtlAdapter.markLoadFailed();
                        }
                        chapterLoading = false;
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                // Handled exactly like onError, after the base class has run its own no-network
                // handling.
                super.onNoNetwork();

                final Handler handler = uiHandler;
                if (readerView.isDestroyed() || handler == null) return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        readerView.onChapterLoadFailed(resume);
                        if (!resume) {
                            pageAdapter.markLoadFailed();
                            horizontalAdapter.markLoadFailed();
                            rtlAdapter.markLoadFailed();
                        }
                        chapterLoading = false;
                    }
                });
            }
        });
    }

    /**
     * 显示章节
     */
    @Override
    public void showChapter(final ModelChapterDetail chapterDetail, final int chapterIndex, final boolean toEnd, final boolean resume) {

        // One model is built per page, with the manga id, chapter name, page count, chapter index,
        // image URL and page index. For example, chapter 3 with 20 pages gives 20 models with
        // chapterIndex 3, pageCount 20 and pageIndex 0 to 19.
        final List<ReaderSettings> models = new ArrayList<ReaderSettings>();
        // Runs on the thread that called showChapter, either the background thread or the network
        // callback thread. Only the adapter changes are posted to the UI.
        int length = chapterDetail.getPages().size();
        for (int k = 0; k < length; k++) {

            ReaderSettings model = new ReaderSettings();
            model.setMangaId(chapterDetail.getMangaId());
            model.setChapterName(chapterDetail.getName());
            model.setPageCount(length);
            // Item type 2 marks an image page. preloadImage only handles this type, and
            // showEndReached uses type 1 for its end item.
            model.setItemType(ReaderAdapter.PAGE_VIEW);
            model.setChapterIndex(chapterIndex);
            model.setImageUrl(chapterDetail.getPages().get(k).getSrc());
            model.setPageIndex(k);
            models.add(model);
        }

        // If the view is already destroyed, the models are discarded and chapterLoading stays set.
        if (readerView.isDestroyed()) return;

        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                // A backward load goes before the current pages. A forward load or a resume goes
                // after them. rtlAdapter receives the opposite call because its order is
                // mirrored; see setReadMode.
                if (!toEnd && !resume) {
                    pageAdapter.prependPages(models);
                    horizontalAdapter.prependChapters(models);
                    rtlAdapter.insertChapters(models);
                } else {
                    pageAdapter.appendPages(models);
                    horizontalAdapter.appendChapters(models);
                    rtlAdapter.prependChapters(models);
                }

                // -1 is passed to onChapterShown when not resuming.
                int page = -1;
                if (resume) {
                    final History history = localDatabase.findHistory(mangaDetail.getMangaId());
                    // History stores a chapter index and a page index within it, as written by
                    // saveReadingHistory. The saved page is used only when it belongs to this
                    // chapter.
                    if (history != null && history.getReadSpeed() == chapterIndex) {
                        page = history.getReadSpeedPosition();
                    }
                    if (page < 0) page = 0;
                    // The page is clamped to 0 .. getItemCount()-1 and then moved by one, because
                    // getItemCount counts the first and last items that preloadImage skips as
                    // non-pages. For example, history for chapter 3 at page 7 gives page 8.
                    // History for another chapter gives page 1.
                    if (page >= getItemCount()) page = getItemCount() - 1;
                    page += 1;
                }

                readerView.onChapterShown(resume, page);

                //将章节阅读数+1
                ConstantPrefs.incrementChapterReadCount(context);

                // Records the position the view reports right after the new pages are added.
                saveReadingHistory();

                chapterLoading = false;
            }
        });
    }

    /**
     * Sets up the adapters of the three reading modes.
     */
    @Override
    public void setupAdapters() {

        // Empty strings are passed to the adapters when there is no book detail.
        String source = "", sourceName = "", mangaId = "", mangaName = "";
        if (mangaDetail != null) {
            final Source site = MangaDbManager.getInstance(context).findSource(mangaDetail.getSourceId());
            if (site != null) source = site.getWebSite();
            sourceName = mangaDetail.getSourceName();
            mangaId = mangaDetail.getMangaId();
            mangaName = mangaDetail.getName();
        }

        // Shared by all three adapters. The next flag becomes toEnd, so a forward jump appends
        // pages and a backward jump prepends them. Jumps never use resume.
        final ChapterJumpListener chapterJumpListener = new ChapterJumpListener() {
            @Override
            public void onChapterJump(int index, boolean next) {
                loadChapter(index, next, false);
            }
        };

        // Footer actions from the two paged adapters route back into this presenter and the view.
        final ReaderActionListener actionListener = new ReaderActionListener() {
            @Override
            public void onCollect() {
                // toggleFavorite shows the loading dialog itself once its checks pass.
                toggleFavorite();
            }

            @Override
            public void onShare() {
                readerView.showSharePopup();
            }

            @Override
            public void onFeedback() {
                openFeedback();
            }
        };

        // pageAdapter is created only once, so its pages survive a repeat call. The other two
        // adapters are rebuilt each time and seeded from pageAdapter.getPages(), so all three
        // start with the same items.
        if (pageAdapter == null) {
            pageAdapter = new ReaderAdapter2(context);
            pageAdapter.setBookInfo(source, sourceName, mangaId, mangaName);
            pageAdapter.setChapterJumpListener(chapterJumpListener);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        readerView.getRecyclerView().setLayoutManager(linearLayoutManager);
        readerView.getRecyclerView().setAdapter(pageAdapter);

        horizontalAdapter = new ReaderPageAdapter(context);
        horizontalAdapter.setBookInfo(source, sourceName, mangaId, mangaName);
        horizontalAdapter.setChapterJumpListener(chapterJumpListener);
        horizontalAdapter.setActionListener(actionListener);
        horizontalAdapter.appendItems(pageAdapter.getPages());
        // Actions are hidden when the book is already a favorite. toggleFavorite updates this
        // after a successful add.
        horizontalAdapter.setHideActions(mangaDetail != null ? mangaDetail.isFavorites() : false);

        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        readerView.getPager().setLayoutManager(horizontalLayoutManager);
        readerView.getPager().setHasFixedSize(true);
        // Both horizontal lists use a linear horizontal layout with fixed size, wrapped in
        // PagerAdapterWrapper.
        readerView.getPager().setAdapter(new PagerAdapterWrapper<>(readerView.getPager(), horizontalAdapter));

        rtlAdapter = new ReaderAdapter(context);
        rtlAdapter.setBookInfo(source, sourceName, mangaId, mangaName);
        rtlAdapter.setChapterListener(chapterJumpListener);
        rtlAdapter.setFooterListener(actionListener);
        rtlAdapter.addChapters(pageAdapter.getPages());
        // The same favorite state controls the ad visibility of the mirrored adapter.
        rtlAdapter.setAdHidden(mangaDetail != null ? mangaDetail.isFavorites() : false);

        LinearLayoutManager rtlLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        readerView.getSecondaryPager().setLayoutManager(rtlLayoutManager);
        readerView.getSecondaryPager().setHasFixedSize(true);
        readerView.getSecondaryPager().setAdapter(new PagerAdapterWrapper<>(readerView.getSecondaryPager(), rtlAdapter));
    }

    @Override
    public void retryCurrentItem() {

        // With no items, the first chapter ever requested is loaded again with resume true. Its
        // pages are then appended and the saved history position is restored.
        if (getItemCount() <= 0) {
            readerView.showLoadingDialog();

            loadChapter(initialChapterIndex, false, true);
        } else {
            // With items present, the current item position from the view is passed to each
            // adapter's own retry method.
            final int chapterIndex = readerView.getCurrentItemIndex();

            horizontalAdapter.deleteCachedPage(chapterIndex);
            rtlAdapter.retryPage(chapterIndex);
            pageAdapter.reloadPage(chapterIndex);
        }
    }

    @Override
    public boolean isChapterLoadFailed() {

        // The failure state is read from the adapter of the visible mode. If neither other view is
        // visible, the secondary pager is assumed.
        if (readerView.getRecyclerView().getVisibility() == View.VISIBLE) {
            return pageAdapter.isLoadFailed();
        } else if (readerView.getPager().getVisibility() == View.VISIBLE) {
            return horizontalAdapter.isLoadFailed();
        } else {
            return rtlAdapter.isLoadFailed();
        }
    }

    /**
     * 切换阅读模式
     */
    @Override
    public void setReadMode(int mode) {
        // The position is first converted to the vertical and horizontal order. The secondary
        // pager holds the items in reverse, so there index i maps to count - i - 1. For example,
        // with 10 items, index 3 in the mirrored pager means item 6.
        int page = readerView.getCurrentItemIndex();
        if (readerView.getSecondaryPager().getVisibility() == View.VISIBLE && getItemCount() > 0)
            page = getItemCount() - page - 1;
        // Mode 0 shows the horizontal pager, mode 1 the vertical list and mode 2 the mirrored
        // pager. Any other value changes no visibility but still applies the guide.
        switch (mode) {
            case 0:
                readerView.getRecyclerView().setVisibility(View.GONE);
                readerView.getSecondaryPager().setVisibility(View.GONE);
                readerView.getPager().setVisibility(View.VISIBLE);
                readerView.getPager().scrollToPage(page, false);
                break;
            case 1:
                readerView.getPager().setVisibility(View.GONE);
                readerView.getSecondaryPager().setVisibility(View.GONE);
                readerView.getRecyclerView().setVisibility(View.VISIBLE);
                ((LinearLayoutManager) readerView.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(page, 0);
                break;
            case 2:
                readerView.getRecyclerView().setVisibility(View.GONE);
                readerView.getPager().setVisibility(View.GONE);
                readerView.getSecondaryPager().setVisibility(View.VISIBLE);
                // The position is mirrored back for mode 2. For example, item 6 of 10 scrolls the
                // mirrored pager to 10 - 6 - 1 = 3.
                readerView.getSecondaryPager().scrollToPage(getItemCount() - page - 1, false);
                break;
        }

        readerView.applyReadModeGuide();
    }

    @Override
    public int getItemCount() {
        // pageAdapter's count stands for all three adapters, which receive the same items in every
        // insert.
        return pageAdapter.getItemCount();
    }

    @Override
    public int getScreenBrightness() {
        return screenBrightness;
    }

    @Override
    public void cancelAutoHide() {

        // Does nothing after release has cleared the handler.
        if (uiHandler == null) return;
        uiHandler.removeCallbacks(hideControlsTask);
    }

    @Override
    public void scheduleAutoHide() {

        // Any pending hide is removed first, so each call restarts the 4 second countdown instead
        // of adding a second task.
        cancelAutoHide();

        if (uiHandler == null) return;
        uiHandler.postDelayed(hideControlsTask, 4000);
    }

    @Override
    public void scheduleHideProgressOverlay() {

        if (uiHandler == null) return;
        uiHandler.removeCallbacks(hideProgressOverlayTask);
        // Remove then repost, so the overlay hides 2 seconds after the latest call.
        uiHandler.postDelayed(hideProgressOverlayTask, 2000);
    }

    @Override
    public void saveReadingHistory() {

        final int index = readerView.getCurrentItemIndex();
        // Nothing is saved when the view's position is outside the item list, for example before
        // the first chapter arrives.
        if (index < 0 || index >= getItemCount()) return;

        ReaderSettings model = getPage(index);
        if (model == null) return;

        // Only an existing favorite gets its read time updated. None is created here.
        final Favorite favorite = localDatabase.findFavorite(mangaDetail.getMangaId());
        if (favorite != null) {
            favorite.setReadTime(System.currentTimeMillis());
            localDatabase.updateFavorite(favorite);
        }

        // A new History record is built on each call, and MangaDbManager.saveHistory decides how
        // it is stored.
        final History history = new History();
        history.setName(mangaDetail.getName());
        history.setMangaId(mangaDetail.getMangaId());
        history.setCover(mangaDetail.getCover());
        history.setAuthor(mangaDetail.getAuthor());
        history.setChapterCount(mangaDetail.getChapters().size());
        model = getPage(index);
        // ReadSpeed holds the chapter index and ReadSpeedPosition the page index within it.
        // showChapter and toggleFavorite read them back with that meaning.
        history.setReadSpeed(model.getChapterIndex());
        history.setReadSpeedPosition(model.getPageIndex());
        localDatabase.saveHistory(history);
    }

    @Override
    public void release() {

        // Clears Fresco's bitmap memory cache for the whole process, not just the images of this
        // screen.
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().clear();
        context.getContentResolver().unregisterContentObserver(brightnessObserver);
        context.unregisterReceiver(systemEventReceiver);
        // Pending chapter and share tasks are removed before the thread's looper quits, and the
        // field is set to null.
        if (readerHandler != null) {
            readerHandler.removeCallbacksAndMessages(null);
            readerHandler = null;
        }
        if (readerThread != null) {
            readerThread.quit();
            readerThread = null;
        }
        // Setting this to null makes the timer methods and the null-checked callbacks skip any
        // later posts.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        // Both end ads are destroyed. The fields are not set to null.
        if (nativeEndAd != null) {
            nativeEndAd.destroy();
        }
        if (facebookEndAd != null) {
            facebookEndAd.destroy();
        }
    }

    public void toggleFavorite() {

        // Does nothing without a book detail, while a chapter is loading, or when the view's
        // current position is 0 or less.
        if (mangaDetail == null || chapterLoading || readerView.getCurrentItemIndex() <= 0)
            return;

        readerView.showLoadingDialog();

        // An existing favorite skips the request and reports success straight away.
        if (mangaDetail.isFavorites()) {
            readerView.onFavoriteAdded();
            return;
        }

        // A stored token sends the add through addLikeBook. Without one, it goes through
        // addOfflineLikeBook.
        final String token = ConstantPrefs.getToken(context);
        // History is read before the request so the favorite can copy the reading position. With
        // no history, the position is 0.
        final History history = localDatabase.findHistory(mangaDetail.getMangaId());
        if (!TextUtils.isEmpty(token)) {
            BookApi.getInstance(context).addLikeBook(buildFavoriteParams(), new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(String result) {

                    // The in-memory flag is set before the reply is parsed and saved. The UI step
                    // reads this flag to hide the actions and the ad.
                    mangaDetail.setFavorites(true);

                    ModelCollect model = CommUtils.fromJson(result, ModelCollect.class);

                    Favorite temp = new Favorite();
                    temp.setToken(token);
                    temp.setMangaId(mangaDetail.getMangaId());
                    temp.setName(mangaDetail.getName());
                    temp.setCover(mangaDetail.getCover());
                    temp.setAuthor(mangaDetail.getAuthor());
                    temp.setIsLocal(true);
                    temp.setChapterCount(mangaDetail.getChapters().size());
                    temp.setLastChapterCount(mangaDetail.getChapters().size());
                    temp.setReadSpeed(history == null ? 0 : history.getReadSpeed());
                    temp.setReadSpeedPosition(history != null ? history.getReadSpeedPosition() : 0);
                    temp.setReadTime(System.currentTimeMillis());
                    // The timestamp comes from the parsed reply.
                    temp.setTimestamp(model.getTimestamp());

                    localDatabase.saveFavorite(temp);

                    if (readerView.isDestroyed()) return;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            readerView.onFavoriteAdded();
                            horizontalAdapter.setHideActions(mangaDetail.isFavorites());
                            rtlAdapter.setAdHidden(mangaDetail.isFavorites());
                        }
                    });
                }

                // Failures only tell the view. The favorite flag and the database stay unchanged.
                @Override
                public void onError(int error) {
                    if (readerView.isDestroyed()) return;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            readerView.onFavoriteAddFailed();
                        }
                    });
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();

                    if (readerView.isDestroyed()) return;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            readerView.onFavoriteAddFailed();
                        }
                    });
                }
            });
        } else {

            //未登录用户，收藏到本地
            BookApi.getInstance(context).addOfflineLikeBook(buildFavoriteParams(), new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    // The offline path builds the same record, storing the token as it was read.
                    mangaDetail.setFavorites(true);

                    ModelCollect model = CommUtils.fromJson(result, ModelCollect.class);
                    Favorite temp = new Favorite();
                    temp.setMangaId(mangaDetail.getMangaId());
                    temp.setName(mangaDetail.getName());
                    temp.setCover(mangaDetail.getCover());
                    temp.setAuthor(mangaDetail.getAuthor());
                    temp.setIsLocal(true);
                    temp.setToken(token);
                    temp.setChapterCount(mangaDetail.getChapters().size());
                    temp.setLastChapterCount(mangaDetail.getChapters().size());
                    temp.setReadSpeed(history == null ? 0 : history.getReadSpeed());
                    temp.setReadSpeedPosition(history != null ? history.getReadSpeedPosition() : 0);
                    temp.setReadTime(System.currentTimeMillis());
                    temp.setTimestamp(model.getTimestamp());

                    localDatabase.saveFavorite(temp);

                    if (readerView.isDestroyed()) return;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            readerView.onFavoriteAdded();
                            horizontalAdapter.setHideActions(mangaDetail.isFavorites());
                            rtlAdapter.setAdHidden(mangaDetail.isFavorites());
                        }
                    });
                }

                @Override
                public void onError(int error) {

                    if (readerView.isDestroyed()) return;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            readerView.onFavoriteAddFailed();
                        }
                    });
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();

                    if (readerView.isDestroyed()) return;
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            readerView.onFavoriteAddFailed();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void preloadNeighbours(int position) {

        // Preloads the next two items and the previous one. preloadImage drops positions that are
        // out of range or not image pages.
        preloadImage(position + 1);
        preloadImage(position + 2);
        preloadImage(position - 1);
    }

    public void openFeedback() {

        final Intent intent = new Intent(context, ReaderFeedbackActivity.class);
        intent.putExtra("manga_id", mangaDetail.getMangaId());
        intent.putExtra("manga_name", mangaDetail.getName());

        // With no valid current item, the report falls back to the first chapter requested and an
        // empty chapter name.
        int chapterIndex = initialChapterIndex;
        String subtitle = "";

        if (readerView.getCurrentItemIndex() >= 0 && readerView.getCurrentItemIndex() < getItemCount()) {
            ReaderSettings model = getPage(readerView.getCurrentItemIndex());
            chapterIndex = model.getChapterIndex();
            subtitle = model.getChapterName();
        }

        intent.putExtra("chapter_index", chapterIndex);
        intent.putExtra("model_chapter", subtitle);

        // type 2 is sent when a folder for this chapter exists under AppPaths.rootDir, otherwise
        // type 1. preloadImage checks per-image files under the same folder layout.
        String saveDir = AppPaths.rootDir + File.separator + mangaDetail.getMangaId() + File.separator + chapterIndex;
        final File content = new File(saveDir);
        if (content.exists()) {
            intent.putExtra("type", 2);
        } else {
            intent.putExtra("type", 1);
        }

        context.startActivity(intent);
    }

    @Override
    public ReaderSettings getPage(int position) {
        // The adapter of the visible mode is used, in the same order as isChapterLoadFailed, with
        // an extra null check on each view.
        if (readerView.getRecyclerView() != null && readerView.getRecyclerView().getVisibility() == View.VISIBLE) {
            return pageAdapter.getPage(position);
        } else if (readerView.getPager() != null && readerView.getPager().getVisibility() == View.VISIBLE) {
            return horizontalAdapter.getItem(position);
        } else return rtlAdapter.getPage(position);
    }

    @Override
    public boolean isPrevEndReached() {
        return endReachedPrev;
    }

    @Override
    public boolean isNextEndReached() {
        return endReachedNext;
    }

    /**
     * Turns off the headers of all three adapters, so the start of the book shows no header.
     */
    private void showStartReached() {

        pageAdapter.setHeaderEnabled(false);
        horizontalAdapter.setShowHeader(false);
        rtlAdapter.setHeaderEnabled(false);
    }

    private void showEndReached() {
        // An end item with item type 1 is appended only if the last real item (the one before the
        // footer placeholder) is not already one. This keeps repeated end-of-list hits from
        // stacking duplicates and loading another ad.
        final ReaderSettings model = pageAdapter.getPage(pageAdapter.getItemCount() - 2);
        if (model.getItemType() != ReaderAdapter.AD_VIEW) {
            final List<ReaderSettings> list = new ArrayList<ReaderSettings>();
            ReaderSettings temp = new ReaderSettings();
            temp.setItemType(ReaderAdapter.AD_VIEW);
            temp.setPageCount(model.getPageCount());
            temp.setChapterIndex(model.getChapterIndex());
            temp.setChapterName(model.getChapterName());
            temp.setPageIndex(model.getPageIndex());
            list.add(temp);

            pageAdapter.appendPages(list);
            horizontalAdapter.appendChapters(list);
            rtlAdapter.prependChapters(list);

            // The ad request starts only when a new end item was added.
            loadNativeEndAd();
        }
        // Footers are turned off every time, even when the end item already existed.
        pageAdapter.setFooterEnabled(false);
        horizontalAdapter.setShowFooter(false);
        rtlAdapter.setFooterEnabled(false);
    }

    private void loadNativeEndAd() {
        // Created only once. Each later call loads again on the same object.
        if (nativeEndAd == null) {
            nativeEndAd = new ADNatived(context, context.getString(R.string.altamob_reader_chapter_end_native), 1);
        }
        nativeEndAd.loadAd(new NativedADListener() {
            @Override
            public void onLoaded(List<AD> list, String s) {
                if (readerView.isDestroyed()) return;
                // An empty result falls back to the other ad network.
                if (list == null || list.isEmpty()) {
                    loadFacebookEndAd();
                } else {
                    // Only the first ad is used. Any fallback ad is destroyed and set to null, so
                    // showEndAd passes null for it.
                    endAdDetail = list.get(0);
                    if (facebookEndAd != null) {
                        facebookEndAd.destroy();
                        facebookEndAd = null;
                    }
                    showEndAd();
                }
            }

            @Override
            public void onError(ADError ADError, String s) {
                // Any error also falls back to the other ad network.
                loadFacebookEndAd();
            }

            @Override
            public void onClick(AD AD, String s) {

            }

            @Override
            public void onShowed(AD AD, String s) {

            }
        });
    }

    private void loadFacebookEndAd() {
        // A previous fallback ad is always destroyed, so each call builds and loads a new
        // NativeAd.
        if (facebookEndAd != null) {
            facebookEndAd.destroy();
            facebookEndAd = null;
        }
        if (facebookEndAd == null) {
            facebookEndAd = new NativeAd(context, context.getString(R.string.fan_reader_chapter_end_native));
        }
        facebookEndAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // showEndAd runs only for a loaded ad while the view is alive.
                if (readerView.isDestroyed() || ad == null) return;
                showEndAd();
            }

            // A failed fallback load leaves the end item with no ad. No other network is tried.
            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        facebookEndAd.loadAd();
    }

    private void showEndAd() {

        // Returns only when no ADNatived exists and the fallback ad is missing or has no cover
        // image. Otherwise all three adapters get the same ad objects, some of which may be null.
        if (nativeEndAd == null && (facebookEndAd == null || facebookEndAd.getAdCoverImage() == null))
            return;

        pageAdapter.setAds(endAdDetail, nativeEndAd, facebookEndAd);
        horizontalAdapter.setAds(endAdDetail, nativeEndAd, facebookEndAd);
        rtlAdapter.setAds(endAdDetail, nativeEndAd, facebookEndAd);
    }

    /**
     * Starts a disk prefetch of the image at one item position. Nothing is returned and results
     * are ignored.
     */
    private void preloadImage(int page) {
        //跳过首尾两项
        if (page < 1 || page >= getItemCount() - 1) return;

        //preload the page image
        ReaderSettings model = pageAdapter.getPage(page);
        // End items and any other non-image items have no image to fetch.
        if (model.getItemType() != ReaderAdapter.PAGE_VIEW) return;

        // An image already stored under rootDir/mangaId/chapterIndex/md5(url) is not prefetched.
        String saveDir = AppPaths.rootDir + File.separator + model.getMangaId() + File.separator + model.getChapterIndex() + File.separator + Md5Hasher.md5(model.getImageUrl());
        if (new File(saveDir).exists()) {
            return;
        }

        // The small disk cache is used, and FULL_FETCH allows the request to go to the network
        // when no cache has the image.
        final ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(model.getImageUrl())).setCacheChoice(ImageRequest.CacheChoice.SMALL).setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
        final com.facebook.datasource.DataSource<Void> source = com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().prefetchToDiskCache(request, null);
        // Success and failure are both ignored. CallerThreadExecutor runs the callbacks on
        // whichever thread delivers the result.
        source.subscribe(new com.facebook.datasource.BaseDataSubscriber<Void>() {

            @Override
            protected void onNewResultImpl(com.facebook.datasource.DataSource<Void> bVoidDataSource) {
                //DO nothing
            }

            @Override
            protected void onFailureImpl(com.facebook.datasource.DataSource<Void> bVoidDataSource) {
                //DO nothing
            }
        }, com.facebook.common.executors.CallerThreadExecutor.getInstance());
    }

    /**
     * For example, mangaId "abc" and position 5 give the map {mangaId=abc, index=5}.
     */
    private Map<String, Object> buildChapterParams(String mangaId, int position) {

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("mangaId", mangaId);
        params.put("index", position);

        return params;
    }

    private Map<String, Object> buildFavoriteParams() {

        Map<String, Object> parmas = new HashMap<String, Object>();
        parmas.put("mangaId", mangaDetail.getMangaId());
        parmas.put("cover", mangaDetail.getCover());
        parmas.put("name", mangaDetail.getName());
        // The current chapter list size is sent as the last chapter count.
        parmas.put("lastChapterCount", mangaDetail.getChapters().size());
        // readSpeed is the chapter index of the current page, the same meaning it has in History.
        parmas.put("readSpeed", getPage(readerView.getCurrentItemIndex()).getChapterIndex());

        return parmas;
    }


}
