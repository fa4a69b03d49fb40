/*
 * Drives the reader screen by feeding the same page-model lists to three adapters, a vertical list
 * and two horizontal pagers, so that switching reading mode keeps the position. A chapter comes
 * from the local database when a downloaded copy exists and from the chapter API otherwise; the
 * work runs on a background HandlerThread and the results reach the adapters through uiHandler.
 * isLoadingData lets only one chapter load run at a time, while isFirstChapter and isLastChapter
 * stop loading at either end. The class also handles favorites, chapter purchase, auto-buy,
 * comment likes, history, statistics uploads and ad placements. showLoading must run before any
 * chapter load, and resumeReading tears everything down.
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

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.Ad;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.norlerel.R;
import com.norlerel.activities.comment.CommentPostActivity;
import com.norlerel.activities.comment.CommentsActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.db.Chapter;
import com.norlerel.db.ChapterDetail;
import com.norlerel.db.Favorite;
import com.norlerel.db.History;
import com.norlerel.model.ModelCollect;
import com.norlerel.model.ModelChapter2;
import com.norlerel.model.comment.ModelComment;
import com.norlerel.model.details.ModelChapter;
import com.norlerel.model.details.ModelMangaDetail;
import com.norlerel.model.reader.ModelChapterDetail;
import com.norlerel.model.reader.ModelChapterUrl;
import com.norlerel.model.reader.ModelReaderRecommendDetail;
import com.norlerel.utils.AppPaths;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.DeviceInfo;
import com.norlerel.utils.Md5Hasher;
import com.norlerel.utils.Logger;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ShareUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;
import com.norlerel.utils.database.DBHelper;
import com.norlerel.view.PagerAdapterWrapper;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 漫画阅读界面实现类
 */
public class ReaderPresenterImpl implements ReaderCallback {
    private Context context;//上下文环境
    private ReaderView view;//界面接口
    private ModelMangaDetail mangaDetail;//漫画详情
    private DBHelper dbHelper;//数据库帮助类
    /**
     * Bound to handlerThread's looper in init. Chapter loading, the share-option lookup and
     * invalid-picture reports run here. resumeReading clears its queued work and sets it to null.
     */
    private Handler handler;//后台线程
    /**
     * Created during construction, so it uses the constructing thread's Looper. The presenter must
     * therefore be built on the UI thread for posts here to reach the views. resumeReading sets it
     * to null.
     */
    private Handler uiHandler = new Handler();//UI线程
    private static final String TAG = "ReaderPresenterImpl";
    /**
     * pageAdapter is the reference list: getChapterCount and preloadImage read from it, and its
     * page cache is shared with the other two adapters. It is created only once, even when
     * showLoading runs again.
     */
    private ReaderPageAdapter pageAdapter;//垂直阅读模式
    private ReaderAdapter readerAdapter;//水平阅读模式
    private HorizontalReaderAdapter horizontalAdapter;//水平2阅读模式
    /**
     * Both flags are set only from network responses, when a chapter response with an empty name
     * arrives while loading in that direction. showPage resets both to false.
     */
    private boolean isLastChapter = false;//是否最后一章
    private boolean isFirstChapter;//是否第一章
    /**
     * Both maps are handed by reference to all three adapters through setErrorRecords and are
     * keyed by chapter index. reportInvalidPictures reads them to build its upload.
     */
    private HashMap<Integer, List<String>> chapterErrors = new HashMap<>();//错误信息报告
    private HashMap<Integer, ModelChapter> chapterMap = new HashMap<>();//章节记录
    /**
     * Holds the chapter index of the first showChapterPage call. hideLoading reloads it when the
     * lists are empty, and openFeedback falls back to it when no valid page is visible.
     */
    private int firstIndex = -1;
    private HandlerThread handlerThread;
    private com.facebook.ads.InterstitialAd exitAd;//阅读退出广告
    private NativeAd nativeAd;
    private NativeAd bannerNativeAd;
    private MvNativeHandler readerBottomHandler;//阅读页底部广告
    private MvNativeHandler bannerMvHandler;
    /**
     * Holds the last auto-pay choice from a pay click. It is sent with buyChapter and stored
     * through setAutoBuy after a purchase. When it is false, refreshPage does not buy.
     */
    private boolean autoPayEnabled = true;//自动购买
    /**
     * Model of the page whose pay button was tapped. setMenuVisible reads its values, so a pay
     * click must set this field before any purchase call.
     */
    private ModelChapter2 currentPage;
    /**
     * Adapter position of the locked page that is waiting for login or purchase. refreshPage
     * updates this item, and a successful purchase unlocks it.
     */
    private int pendingIndex;//待购买的位置
    /**
     * Copy of the reload flag from the last showChapterContent call. After a purchase it decides
     * whether the chapter is reloaded or loaded as the next one.
     */
    private boolean pendingRefresh = false;

    /**
     * Start of the current reading session in milliseconds. A value of 0 means no session has
     * started, and reportReadingTime then sends nothing.
     */
    private long lastReadTime = 0;//开始阅读时间
    /**
     * Recreated on every DU banner load and destroyed in resumeReading.
     */
    DuNativeAd duNativeAd;

    /**
     * retry schedules this task 4 seconds ahead and clearCache cancels it. When it runs it calls
     * showToolbar, and only while the view is alive, because the post can outlive the screen.
     */
    private Runnable hideToolbarTask = new Runnable() {
        @Override
        public void run() {
            if (view != null && !view.isDestroyed()) {
                view.showToolbar();
            }
        }
    };

    /**
     *滑动任务
     */
    private Runnable disableSwipeTask = new Runnable() {
        @Override
        public void run() {
            // showError removes this task and posts it again with a 2-second delay. A burst of
            // calls therefore results in a single disableSwipe, 2 seconds after the last call.
            if (view != null && !view.isDestroyed()) {
                view.disableSwipe();
            }
        }
    };

    /**
     *广播接收器
     */
    private BroadcastReceiver systemReceiver = new BroadcastReceiver() {
        // Registered in registerReceivers and unregistered in resumeReading, so it only runs while
        // the reader is open. Each system event maps to one view update.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                // Any of the three time events re-enables swiping. The tick arrives once a minute,
                // so this repeats while the screen is on.
                case Intent.ACTION_TIME_TICK://时间更新
                case Intent.ACTION_TIME_CHANGED://时间设置
                case Intent.ACTION_TIMEZONE_CHANGED://时区修改
                    view.enableSwipe();
                    break;
                case Intent.ACTION_BATTERY_CHANGED:
                    // Turns the battery level into a percentage: level 45 on a scale of 50 gives
                    // 45 * 100 / 50 = 90. A missing scale defaults to 100, which leaves the raw
                    // level as the percentage.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                    // The integer division truncates, so level 2 of scale 3 gives 66, not 67.
                    view.setBatteryLevel(level * 100 / scale);
                    break;
                // A connectivity change hides the toolbar.
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    view.hideToolbar();
                    break;
            }
        }
    };

    /**
     * Cached screen brightness. init reads it once, the observer refreshes it on every change of
     * the system setting, and getCurrentPage returns it.
     */
    private int screenBrightness = 0;
    /**
     * The observer's Handler is created on the constructing thread, so onChange is delivered
     * there. The value is read again from the system, not derived from the change itself.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            screenBrightness = CommUtils.getScreenBrightness(context);
        }
    };
    /**
     * Gate for chapter loads. showChapterPage sets it and returns early while it is set, so extra
     * requests are dropped, not queued. Every end of a load clears it: end of range, error, empty
     * result or content shown. setNightMode also refuses to run while it is set.
     */
    private boolean isLoadingData = false;
    /**
     * Values reported through onTagSelected, kept without duplicates. onLinkOpened schedules a
     * retry only for a link found in this list.
     */
    private List<String> tagList = new ArrayList<>();
    /**
     * Keeps bottom banner loads from overlapping. loadBottomBannerAd returns early while it is
     * set, and the provider callbacks clear it.
     */
    boolean bannerLoading = false;

    /**
     * Runs init at once, so context and view must already be usable. Receivers are registered and
     * the worker thread is started during construction.
     */
    public ReaderPresenterImpl(Context context, ReaderView view, ModelMangaDetail mangaDetail) {
        this.context = context;
        this.view = view;
        this.mangaDetail = mangaDetail;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Both closed flags are reset each time a reader opens, so a banner or gift ad the user
        // closed earlier is shown again in the new session.
        ConstantPrefs.setReaderGiftAdClosed(context, false);
        ConstantPrefs.setReaderBottomBannerAdClosed(context, false);
        registerReceivers();//注册广播接收器
        view.enableSwipe();
        view.hideToolbar();
        screenBrightness = CommUtils.getScreenBrightness(context);
        dbHelper = DBHelper.getInstance(context);//获取数据库操作类
        // The worker thread must be started before loadShareOptions posts to it; otherwise handler
        // would still be null.
        handlerThread = new HandlerThread("reader", android.os.Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        loadShareOptions();
    }

    /**
     * 加载阅读退出广告
     */
    @Override
    public void previousPage() {
        //阅读离开广告
        if (ConstantPrefs.getReaderExitAdShow(context)) {
            // The ad object is built and loaded only when the exit-ad preference allows it. Its
            // listener does nothing except log load success or failure. pauseReading uses the
            // object before closing the reader, and resumeReading clears it.
            exitAd = new com.facebook.ads.InterstitialAd(context, context.getString(R.string.fan_placement_id_reader_exit));
            exitAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {

                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                }

                @Override
                public void onError(Ad ad, com.facebook.ads.AdError adError) {
                    Logger.d(TAG, "reader exit ad load error: " + adError.toString());
                }

                @Override
                public void onAdLoaded(Ad a_2) {
                    Logger.d(TAG, "reader exit ad onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad a_2) {

                }

                @Override
                public void onLoggingImpression(Ad a_2) {

                }

            });
            exitAd.loadAd();
        }
    }

    /**
     * 加载共享选项
     */
    private void loadShareOptions() {
        // The share-app lookup runs on the worker thread. The share text is the formatted share
        // content followed by the share URL and the package name. The result comes back through
        // uiHandler, which is checked for null because resumeReading may have cleared it in the
        // meantime.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final List shareOptions = ShareUtils.getShareTargets(context,
                        context.getString(R.string.reader_share_content, mangaDetail.getName())
                                + context.getString(R.string.share_url) + context.getPackageName(), 4);
                if (!view.isDestroyed() && uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showMangaList(shareOptions);
                        }
                    });
                }
            }
        });
    }

    /**
     * 注册广播接收器
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        // Lists the broadcasts systemReceiver handles: battery, the three time events and
        // connectivity.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);//电池状态更改
        filter.addAction(Intent.ACTION_TIME_TICK);//时间更新
        filter.addAction(Intent.ACTION_TIME_CHANGED);//时间更改
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);//时区修改
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络状态变化
        // The priority only affects ordered broadcasts.
        filter.setPriority(1000);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current battery state at
        // once and the view gets a percentage before any change occurs.
        context.registerReceiver(systemReceiver, filter);
        // Passing true also reports changes to descendant URIs of the brightness setting.
        context.getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), true, brightnessObserver);
    }

    /**
     * Entry point for loading one chapter in a direction: next true loads forward and appends,
     * next false loads backward and prepends unless reload is set. For example, index 5 with next
     * false while isFirstChapter is set only disables the header in all modes. Otherwise all three
     * adapters show their loading footer and loadChapter runs on the worker thread. Calls that
     * arrive while isLoadingData is set are ignored.
     */
    @Override
    public void showChapterPage(final int index, final boolean next, final boolean reload) {
        Logger.d(TAG, "next = "
                + next + " isLoadingData = "
                + isLoadingData + " next = "
                + next + " isFirstChapter = "
                + isFirstChapter + " isLastChapter = " + isLastChapter);
        if (!isLoadingData) {
            isLoadingData = true;
            // Only the first requested index is kept, for hideLoading and openFeedback.
            if (firstIndex < 0) {
                firstIndex = index;
            }
            if (!next && isFirstChapter) {
                // The flag is cleared inside the UI post, so a new load can start only after the
                // header has been disabled.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        disableHeader();
                        isLoadingData = false;
                    }
                });
            } else if (next && isLastChapter) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        disableFooter();
                        isLoadingData = false;
                    }
                });
            } else {
                // The three adapters always receive the same calls, so every reading mode shows
                // the same state.
                pageAdapter.showLoadingMore();
                readerAdapter.showLoadingMore();
                horizontalAdapter.showLoadingMore();
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadChapter(index, next, reload);
                        }
                    });
                }
            }
        }
    }

    /**
     * Starts over at a chapter. All three lists are emptied and the position is set to 0. The load
     * flags are reset before showChapterPage is called with reload true, because a set
     * isLoadingData would make that call return at once. Passing reload makes the content append
     * and the start position come from history.
     */
    @Override
    public void showPage(final int pageIndex) {
        Logger.d(TAG, "reloadData");
        pageAdapter.clear();
        readerAdapter.clear();
        horizontalAdapter.clear();
        view.setPageIndex(0);
        isLoadingData = false;
        isFirstChapter = false;
        isLastChapter = false;
        showChapterPage(pageIndex, false, true);
    }

    /**
     * 加载章节
     *
     * @param index 索引
     * @param next  下一个
     * @param reload 重新加载
     */
    private void loadChapter(final int index, final boolean next, final boolean reload) {
        // Runs on the worker thread. A downloaded chapter is used only when both its row and a
        // non-empty list of page rows exist; otherwise the chapter is fetched from the network.
        Chapter chapter = dbHelper.getChapter(mangaDetail.getMangaId(), index);
        List<ChapterDetail> chapterDetails = dbHelper.getChapterDetails(mangaDetail.getMangaId(), index);
        if (chapter != null && chapterDetails != null && !chapterDetails.isEmpty()) {
            // The local copy carries only the chapter name, manga id and page URLs, so values that
            // the network response supplies, such as price or comments, are not filled in here.
            // This path never changes isFirstChapter or isLastChapter.
            ModelChapterDetail modelChapterDetail = new ModelChapterDetail();
            modelChapterDetail.setName(chapter.getName());
            modelChapterDetail.setMangaId(chapter.getMangaId());
            List<ModelChapterUrl> pages = new ArrayList<ModelChapterUrl>();
            for (ChapterDetail detail : chapterDetails) {
                pages.add(new ModelChapterUrl(detail.getUrl()));
            }
            modelChapterDetail.setPages(pages);
            // Marks the chapter in the database before it is shown, with the same call the network
            // path uses.
            dbHelper.markChapterDownloaded(mangaDetail, index, modelChapterDetail.getName());
            showChapterContent(modelChapterDetail, index, next, reload);
        } else {
            loadChapterFromNetwork(index, next, reload);
        }
    }

    /**
     * 从网络中加载章节
     *
     * @param index  索引
     * @param next   下一个
     * @param reload 重新加载
     */
    private void loadChapterFromNetwork(final int index, final boolean next, final boolean reload) {
        // The first-read flag is cleared before the request is sent. Only the first network
        // chapter load therefore sends isFirst true, even if that request fails.
        final boolean isFirstRead = ConstantPrefs.getFirstRead(context);
        if (isFirstRead) {
            ConstantPrefs.setFirstRead(context, false);
        }
        // The timestamp stored from the previous chapter response is sent back. A new one is
        // stored once a response with pages arrives.
        ApiClient.getInstance(context).getChapterDetail(buildChapterParams(mangaDetail.getMangaId(), index, isFirstRead,
                ConstantPrefs.getReaderRecommendTimestamp(context)), new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                // A response that arrives after the view is destroyed is ignored.
                if (!view.isDestroyed()) {
                    final ModelChapterDetail modelChapterDetail = CommUtils.fromJson(response, ModelChapterDetail.class);
                    // On a reload an empty response counts as an error, because there is nothing
                    // on screen to fall back to. this.onError is the callback's own handler, which
                    // shows the customer-service prompt with reload true.
                    if (reload && (modelChapterDetail == null || modelChapterDetail.getPages() == null
                            || modelChapterDetail.getPages().isEmpty())) {
                        this.onError(-100);
                    } else {
                        // A response with an empty chapter name marks the end in the requested
                        // direction. For example, loading forward past the last chapter sets
                        // isLastChapter, disables the footer in all modes and ends the load. The
                        // check also runs on reloads, and showPage passes next false, so there an
                        // empty name sets isFirstChapter. A later response that has a name sets
                        // the flag back to false.
                        if (next) {
                            isLastChapter = modelChapterDetail != null && TextUtils.isEmpty(modelChapterDetail.getName());
                            if (isLastChapter) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        disableFooter();
                                        isLoadingData = false;
                                    }
                                });
                                return;
                            }
                        } else {
                            isFirstChapter = modelChapterDetail != null && TextUtils.isEmpty(modelChapterDetail.getName());
                            if (isFirstChapter) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        disableHeader();
                                        isLoadingData = false;
                                    }
                                });
                                return;
                            }
                        }

                        // A null or page-less response that is not a reload just ends the load. No
                        // error footer is shown.
                        if (modelChapterDetail == null || modelChapterDetail.getPages() == null
                                || modelChapterDetail.getPages().isEmpty()) {
                            isLoadingData = false;
                        } else {
                            // The balances from the response are stored before the chapter is
                            // shown, so the purchase check in setMenuVisible compares against
                            // current values.
                            ConstantPrefs.setUserGoods(context, modelChapterDetail.getGoods());
                            ConstantPrefs.setUserGiftGoods(context, modelChapterDetail.getGiftGoods());
                            dbHelper.markChapterDownloaded(mangaDetail, index, modelChapterDetail.getName());
                            ConstantPrefs.setReaderRecommendTimestamp(context, modelChapterDetail.getTimestamp());
                            // Called on the callback's thread. showChapterContent builds the page
                            // models there and moves to the UI thread itself.
                            showChapterContent(modelChapterDetail, index, next, reload);
                        }
                    }
                }
            }

            // Every failure ends the same way: the customer-service prompt with the reload flag,
            // error footers only when not reloading, and the load gate cleared.
            @Override
            public void onError(int errorCode) {
                if (!view.isDestroyed() && uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showCustomerService(reload);
                            // A reload starts from an emptied list, so a load-more error footer is
                            // added only for forward or backward loads.
                            if (!reload) {
                                pageAdapter.showLoadMoreError();
                                readerAdapter.showLoadMoreError();
                                horizontalAdapter.showLoadMoreError();
                            }
                            isLoadingData = false;
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isDestroyed() && uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showCustomerService(reload);
                            if (!reload) {
                                pageAdapter.showLoadMoreError();
                                readerAdapter.showLoadMoreError();
                                horizontalAdapter.showLoadMoreError();
                            }
                            isLoadingData = false;
                        }
                    });
                }
            }

            // Handled like the other failures, plus a login prompt.
            @Override
            public void onUnauthorized() {
                super.onUnauthorized();
                if (!view.isDestroyed() && uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showCustomerService(reload);
                            if (!reload) {
                                pageAdapter.showLoadMoreError();
                                readerAdapter.showLoadMoreError();
                                horizontalAdapter.showLoadMoreError();
                            }
                            isLoadingData = false;
                            view.showLogin();
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns one chapter into page models and adds them to all three adapters. Each image gets a
     * model with page mode 2 and its own position. When the chapter has an id, a mode-5 model with
     * the comment and like data follows. On the UI thread a mode-1 model is added when the
     * bottom-ad preference is on and the chapter is not comics. For example, 20 images with an id
     * and the bottom ad enabled give 22 models: positions 0 to 19, then two more at position 19.
     */
    @Override
    public void showChapterContent(final ModelChapterDetail detail, final int page, final boolean next, final boolean reload) {
        // Kept so that a later purchase can repeat the load with the same reload flag.
        pendingRefresh = reload;
        final List<ModelChapter2> pageModels = new ArrayList<>();
        final int pageCount = detail.getPages().size();
        for (int i = 0; i < pageCount; i++) {
            ModelChapter2 pageModel = new ModelChapter2();
            pageModel.setMangaId(detail.getMangaId());
            pageModel.setChapterName(detail.getName());
            pageModel.setTotalPages(pageCount);
            // Page mode 2 marks the image models; preloadImage acts only on this mode.
            pageModel.setPageMode(2);
            pageModel.setChapterIndex(page);
            pageModel.setSrc(detail.getPages().get(i).getSrc());
            pageModel.setPosition(i);
            pageModel.setComics(detail.isComics());
            pageModel.setPay(detail.isPay());
            pageModel.setPrice(detail.getPrice());
            pageModel.setWidth(detail.getPages().get(i).getW());
            pageModel.setHeight(detail.getPages().get(i).getH());
            pageModel.setType(detail.getType());
            pageModel.setRefers(detail.getRefers());
            pageModel.setId(detail.getId());
            pageModel.setCommentCount(detail.getCommentCount());
            pageModel.setComments(detail.getComments());
            pageModel.setLikeList(detail.getLikeList());
            pageModels.add(pageModel);
        }
        // The extra model reuses the last image's position, so position alone does not identify an
        // image.
        if (!TextUtils.isEmpty(detail.getId())) {
            ModelChapter2 pageModel = new ModelChapter2();
            pageModel.setPageMode(5);
            pageModel.setTotalPages(pageCount);
            pageModel.setChapterIndex(page);
            pageModel.setChapterName(detail.getName());
            pageModel.setPosition(pageCount - 1);
            pageModel.setId(detail.getId());
            pageModel.setCommentCount(detail.getCommentCount());
            pageModel.setComments(detail.getComments());
            pageModel.setLikeList(detail.getLikeList());
            pageModels.add(pageModel);
        }
        // If the view is already gone, nothing is added to the adapters.
        if (!view.isDestroyed()) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The mode-1 model has to join the list before the list is handed to the
                    // adapters, which is why it is built inside this UI post. loadReaderBottomAd
                    // then fills the ad for this chapter index.
                    if (ConstantPrefs.getReaderAdBottomShow(context)
                            && !detail.isComics()) {
                        ModelChapter2 pageModel = new ModelChapter2();
                        pageModel.setPageMode(1);
                        pageModel.setTotalPages(pageCount);
                        pageModel.setChapterIndex(page);
                        pageModel.setChapterName(detail.getName());
                        pageModel.setPosition(pageCount - 1);
                        pageModel.setId(detail.getId());
                        pageModel.setCommentCount(detail.getCommentCount());
                        pageModel.setComments(detail.getComments());
                        pageModel.setLikeList(detail.getLikeList());
                        pageModels.add(pageModel);
                        loadReaderBottomAd(page);
                    }
                    // Only a backward load that is not a reload goes in front of the current
                    // pages. Reloads and forward loads are appended.
                    if (!next && !reload) {
                        pageAdapter.prependPages(pageModels);
                        readerAdapter.prependPages(pageModels);
                        horizontalAdapter.prependPages(pageModels);
                    } else {
                        pageAdapter.appendPages(pageModels);
                        readerAdapter.appendPages(pageModels);
                        horizontalAdapter.appendPages(pageModels);
                    }
                    // This local int shadows the currentPage field inside the runnable.
                    int currentPage = -1;
                    // On a reload the start position comes from history when the saved chapter is
                    // this one. It is clamped to the range 0 to count minus 1 and then moved up by
                    // one. For example, with 22 models a saved position of 7 gives 8, no history
                    // gives 1, and 30 gives 21 and then 22. A load that is not a reload passes -1.
                    if (reload) {
                        lastReadTime = System.currentTimeMillis();
                        History history = dbHelper.getHistory(mangaDetail.getMangaId());
                        if (history != null && history.getReadSpeed() == page) {
                            currentPage = history.getReadSpeedPosition();
                        }
                        // The flag is set before the 15-second delay, so no other banner load
                        // starts in that window. The delayed task clears it only when the view is
                        // gone or when it starts a banner load; otherwise the flag stays set.
                        bannerLoading = true;
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (view.isDestroyed()) {
                                    bannerLoading = false;
                                } else if (!ConstantPrefs.getReaderBottomBannerAdClosed(context) && !detail.isComics()) {
                                    bannerLoading = false;
                                    loadBottomBannerAd();
                                }
                            }
                        }, 15000);
                        if (currentPage < 0) {
                            currentPage = 0;
                        }
                        if (currentPage >= getChapterCount()) {
                            currentPage = getChapterCount() - 1;
                        }
                        currentPage++;
                    } else if (!ConstantPrefs.getReaderBottomBannerAdClosed(context) && !detail.isComics()) {
                        // A forward or backward load requests the banner at once, still subject to
                        // the bannerLoading check inside loadBottomBannerAd.
                        loadBottomBannerAd();
                    }
                    // After the view is told, hideError saves history for the current position,
                    // and only then is the load gate cleared.
                    view.onChapterShown(reload, currentPage);
                    ConstantPrefs.incrementChapterReadCount(context);
                    hideError();
                    isLoadingData = false;
                }
            });
        }
    }

    /**
     * 阅读页底部原生广告
     * @param chapterIndex 章节索引
     */
    private void loadReaderBottomAd(int chapterIndex) {
        // Chooses the source of the in-list bottom ad by device bucket: the first hex digit of the
        // MD5 of the device id, written in decimal, so a digit "c" gives "12". When the Mobvista
        // bottom range contains the bucket, one shared MvNativeHandler asking for one ad is
        // attached to each visible mode's adapter. Otherwise, each visible adapter that has no ads
        // object gets setNativeAdsManager with a new one for the reader-bottom placement.
        if (ConstantPrefs.getReaderAdBottomShow(context) && !mangaDetail.isComics()) {
            String md5First = String.valueOf(Md5Hasher.md5(DeviceInfo.getDeviceId()).charAt(0));
            String md5First10 = String.valueOf(Integer.parseInt(md5First, 16));
            Logger.d(TAG, "loadBottomBannerAd md5First = " + md5First + " md5First10 = " + md5First10);
            if (ConstantPrefs.getReaderBottomRangAdMobvista(context).contains(md5First10)) {
                // The handler is created once and reused for every chapter until resumeReading
                // releases it.
                if (readerBottomHandler == null) {
                    Map<String, Object> properties = MvNativeHandler.getNativeProperties(context.getString(R.string.mobvista_reader_bottom));
                    properties.put("ad_num", 1);
                    readerBottomHandler = new MvNativeHandler(properties, context);
                }
                // Each visible mode replaces the handler's listener, so a loaded campaign goes to
                // the adapter of the last visible mode, at the chapter index captured here.
                if (view.getRecyclerView().getVisibility() == View.VISIBLE) {
                    if (!pageAdapter.hasCampaignHandler()) {
                        pageAdapter.setCampaignHandler(readerBottomHandler);
                    }
                    pageAdapter.startCampaignLoading();
                    final int index = chapterIndex;
                    readerBottomHandler.setAdListener(new NativeListener.NativeAdListener() {
                        @Override
                        public void onAdLoaded(List<Campaign> list, int i) {
                            if (list != null && !list.isEmpty()) {
                                Campaign campaign = list.get(0);
                                if (campaign != null) {
                                    pageAdapter.setCampaign(index, campaign);
                                }
                            }
                        }

                        @Override
                        public void onAdLoadError(String s) {

                        }

                        @Override
                        public void onAdClick(Campaign campaign) {

                        }

                        @Override
                        public void onAdFramesLoaded(List<Frame> list) {
                        }
                    });
                    readerBottomHandler.load();
                }
                if (view.getPager().getVisibility() == View.VISIBLE) {
                    if (!readerAdapter.hasCampaignHandler()) {
                        readerAdapter.setCampaignHandler(readerBottomHandler);
                    }
                    readerAdapter.startCampaignLoading();
                    final int index = chapterIndex;
                    readerBottomHandler.setAdListener(new NativeListener.NativeAdListener() {
                        @Override
                        public void onAdLoaded(List<Campaign> list, int i) {
                            if (list != null && !list.isEmpty()) {
                                Campaign campaign = list.get(0);
                                if (campaign != null) {
                                    readerAdapter.setCampaign(index, campaign);
                                }
                            }
                        }

                        @Override
                        public void onAdLoadError(String s) {

                        }

                        @Override
                        public void onAdClick(Campaign campaign) {

                        }

                        @Override
                        public void onAdFramesLoaded(List<Frame> list) {
                        }
                    });
                    readerBottomHandler.load();
                }
                if (view.getSecondaryPager().getVisibility() == View.VISIBLE) {
                    if (!horizontalAdapter.hasCampaignHandler()) {
                        horizontalAdapter.setCampaignHandler(readerBottomHandler);
                    }
                    horizontalAdapter.startCampaignLoading();
                    final int index = chapterIndex;
                    readerBottomHandler.setAdListener(new NativeListener.NativeAdListener() {
                        @Override
                        public void onAdLoaded(List<Campaign> list, int i) {
                            if (list != null && !list.isEmpty()) {
                                Campaign campaign = list.get(0);
                                if (campaign != null) {
                                    horizontalAdapter.setCampaign(index, campaign);
                                }
                            }
                        }

                        @Override
                        public void onAdLoadError(String s) {

                        }

                        @Override
                        public void onAdClick(Campaign campaign) {

                        }

                        @Override
                        public void onAdFramesLoaded(List<Frame> list) {
                        }
                    });
                    readerBottomHandler.load();
                }
            } else {
                // These objects are created only when an adapter has none, so they are not renewed
                // for each chapter.
                if (!pageAdapter.hasNativeAdsManager()) {
                    if (view.getRecyclerView().getVisibility() == View.VISIBLE) {
                        pageAdapter.setNativeAdsManager(new com.facebook.ads.NativeAdsManager(context,
                                context.getString(R.string.fan_placement_id_reader_bottom), 1));
                    }
                }
                if (!readerAdapter.hasNativeAdsManager()) {
                    if (view.getPager().getVisibility() == View.VISIBLE) {
                        readerAdapter.setNativeAdsManager(new com.facebook.ads.NativeAdsManager(context,
                                context.getString(R.string.fan_placement_id_reader_bottom), 1));
                    }
                }
                if (!horizontalAdapter.hasNativeAdsManager()) {
                    if (view.getSecondaryPager().getVisibility() == View.VISIBLE) {
                        horizontalAdapter.setNativeAdsManager(new com.facebook.ads.NativeAdsManager(context,
                                context.getString(R.string.fan_placement_id_reader_bottom), 1));
                    }
                }
            }
        }
    }

    /**
     * 初始化三种阅读模式的适配器
     */
    @Override
    public void showLoading() {
        // Builds the listeners shared by all three modes and binds the adapters to their views.
        // pageAdapter is created only once and keeps its data and page cache. readerAdapter and
        // horizontalAdapter are recreated on every call, given pageAdapter's page cache and
        // wrapped in PagerAdapterWrapper for their pagers. This method must run before any chapter
        // load.
        final PageLockListener pageLockListener = new PageLockListener() {
            @Override
            public void onPageLockChanged(int index, boolean locked) {
                // Forwards to showChapterPage, using locked as the direction flag and reload
                // false.
                showChapterPage(index, locked, false);
            }
        };
        final ReaderActionListener actionListener = new ReaderActionListener() {
            @Override
            public void onTagSelected(String tag) {
                // A tag is recorded once, however often it is reported.
                if (!tagList.contains(tag)) {
                    tagList.add(tag);
                }
            }

            @Override
            public void onLinkOpened(String link) {
                // Opening a link that was tagged earlier triggers view.retry five seconds later,
                // if the view allows a retry.
                if (tagList.contains(link) && view.canRetry()) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            view.retry();
                        }
                    }, 5000);
                }
            }

            @Override
            public void onChapterSelected(String id, int index, String name) {
                // Both comment actions send the same extras; the chapter index is sent as a
                // String.
                Intent intent = new Intent(context, CommentsActivity.class);
                intent.putExtra("manga_id", mangaDetail.getMangaId());
                intent.putExtra("manga_name", mangaDetail.getName());
                intent.putExtra("manga_cover", mangaDetail.getCover());
                intent.putExtra("manga_chapter_id", id);
                intent.putExtra("manga_chapter_index", "" + index);
                intent.putExtra("manga_chapter_name", name);
                intent.putExtra("manga_author", mangaDetail.getAuthor());
                intent.putExtra("flurry_type", "chapter_tail");
                context.startActivity(intent);
            }

            @Override
            public void onChapterSwitched(String id, int index, String name) {
                Intent intent = new Intent(context, CommentPostActivity.class);
                intent.putExtra("manga_id", mangaDetail.getMangaId());
                intent.putExtra("manga_name", mangaDetail.getName());
                intent.putExtra("manga_cover", mangaDetail.getCover());
                intent.putExtra("manga_chapter_id", id);
                intent.putExtra("manga_chapter_index", "" + index);
                intent.putExtra("manga_chapter_name", name);
                intent.putExtra("manga_author", mangaDetail.getAuthor());
                intent.putExtra("flurry_type", "chapter_tail");
                context.startActivity(intent);
            }

            @Override
            public void onRecommendSelected(int pageMode, ModelReaderRecommendDetail detail) {
                // Page mode 1 and all other modes are logged as different analytics events before
                // the details screen opens.
                if (pageMode == 1) {
                    Analytics.logEvent("click_page_manga_read_banner");
                } else {
                    Analytics.logEvent("click_page_manga_read_guess_book");
                }
                Intent intent = new Intent(context, DetailsActivity.class);
                intent.putExtra("manga_id", detail.getMangaId());
                context.startActivity(intent);
            }

            @Override
            public void onCommentPraised(final int index, final int position, final ModelComment comment) {
                // Passes the opposite of the comment's current like state, so each tap toggles it.
                updateCommentLike(index, position, comment, !comment.isLike());
            }
        };
        MenuListener menuListener = new MenuListener() {

            @Override
            public void onMenuHidden() {
                // Hiding the menu shows progress and runs setNightMode(false), which is the
                // favorite flow below. The false value also makes a success update the pager
                // adapters' favorite state.
                view.showProgress();
                setNightMode(false);
            }

            @Override
            public void onMenuShown() {
                view.showMoreMenu();
            }

            @Override
            public void onReadingFinished() {
                openFeedback();
            }
        };
        ReaderView.OnPageChangeListener pageChangeListener = view.getPageChangeListener();
        if (pageAdapter == null) {
            pageAdapter = new ReaderPageAdapter(context);
            pageAdapter.setErrorRecords(chapterErrors, chapterMap);
            pageAdapter.setOnPageChangeListener(pageChangeListener);
            pageAdapter.setPageLockListener(pageLockListener);
            pageAdapter.setReaderActionListener(actionListener);
            // Only pageAdapter gets a pay listener. Without a token, the position is kept for
            // refreshPage and login is requested. With a token, setMenuVisible(true) starts the
            // purchase and shows a toast on success.
            pageAdapter.setPayClickListener(new ReaderPageAdapter.PayClickListener() {
                @Override
                public void onPayClick(int index, ModelChapter2 model, boolean autoPay) {
                    currentPage = model;
                    autoPayEnabled = autoPay;
                    if (TextUtils.isEmpty(ConstantPrefs.getToken(context))) {
                        pendingIndex = index;
                        view.showPayLogin();
                    } else {
                        setMenuVisible(true);
                    }
                }
            });
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        view.getRecyclerView().setLayoutManager(layoutManager);
        view.getRecyclerView().setAdapter(pageAdapter);

        // Recreated on each call. It gets the same error maps and listeners as pageAdapter, plus
        // the menu listener, which pageAdapter does not get.
        readerAdapter = new ReaderAdapter(context);
        readerAdapter.setErrorRecords(chapterErrors, chapterMap);
        readerAdapter.setOnPageChangeListener(pageChangeListener);
        readerAdapter.setPageLockListener(pageLockListener);
        readerAdapter.setMenuListener(menuListener);
        readerAdapter.setReaderActionListener(actionListener);
        readerAdapter.setPageCache(pageAdapter.getPageCache());
        readerAdapter.setFavorite(mangaDetail.isFavorites());
        // A pager adapter gets its own native ads object only when pageAdapter already has one and
        // that pager is visible.
        if (pageAdapter.hasNativeAdsManager()) {
            if (view.getPager().getVisibility() == View.VISIBLE) {
                readerAdapter.setNativeAdsManager(new com.facebook.ads.NativeAdsManager(context,
                        context.getString(R.string.fan_placement_id_reader_bottom), 1));
            }
        }

        LinearLayoutManager horizontal = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        view.getPager().setLayoutManager(horizontal);
        view.getPager().setHasFixedSize(true);
        view.getPager().setAdapter(new PagerAdapterWrapper<>(view.getPager(), readerAdapter));

        horizontalAdapter = new HorizontalReaderAdapter(context);
        horizontalAdapter.setErrorRecords(chapterErrors, chapterMap);
        horizontalAdapter.setOnPageChangeListener(pageChangeListener);
        horizontalAdapter.setPageLockListener(pageLockListener);
        horizontalAdapter.setMenuListener(menuListener);
        horizontalAdapter.setReaderActionListener(actionListener);
        horizontalAdapter.setPageCache(pageAdapter.getPageCache());
        horizontalAdapter.setFavorite(mangaDetail.isFavorites());
        if (pageAdapter.hasNativeAdsManager()) {
            if (view.getSecondaryPager().getVisibility() == View.VISIBLE) {

                horizontalAdapter.setNativeAdsManager(new com.facebook.ads.NativeAdsManager(context,
                        context.getString(R.string.fan_placement_id_reader_bottom), 1));
            }
        }
        // The second pager uses its own horizontal layout manager, and scrollToPage indexes its
        // items in reverse.
        LinearLayoutManager secondaryHorizontal = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        view.getSecondaryPager().setLayoutManager(secondaryHorizontal);
        view.getSecondaryPager().setHasFixedSize(true);
        view.getSecondaryPager().setAdapter(new PagerAdapterWrapper<>(view.getSecondaryPager(), horizontalAdapter));
    }

    /**
     * 无数据时重新加载，否则同步当前位置
     */
    @Override
    public void hideLoading() {
        // With no page models loaded, the first requested chapter is loaded again as a reload.
        // Otherwise the view's position is pushed to all three adapters so they agree.
        if (getChapterCount() <= 0) {
            view.showProgress();
            showChapterPage(firstIndex, false, true);
        } else {
            int position = view.getCurrentPage();
            readerAdapter.refreshPosition(position);
            horizontalAdapter.refreshPosition(position);
            pageAdapter.refreshPosition(position);
        }
    }

    /**
     * Asks the adapter of the visible mode. When neither the list nor the first pager is visible,
     * the second pager's adapter answers.
     */
    @Override
    public boolean isAutoPlaying() {
        if (view.getRecyclerView().getVisibility() == View.VISIBLE) {
            return pageAdapter.isAutoPlaying();
        } else if (view.getPager().getVisibility() == View.VISIBLE) {
            return readerAdapter.isAutoPlaying();
        }
        return horizontalAdapter.isAutoPlaying();
    }

    /**
     * Switches reading mode: readFrom 0 shows the first pager, 1 the vertical list and 2 the
     * second pager, and only the chosen view stays visible. The second pager shows items in
     * reverse, so its item p is position count minus p minus 1 elsewhere. For example, with 22
     * models, item 16 in the second pager is position 5. Switching to mode 0 opens item 5, and
     * switching back to mode 2 from position 5 opens item 16.
     */
    @Override
    public void scrollToPage(int readFrom) {
        int currentPage = view.getCurrentPage();
        // When the second pager is the one currently visible, its reversed item is first converted
        // back to a position.
        if (view.getSecondaryPager().getVisibility() == View.VISIBLE) {
            if (getChapterCount() > 0) {
                currentPage = getChapterCount() - currentPage - 1;
            }
        }
        switch (readFrom) {
            case 0:
                view.getRecyclerView().setVisibility(View.GONE);
                view.getSecondaryPager().setVisibility(View.GONE);
                view.getPager().setVisibility(View.VISIBLE);
                view.getPager().setCurrentItem(currentPage, false);
                break;
            case 1:
                view.getPager().setVisibility(View.GONE);
                view.getSecondaryPager().setVisibility(View.GONE);
                view.getRecyclerView().setVisibility(View.VISIBLE);
                ((LinearLayoutManager) view.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(currentPage, 0);
                break;
            case 2:
                view.getRecyclerView().setVisibility(View.GONE);
                view.getPager().setVisibility(View.GONE);
                view.getSecondaryPager().setVisibility(View.VISIBLE);
                view.getSecondaryPager().setCurrentItem(getChapterCount() - currentPage - 1, false);
                break;
        }
        // Called after every switch, including a readFrom value that matches no case.
        view.onReadModeChanged();
    }

    /**
     * Counts the page models in pageAdapter across all loaded chapters, including the extra mode-5
     * and mode-1 models. All modes hold the same lists, so this count applies to every mode.
     */
    @Override
    public int getChapterCount() {
        return pageAdapter.getDataCount();
    }

    /**
     * Returns the cached screen brightness that brightnessObserver keeps current.
     */
    @Override
    public int getCurrentPage() {
        return screenBrightness;
    }

    /**
     * Cancels only a pending hideToolbarTask; other posted work stays queued.
     */
    @Override
    public void clearCache() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(hideToolbarTask);
        }
    }

    /**
     * Cancels first and then posts, so repeated calls leave a single pending task 4 seconds after
     * the last call.
     */
    @Override
    public void retry() {
        clearCache();
        if (uiHandler != null) {
            uiHandler.postDelayed(hideToolbarTask, 4000L);
        }
    }

    @Override
    public void showError() {
        if (uiHandler != null) {
            uiHandler.removeCallbacks(disableSwipeTask);
            uiHandler.postDelayed(disableSwipeTask, 2000L);
        }
    }

    /**
     * Saves reading progress for the visible position. It updates the favorite's read time if the
     * manga is a favorite and writes a History row from the visible page model's getPageCount and
     * getLastPage. It then queues reportInvalidPictures on the worker thread. Nothing happens when
     * the position is outside the loaded models. showChapterContent calls this after every chapter
     * is shown.
     */
    @Override
    public void hideError() {
        int positon = view.getCurrentPage();
        if (positon >= 0 && positon < getChapterCount()) {
            Favorite favorite = dbHelper.getFavorite(mangaDetail.getMangaId());
            if (favorite != null) {
                favorite.setReadTime(System.currentTimeMillis());
                dbHelper.updateFavorite(favorite);
            }
            History history = new History();
            history.setName(mangaDetail.getName());
            history.setMangaId(mangaDetail.getMangaId());
            history.setCover(mangaDetail.getCover());
            history.setAuthor(mangaDetail.getAuthor());
            history.setChapterCount(Integer.valueOf(mangaDetail.getChapters().size()));
            ModelChapter2 pageModel = getPageModel(positon);
            history.setReadSpeed(Integer.valueOf(pageModel.getPageCount()));
            history.setReadSpeedPosition(Integer.valueOf(pageModel.getLastPage()));
            dbHelper.addHistory(history);
            // The upload runs on the worker thread, not on the caller's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportInvalidPictures();
                }
            });
        }
    }

    /**
     * Sends the reading time since lastReadTime.
     */
    @Override
    public void enterFullscreen() {
        reportReadingTime();
    }

    /**
     * Starts a new reading session for reportReadingTime.
     */
    @Override
    public void exitFullscreen() {
        lastReadTime = System.currentTimeMillis();
    }

    /**
     * Uses the exit ad prepared by previousPage, if one exists, before the view closes the reader.
     */
    @Override
    public void pauseReading() {
        if (exitAd != null && exitAd.isAdLoaded()) {
            exitAd.show();
        }
        view.closeReader();
    }

    /**
     * Teardown: unregisters the observer and the receiver, clears and nulls both handlers, quits
     * the worker thread and releases every ad object. Android throws when an unregistered receiver
     * is unregistered, so this must run at most once per presenter. Afterwards handler and
     * uiHandler are null.
     */
    @Override
    public void resumeReading() {
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipelineFactory().getBitmapCountingMemoryCache().clear();
        context.getContentResolver().unregisterContentObserver(brightnessObserver);
        context.unregisterReceiver(systemReceiver);
        // Queued messages are removed first, so chapter loads that are still pending do not run
        // after the screen is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        // Each ad object is released and its field cleared, so a second release through these
        // checks is skipped.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (bannerNativeAd != null) {
            bannerNativeAd.destroy();
            bannerNativeAd = null;
        }

        if (bannerMvHandler != null) {
            bannerMvHandler.release();
            bannerMvHandler = null;
        }

        if (readerBottomHandler != null) {
            readerBottomHandler.release();
            readerBottomHandler = null;
        }

        if (duNativeAd != null) {
            duNativeAd.destory();
            duNativeAd = null;
        }

        if (exitAd != null) {
            exitAd.destroy();
            exitAd = null;
        }
    }

    /**
     * 标记漫画
     */
    @Override
    public void showMenu() {
        // Stores the manga's flag in the database; isMenuShowing reads it back.
        dbHelper.setMangaFlagged(mangaDetail.getMangaId());
    }

    @Override
    public boolean isMenuShowing() {
        return dbHelper.isMangaFlagged(mangaDetail.getMangaId());
    }

    /**
     * Adds the manga to favorites. It only hides progress while the manga detail is missing, a chapter is
     * loading, or the view's position is 0 or less. An existing favorite reports success at once.
     * Otherwise the signed-in or guest endpoint is chosen by whether a token exists. nightMode is
     * only passed back to the view, and when it is false it also makes the pager adapters show the
     * new favorite state.
     */
    @Override
    public void setNightMode(final boolean nightMode) {
        if (mangaDetail == null || isLoadingData) {
            view.hideProgress();
        } else if (view.getCurrentPage() <= 0) {
            view.hideProgress();
        } else {
            view.showProgress();
            if (mangaDetail.isFavorites()) {
                view.onFavoriteSuccess(nightMode);
            } else {
                final String token = ConstantPrefs.getToken(context);
                // History is read before the request, so the saved chapter and position go into
                // the new Favorite row; without history both are 0.
                final History history = dbHelper.getHistory(mangaDetail.getMangaId());
                if (!TextUtils.isEmpty(token)) {
                    ApiClient.getInstance(context).addFavorite(buildFavoriteParams(),
                            new HttpRequest2.ResultCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    // On success the manga is marked as a favorite in memory and a
                                    // local Favorite row is saved with the response's timestamp,
                                    // both on the callback's thread. Only the view update is
                                    // posted to the UI thread.
                                    mangaDetail.setFavorites(true);
                                    final ModelCollect collection = CommUtils.fromJson(response, ModelCollect.class);
                                    Favorite favorite = new Favorite();
                                    favorite.setToken(token);
                                    favorite.setMangaId(mangaDetail.getMangaId());
                                    favorite.setName(mangaDetail.getName());
                                    favorite.setCover(mangaDetail.getCover());
                                    favorite.setAuthor(mangaDetail.getAuthor());
                                    favorite.setIsLocal(true);
                                    favorite.setChapterCount(mangaDetail.getChapters().size());
                                    favorite.setLastChapterCount(mangaDetail.getChapters().size());
                                    favorite.setReadSpeed(history == null ? 0 : history.getReadSpeed());
                                    favorite.setReadSpeedPosition(history == null ? 0 : history.getReadSpeedPosition());
                                    favorite.setReadTime(System.currentTimeMillis());
                                    favorite.setTimestamp(collection.getTimestamp());
                                    dbHelper.addFavorite(favorite);
                                    if (!view.isDestroyed()) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.onFavoriteSuccess(nightMode);
                                                if (!nightMode) {
                                                    readerAdapter.setFavorite(mangaDetail.isFavorites());
                                                    horizontalAdapter.setFavorite(mangaDetail.isFavorites());
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(int errorCode) {
                                    if (!view.isDestroyed()) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.onFavoriteFailed(nightMode);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onNoNetwork() {
                                    super.onNoNetwork();
                                    if (!view.isDestroyed()) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.onFavoriteFailed(nightMode);
                                            }
                                        });
                                    }
                                }
                            });
                } else {
                    // The guest request is handled the same way as the signed-in one. The Favorite
                    // row still receives the token, which is null or empty on this path.
                    ApiClient.getInstance(context).addGuestFavorite(buildFavoriteParams(),
                            new HttpRequest2.ResultCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    mangaDetail.setFavorites(true);
                                    final ModelCollect collection = CommUtils.fromJson(response, ModelCollect.class);
                                    Favorite favorite = new Favorite();
                                    favorite.setMangaId(mangaDetail.getMangaId());
                                    favorite.setName(mangaDetail.getName());
                                    favorite.setCover(mangaDetail.getCover());
                                    favorite.setAuthor(mangaDetail.getAuthor());
                                    favorite.setIsLocal(true);
                                    favorite.setToken(token);
                                    favorite.setChapterCount(mangaDetail.getChapters().size());
                                    favorite.setLastChapterCount(mangaDetail.getChapters().size());
                                    favorite.setReadSpeed(history == null ? 0 : history.getReadSpeed());
                                    favorite.setReadSpeedPosition(history == null ? 0 : history.getReadSpeedPosition());
                                    favorite.setReadTime(System.currentTimeMillis());
                                    favorite.setTimestamp(collection.getTimestamp());
                                    dbHelper.addFavorite(favorite);
                                    if (!view.isDestroyed()) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.onFavoriteSuccess(nightMode);
                                                if (!nightMode) {
                                                    readerAdapter.setFavorite(mangaDetail.isFavorites());
                                                    horizontalAdapter.setFavorite(mangaDetail.isFavorites());
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(int errorCode) {
                                    if (!view.isDestroyed()) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.onFavoriteFailed(nightMode);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onNoNetwork() {
                                    super.onNoNetwork();
                                    if (!view.isDestroyed()) {
                                        uiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                view.onFavoriteFailed(nightMode);
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Keeps setLocked from sending a second auto-buy request while one is running. The success,
     * error and no-network callbacks clear it.
     */
    private boolean favoriteRequesting = false;

    /**
     * 设置自动购买
     * @param locked 是否自动购买
     */
    @Override
    public void setLocked(final boolean locked) {
        // Without a token the user is sent to login. Otherwise the auto-buy setting is sent to the
        // server. On success it is stored in the database and the box is ticked to match locked;
        // any failure sets the box back to the opposite value and shows a message.
        if (TextUtils.isEmpty(ConstantPrefs.getToken(context))) {
            view.showLogin();
        } else if (!favoriteRequesting) {
            favoriteRequesting = true;
            // Turning auto-buy off is logged as an analytics event before the request.
            if (!locked) {
                Analytics.logEvent("cancel_autobuy_set_page_manga_read");
            }
            ApiClient.getInstance(context).setAutoBuy(mangaDetail.getMangaId(), locked,
                    new HttpRequest2.ResultCallback() {
                        @Override
                        public void onSuccess(String response) {
                            if (!view.isDestroyed()) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        favoriteRequesting = false;
                                        // The database is updated only after the server accepts
                                        // the change, so local and server state agree.
                                        dbHelper.setAutoBuy(mangaDetail.getMangaId(), locked);
                                        view.setAutoBuyChecked(locked);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            if (!view.isDestroyed()) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        favoriteRequesting = false;
                                        ToastUtils.show(context, R.string.error_load_data_network);
                                        view.setAutoBuyChecked(!locked);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            if (!view.isDestroyed()) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        favoriteRequesting = false;
                                        ToastUtils.show(context, R.string.error_no_network);
                                        view.setAutoBuyChecked(!locked);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onUnauthorized() {
                            super.onUnauthorized();
                            if (!view.isDestroyed()) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        favoriteRequesting = false;
                                        view.hideProgress();
                                        view.setAutoBuyChecked(!locked);
                                        view.showLogin();
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * 禁用顶部加载
     */
    private void disableHeader() {
        // Applied to all three adapters so the end-of-range state survives a mode switch;
        // disableFooter does the same for the other end.
        pageAdapter.setHeaderEnabled(false);
        readerAdapter.setHeaderEnabled(false);
        horizontalAdapter.setHeaderEnabled(false);
    }

    /**
     * 禁用页脚
     */
    private void disableFooter() {
        pageAdapter.setFooterEnabled(false);
        readerAdapter.setFooterEnabled(false);
        horizontalAdapter.setFooterEnabled(false);
    }

    /**
     * 预加载当前位置前后的图片
     * @param position 当前位置
     */
    @Override
    public void preloadImages(int position) {
        // Warms the next two pages and the previous one. preloadImage filters out positions that
        // are out of range.
        preloadImage(position + 1);
        preloadImage(position + 2);
        preloadImage(position - 1);
    }

    /**
     * 图片预加载
     * @param index 位置
     */
    private void preloadImage(final int index) {
        // Only indexes 1 to count minus 2 are preloaded, so the first and last models never are;
        // with 22 models that means 1 to 20. Only mode-2 image models are fetched.
        if (index >= 1 && index < getChapterCount() - 1) {
            ModelChapter2 model = pageAdapter.getItem(index);
            if (model.getPageMode() == 2) {
                // A page already stored under rootDir/mangaId/getPageCount/MD5 of getChapterId is
                // not fetched. Otherwise getChapterId is used as the image URI and requested with
                // the FULL_FETCH level and the SMALL cache choice.
                String path = AppPaths.rootDir + File.separator + model.getMangaId()
                        + File.separator + model.getPageCount() + File.separator + Md5Hasher.md5(model.getChapterId());
                File file = new File(path);
                if (!file.exists()) {
                    ImageRequest request = ImageRequestBuilder
                            .newBuilderWithSource(Uri.parse(model.getChapterId()))
                            .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                            .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                            .build();
                    com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().prefetchToDiskCache(request, null);
                }
            }
        }
    }

    /**
     * 构建章节参数
     */
    private Map<String, Object> buildChapterParams(String mangaId, int index, boolean isFirst, String timestamp) {
        // Request body for getChapterDetail. The timestamp is the one stored from the previous
        // chapter response.
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaId);
        params.put("index", index);
        params.put("isFirst", isFirst);
        params.put("timestamp", timestamp);
        return params;
    }

    /**
     * 构建收藏参数
     */
    private Map<String, Object> buildFavoriteParams() {
        // Without a valid visible position, readSpeed defaults to 1 and isComics to false. With
        // one, readSpeed is the visible page model's getPageCount.
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", mangaDetail.getMangaId());
        params.put("cover", mangaDetail.getCover());
        params.put("name", mangaDetail.getName());
        params.put("lastChapterCount", mangaDetail.getChapters().size());
        int position = view.getCurrentPage();
        if (position >= 0 && position < getChapterCount()) {
            params.put("readSpeed", getPageModel(position).getPageCount());
            params.put("isComics", mangaDetail.isComics());
        } else {
            params.put("readSpeed", 1);
            params.put("isComics", false);
        }
        return params;
    }

    /**
     * 报告无效图片
     */
    public void reportInvalidPictures() {
        // Runs on the worker thread, queued by hideError, and uploads only when both maps hold
        // entries. A single event lists, for each chapter in chapterMap, its index, its name and
        // the error messages stored under that index in chapterErrors.
        if (!chapterErrors.isEmpty() && !chapterMap.isEmpty()) {
            try {
                long time = System.currentTimeMillis();
                JSONArray array = new JSONArray();
                JSONObject data = new JSONObject();
                data.put("name", "statistics_picture_invalid_info");
                data.put("code", "1002");
                // The click id is a random UUID joined to the current time in milliseconds with a
                // hyphen.
                data.put("clickId", UUID.randomUUID().toString() + "-" + time);
                data.put("time", time);
                data.put("isNetwork", NetworkUtils.isNetworkAvailable(context));

                data.put("clickVal", 1);
                JSONObject infoObject = new JSONObject();
                infoObject.put("mangaId", mangaDetail.getMangaId());
                infoObject.put("sourceId", mangaDetail.getSourceId());
                infoObject.put("name", mangaDetail.getName());
                JSONArray chapterArray = new JSONArray();
                for (ModelChapter chapter : chapterMap.values()) {
                    JSONObject chapterObject = new JSONObject();
                    chapterObject.put("index", chapter.getIndex());
                    chapterObject.put("name", chapter.getName());
                    JSONArray errorArray = new JSONArray();
                    for (String message : chapterErrors.get(chapter.getIndex())) {
                        errorArray.put(message);
                    }
                    chapterObject.put("errMsgs", errorArray);
                    chapterArray.put(chapterObject);
                }
                infoObject.put("chapters", chapterArray);
                data.put("info", infoObject);
                array.put(data);
                // No callback is given for the upload.
                ApiClient.getInstance(context).uploadStatistics(array, null);
            } catch (Exception e) {
                // Any failure while building the payload is only printed, and nothing is uploaded
                // for that call.
                e.printStackTrace();
            }
        }
    }

    /**
     * 报告阅读时间
     */
    private void reportReadingTime() {
        // Sends one event with the session start from lastReadTime and the current time as the
        // end. It is skipped when no session has started or the manga detail is missing.
        if (lastReadTime != 0 && mangaDetail != null) {
            try {
                long time = System.currentTimeMillis();
                JSONArray array = new JSONArray();
                JSONObject data = new JSONObject();
                data.put("name", "time_book_reading");
                data.put("code", "1004");
                data.put("clickId", UUID.randomUUID().toString() + "-" + time);
                data.put("time", time);
                data.put("isNetwork", NetworkUtils.isNetworkAvailable(context));

                data.put("clickVal", 1);
                JSONObject infoObject = new JSONObject();
                infoObject.put("mangaId", mangaDetail.getMangaId());
                infoObject.put("name", mangaDetail.getName());
                infoObject.put("startTime", lastReadTime);
                infoObject.put("endTime", time);
                data.put("info", infoObject);
                array.put(data);
                ApiClient.getInstance(context).uploadStatistics(array, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Ids of comments that have a like or unlike request in flight. Further taps on the same
     * comment are ignored until its request ends.
     */
    private List<String> likedCommentIds = new ArrayList<>();

    /**
     * 更新评论点赞
     */
    private void updateCommentLike(final int index, final int position, final ModelComment comment, boolean like) {
        // The change is shown in all three adapters before the request is sent, and it is undone
        // on error or no network by setting the opposite state. The id is removed on success, and
        // on failure only while the view is alive.
        if (likedCommentIds.contains(comment.getId())) {
        } else {
            likedCommentIds.add(comment.getId());
            pageAdapter.setCommentLiked(index, position, like);
            readerAdapter.setCommentLiked(index, position, like);
            horizontalAdapter.setCommentLiked(index, position, like);
            if (like) {
                ApiClient.getInstance(context).likeComment(comment.getId(),
                        new HttpRequest2.ResultCallback() {

                            @Override
                            public void onSuccess(String response) {
                                likedCommentIds.remove(comment.getId());
                            }

                            @Override
                            public void onError(int errorCode) {
                                if (!view.isDestroyed()) {
                                    likedCommentIds.remove(comment.getId());
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(context, R.string.error_load_data_network);
                                            pageAdapter.setCommentLiked(index, position, false);
                                            readerAdapter.setCommentLiked(index, position, false);
                                            horizontalAdapter.setCommentLiked(index, position, false);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onNoNetwork() {
                                super.onNoNetwork();
                                if (!view.isDestroyed()) {
                                    likedCommentIds.remove(comment.getId());
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(context, R.string.error_no_network);
                                            pageAdapter.setCommentLiked(index, position, false);
                                            readerAdapter.setCommentLiked(index, position, false);
                                            horizontalAdapter.setCommentLiked(index, position, false);
                                        }
                                    });
                                }
                            }
                        });
            } else {
                ApiClient.getInstance(context).unlikeComment(comment.getId(),
                        new HttpRequest2.ResultCallback() {
                            @Override
                            public void onSuccess(String response) {
                                likedCommentIds.remove(comment.getId());
                            }

                            @Override
                            public void onError(int errorCode) {
                                if (!view.isDestroyed()) {
                                    likedCommentIds.remove(comment.getId());
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(context, R.string.error_load_data_network);
                                            pageAdapter.setCommentLiked(index, position, true);
                                            readerAdapter.setCommentLiked(index, position, true);
                                            horizontalAdapter.setCommentLiked(index, position, true);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onNoNetwork() {
                                super.onNoNetwork();
                                if (!view.isDestroyed()) {
                                    likedCommentIds.remove(comment.getId());
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(context, R.string.error_no_network);
                                            pageAdapter.setCommentLiked(index, position, true);
                                            readerAdapter.setCommentLiked(index, position, true);
                                            horizontalAdapter.setCommentLiked(index, position, true);
                                        }
                                    });
                                }
                            }
                        });
            }
        }
    }

    /**
     * 打开反馈
     */
    public void openFeedback() {
        // Opens the feedback screen for the visible page. The chapter index defaults to firstIndex
        // and is replaced by the visible page model's getPageCount, and getChapterName is sent as
        // model_chapter. type is 2 when a local folder rootDir/mangaId/index exists and 1
        // otherwise.
        Intent intent = new Intent(context, ReaderFeedbackActivity.class);
        intent.putExtra("manga_id", mangaDetail.getMangaId());
        intent.putExtra("manga_name", mangaDetail.getName());
        int position = view.getCurrentPage();
        int index = firstIndex;
        String chapterId = "";
        if (position >= 0 && position < getChapterCount()) {
            ModelChapter2 chapter = getPageModel(position);

            index = chapter.getPageCount();
            chapterId = chapter.getChapterName();
        }
        intent.putExtra("chapter_index", index);
        intent.putExtra("model_chapter", chapterId);
        String path = AppPaths.rootDir + File.separator + mangaDetail.getMangaId() + File.separator + index;
        File file = new File(path);
        if (file.exists()) {
            intent.putExtra("type", 2);
        } else {
            intent.putExtra("type", 1);
        }
        context.startActivity(intent);
    }

    /**
     * 加载底部横幅广告
     */
    public void loadBottomBannerAd() {
        // Starts one bottom banner when the preference allows it and none is loading. The device
        // bucket is the first hex digit of the MD5 of the device id written in decimal, so "f"
        // gives "15". The Mobvista range is tried first, then the DU range, and every other bucket
        // gets the Facebook banner.
        if (ConstantPrefs.getReaderBottomBannerShow(context) && !bannerLoading) {
            // The flag is set before the provider is chosen, so a second call cannot start another
            // banner; each provider's callbacks clear it.
            bannerLoading = true;
            Logger.d(TAG, "loadBottomBannerAd");
            String md5First = String.valueOf(Md5Hasher.md5(DeviceInfo.getDeviceId()).charAt(0));
            String md5First10 = String.valueOf(Integer.parseInt(md5First, 16));
            Logger.d(TAG, "loadBottomBannerAd md5First = " + md5First + " md5First10 = " + md5First10);
            if (ConstantPrefs.getRangAdMobvista(context).contains(md5First10)) {
                loadMobvistaBannerAd();
            } else if (ConstantPrefs.getRangAdDu(context).contains(md5First10)) {
                loadDuBannerAd();
            } else {
                loadFanBannerAd();
            }
        }
    }

    /**
     *  加载 DU 阅读页底部横幅广告
     */
    private void loadDuBannerAd() {
        // An earlier DU ad is destroyed before a new one replaces it.
        if (duNativeAd != null) {
            duNativeAd.destory();
            duNativeAd = null;
        }
        // DU 广告位 ID
        duNativeAd = new DuNativeAd(context, 0, 1);
        duNativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onClick(DuNativeAd ad) {
                view.onBannerAdClicked();
            }

            @Override
            public void onAdLoaded(final DuNativeAd nativeAd) {
                // The flag is cleared on load even when the banner is not shown because the view
                // is gone or the user closed the banner.
                bannerLoading = false;
                Logger.d(TAG, "loadBottomBannerDuAd new bottom banner ad loaded");
                if (!view.isDestroyed() && !ConstantPrefs.getReaderBottomBannerAdClosed(context)) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.showDuBannerAd(nativeAd);
                        }
                    });
                }
            }

            @Override
            public void onError(DuNativeAd ad, AdError error) {
                Logger.d(TAG, "loadBottomBannerDuAd onError error = "
                        + error.getErrorCode() + "," + error.getErrorMessage());
                bannerLoading = false;
            }
        });
        duNativeAd.load();
        Logger.d(TAG, "loadBottomBannerDuAd load");
    }

    /**
     * 加载fan 阅读页底部横幅广告
     */
    private void loadFanBannerAd() {
        // An earlier banner is destroyed, then a new NativeAd is built and assigned to bannerNativeAd. Both an error and a
        // load clear bannerLoading. A loaded ad is shown unless the view is gone or the user
        // closed the banner, and clicks go to view.onBannerAdClicked.
        Logger.d(TAG, "loadBottomBannerFanAd");
        if (bannerNativeAd != null) {
            bannerNativeAd.destroy();
            bannerNativeAd = null;
        }
        bannerNativeAd = new NativeAd(context, context.getString(R.string.fan_placement_id_reader_bottom_banner));
        bannerNativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, com.facebook.ads.AdError error) {
                bannerLoading = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                bannerLoading = false;
                if (!view.isDestroyed() && !ConstantPrefs.getReaderBottomBannerAdClosed(context)) {
                    Logger.d(TAG, "loadBottomBannerFanAd new bottom banner ad loaded");
                    view.showFanBannerAd(bannerNativeAd);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                view.onBannerAdClicked();
            }

            @Override
            public void onLoggingImpression(Ad a_2) {

            }
        });
        bannerNativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON, NativeAd.MediaCacheFlag.IMAGE));
    }

    /**
     * 加载 Mobvista 阅读页底部横幅广告
     */
    private void loadMobvistaBannerAd() {
        Logger.d(TAG, "loadBottomBannerMobvistaAd");
        // Requests a single ad from the reader-bottom-banner unit. Any earlier handler is released
        // before the new one is stored.
        Map<String, Object> properties = MvNativeHandler.getNativeProperties(context.getString(R.string.mobvista_reader_bottom_banner));
        properties.put("ad_num", 1);
        if (bannerMvHandler != null) {
            bannerMvHandler.release();
            bannerMvHandler = null;
        }
        bannerMvHandler = new MvNativeHandler(properties, context);
        bannerMvHandler.setAdListener(new NativeListener.NativeAdListener() {
            @Override
            public void onAdLoaded(List<Campaign> list, int i) {
                Logger.d(TAG, "mobvista banner ad loaded");
                // bannerLoading is cleared on every load result, and a load error also clears it.
                bannerLoading = false;
                if (!view.isDestroyed() && !ConstantPrefs.getReaderBottomBannerAdClosed(context)) {
                    if (!list.isEmpty()) {
                        Campaign campaign = list.get(0);
                        Logger.d(TAG, "mobvista banner show, title: "
                                + campaign.getAppName() + ", desc: " + campaign.getAppDesc());
                        view.showMobvistaBannerAd(bannerMvHandler, campaign);
                    }
                }
            }

            @Override
            public void onAdLoadError(String s) {
                bannerLoading = false;
                Logger.d(TAG, "mobvista banner ad failed: " + s);
            }

            @Override
            public void onAdClick(Campaign campaign) {
                view.onBannerAdClicked();
            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {

            }
        });
        bannerMvHandler.load();
    }

    /**
     * 关闭底部横幅广告
     */
    @Override
    public void nextPage() {
        // Every banner load callback and the delayed load in showChapterContent check this flag.
        // init resets it in the next reader session.
        ConstantPrefs.setReaderBottomBannerAdClosed(context, true);
    }

    /**
     * 获取页面模型
     */
    @Override
    public ModelChapter2 getPageModel(int position) {
        // The adapter of the visible mode answers. The second pager's adapter is the fallback when
        // neither other view is visible.
        if (view.getRecyclerView().getVisibility() == View.VISIBLE) {
            return pageAdapter.getItem(position);
        } else if (view.getPager().getVisibility() == View.VISIBLE) {
            return readerAdapter.getItem(position);
        }
        return horizontalAdapter.getItem(position);
    }

    /**
     * 是否已到第一章
     */
    @Override
    public boolean isFirstPage() {
        return isFirstChapter;
    }

    /**
     * 是否已到最后一章
     */
    @Override
    public boolean isLastPage() {
        return isLastChapter;
    }

    /**
     * Runs after a login that a pay click started. The locked page at pendingIndex is updated if
     * it is still inside pageAdapter, then setMenuVisible(false) buys the chapter only when
     * auto-pay was on.
     */
    @Override
    public void refreshPage() {
        if (pageAdapter != null && pendingIndex < pageAdapter.getDataCount()) {
            pageAdapter.updateItem(pendingIndex);
        }
        setMenuVisible(false);
    }

    /**
     * Buys the chapter of currentPage. If its getBrightness value is above the stored goods
     * balance, the recharge screen opens. With show false and auto-pay off, nothing happens.
     * Otherwise buyChapter is sent with the chapter index from getPageCount and the auto-pay
     * choice, and progress shows until a callback ends it.
     */
    @Override
    public void setMenuVisible(final boolean show) {
        if (currentPage.getBrightness() > ConstantPrefs.getUserGoods(context)) {
            view.showRecharge();
        } else if (!show && !autoPayEnabled) {
        } else {
            view.showProgress();
            ApiClient.getInstance(context).buyChapter(currentPage.getMangaId(),
                    currentPage.getPageCount(), autoPayEnabled, new HttpRequest2.ResultCallback() {
                        @Override
                        public void onSuccess(final String response) {
                            // The new goods and gift goods balances are stored from the response
                            // before the UI update. A missing key or bad JSON throws
                            // JSONException, which is handled as a network error.
                            try {
                                JSONObject object = new JSONObject(response);
                                final int result = object.getInt("code");
                                final float goods = Float.valueOf(object.get("goods").toString());
                                final float giftGoods = Float.valueOf(object.get("giftGoods").toString());
                                ConstantPrefs.setUserGoods(context, goods);
                                ConstantPrefs.setUserGiftGoods(context, giftGoods);
                                if (!view.isDestroyed()) {
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.hideProgress();
                                            dbHelper.setAutoBuy(mangaDetail.getMangaId(), autoPayEnabled);
                                            // Any code other than 1201 counts as a completed
                                            // purchase. The page is unlocked in pageAdapter, a
                                            // toast appears only when show was true, and the
                                            // chapter is requested again: reloaded if the last
                                            // shown content was a reload, loaded forward
                                            // otherwise. showChapterPage drops this request if a
                                            // load is already running.
                                            if (result != 1201) {
                                                if (show) {
                                                    ToastUtils.show(context, R.string.succeeded);
                                                }
                                                pageAdapter.unlockItem(pendingIndex);
                                                showChapterPage(currentPage.getPageCount(), !pendingRefresh, pendingRefresh);
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Handled by the same callback's onError, which hides progress and
                                // shows the network error message.
                                onError(-100);
                            }
                        }

                        @Override
                        public void onError(int errorCode) {
                            if (!view.isDestroyed()) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.hideProgress();
                                        ToastUtils.show(context, R.string.error_load_data_network);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            if (!view.isDestroyed()) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.hideProgress();
                                        ToastUtils.show(context, R.string.error_no_network);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onUnauthorized() {
                            super.onUnauthorized();
                            if (!view.isDestroyed()) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        view.hideProgress();
                                        view.showLogin();
                                    }
                                });
                            }
                        }
                    });
        }
    }

}
