/*
 * Fills a six-span grid with header banners, popular titles, web comics and flattened
 * recommendation sections, first from the database cache and then from the network, and routes
 * taps on those rows to other activities. init starts a background HandlerThread for cache reads,
 * builds the grid and calls loadCachedData, updateEmptyState and loadOnlineData in that order.
 * Network results go through cacheAndShow (first page) or applySecondData and appendSecondData
 * (recommendation pages); each posts the shared lists' update with the adapter and view work to
 * uiHandler, so the lists change only on the UI thread. A loaded native ad is spliced into the
 * banner list as a type 5 entry. onDestroy clears both handlers and quits the worker thread.
 */
package com.norlerel.fragments.mall.featured;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.activities.WebViewActivity;
import com.norlerel.activities.category.CategoryActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.activities.mostpopular.MostPopularActivity;
import com.norlerel.activities.rank.RecommendActivity;
import com.norlerel.activities.webcomics.WebComicsCategoryActivity;
import com.norlerel.adapter.FeaturedAdapter;
import com.norlerel.adapter.FeaturedAdapterBase;
import com.norlerel.db.CacheRecord;
import com.norlerel.model.featured.ModelFeaturedFirst;
import com.norlerel.model.featured.ModelFeaturedHeaderBanner;
import com.norlerel.model.featured.ModelFeaturedMostPopular;
import com.norlerel.model.featured.ModelFeaturedRecommend;
import com.norlerel.model.featured.ModelFeaturedRecommendBanner;
import com.norlerel.model.featured.ModelFeaturedSecond;
import com.norlerel.model.featured.ModelFeaturedSecondData;
import com.norlerel.model.featured.ModelFeaturedWebComics;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ObjectSerializer;
import com.norlerel.utils.Logger;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.api.HttpRequest2;
import com.norlerel.utils.database.DBHelper;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADListener;
import com.mobi.sdk.ADNatived;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedFragmentPresenter implements FeaturedPresenterContract {

    /**
     * Message code that uiHandler answers by advancing the banner and posting the same message
     * again.
     */
    private static final int MSG_CHANGE_BANNER = 1;
    /**
     * Delay in milliseconds between banner advances, passed to sendEmptyMessageDelayed.
     */
    private static final int CHANGE_TIME_DELAY = 3500;

    Context context;
    DBHelper database;
    FeaturedView view;
    FeaturedRepository repository;
    private FeaturedAdapter adapter;
    private GridLayoutManager layoutManager;
    private Handler uiHandler;
    /**
     * Runs on handlerThread; only loadCachedData posts to it, which keeps the database reads off
     * the UI thread.
     */
    private Handler workHandler;
    private HandlerThread handlerThread;
    private ADNatived nativeAd;
    /**
     * The ad shown in the banner list, set to ads.get(0) each time insertAdBanner places one.
     */
    private AD currentAd;
    /**
     * hasMore and timestamp form the paging cursor for recommendation sections: both are taken
     * from the nextPage and timestamp fields of the last page response, loadMore sends the stored
     * timestamp, and refreshSecondPage restarts from "0".
     */
    private boolean hasMore = true;
    private String timestamp = "0";
    /**
     * Latest list delivered by the ad loader; only its first element is ever placed among the
     * banners.
     */
    private List<AD> ads = new ArrayList<>();
    /**
     * These four lists are written by the worker thread, the network callbacks and the UI
     * runnables, and are the lists passed to the adapter.
     */
    private List<ModelFeaturedHeaderBanner> banners = new ArrayList<>();
    private List<ModelFeaturedMostPopular> mostPopular = new ArrayList<>();
    private List<ModelFeaturedWebComics> webComics = new ArrayList<>();
    private List<ModelFeaturedSecondData> secondData = new ArrayList<>();
    private boolean bannerScheduled = false;
    /**
     * Set by loadOnlineData and consumed by refresh, which then reloads both pages once instead of
     * only the first.
     */
    private boolean onlineDataInitialized = false;

    public FeaturedFragmentPresenter(Context context, FeaturedView view) {
        this.context = context;
        this.database = DBHelper.getInstance(context);
        this.view = view;
        this.repository = new FeaturedRepositoryImpl(context);

        // A Handler built without a looper binds to the constructing thread's looper, so the
        // presenter must be created on the UI thread; every adapter and view update in this class
        // is posted here.
        this.uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_CHANGE_BANNER:
                        advanceBanner();
                        Logger.debug("FeaturedFragmentPresentImpl", "ChangeBanner MSG_CHANGE_BANNER");
                        // Removing first keeps at most one banner message pending, so a second
                        // trigger cannot double the rotation speed.
                        removeMessages(MSG_CHANGE_BANNER);
                        sendEmptyMessageDelayed(MSG_CHANGE_BANNER, CHANGE_TIME_DELAY);
                        break;
                }
            }
        };
    }

    @Override
    public boolean init() {
        // The worker thread has to be running before initViews, because loadInitialData posts the
        // cache read to workHandler straight away.
        handlerThread = new HandlerThread("feature", 5);
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper());
        initViews();
        return false;
    }

    private void initViews() {
        adapter = new FeaturedAdapter(context);
        // Six spans let a row hold one cell of 6, two of 3 or three of 2; setupSpanSizeLookup maps
        // each view type to one of these.
        layoutManager = new GridLayoutManager(context, 6);
        setupSpanSizeLookup();
        view.bindAdapter(adapter, layoutManager);
        setupAdapterListener();
        loadInitialData();
    }

    private void loadInitialData() {
        // loadCachedData only posts work to the worker, so updateEmptyState on the next line sees
        // the lists as they stand when init runs, before any cached rows are added.
        loadCachedData();
        updateEmptyState();
        loadOnlineData();
    }

    /**
     * Requests native ads only when the grid already has rows and the stored preference allows the
     * featured banner ad. A new loader is built when none exists or no ad has been received yet;
     * otherwise the existing loader is asked again. On success the result replaces ads and
     * insertAdBanner splices it into the banners, unless the view is already destroyed; errors,
     * clicks and impressions are only logged.
     */
    void loadAd() {
        if (adapter.getItemCount() != 0) {
            if (ConstantPrefs.getAdFeaturedBannerShow(context)) {
                Logger.debug("FeaturedFragmentPresentImpl", "loadAd start");
                if (nativeAd == null || ads.size() == 0) {
                    nativeAd = new ADNatived(context, context.getString(R.string.altamob_placement_id_hot), 1);
                }
                nativeAd.loadAd(new ADListener() {
                    @Override
                    public void onLoaded(List<AD> list, String s) {
                        Logger.debug("FeaturedFragmentPresentImpl", "loadAd  onLoaded size = " + list.size() + " s = " + s);
                        if (!view.isDestroyed()) {
                            ads = list;
                            insertAdBanner();
                            Logger.debug("FeaturedFragmentPresentImpl", "loadAd  onLoaded all size = " + ads.size() + " s = " + s);
                        }
                    }

                    @Override
                    public void onError(ADError altamobError, String s) {
                        Logger.debug("FeaturedFragmentPresentImpl", "loadAd onError s = " + s + " altamobError = " + altamobError.getMessage());
                    }

                    @Override
                    public void onClick(AD altamob, String s) {
                        Logger.debug("FeaturedFragmentPresentImpl", "loadAd onClick");
                    }

                    @Override
                    public void onShowed(AD altamob, String s) {
                        Logger.debug("FeaturedFragmentPresentImpl", "loadAd onShowed");
                    }
                });
            }
        }
    }

    // Places the ad banner (type 5) at index 2, or after the last banner of a shorter list,
    // replacing an ad banner that is already there.
    private void insertAdBanner() {
        int adSize = ads.size();
        int size = banners.size();
        // With no banners or no ads nothing changes, so an ad is never shown as the only header
        // item.
        if (size != 0 && adSize >= 1) {
            int insertAdPosition;
            // Worked cases: five banners give slot 2; a type 5 entry there is replaced, otherwise
            // the ad is inserted at 2 and later banners shift right. Two banners give slot 1; a
            // non-ad there moves the slot to 2, so the ad is appended at the end. One banner gives
            // slot 0, and the ad goes to index 1 unless slot 0 already holds an ad.
            if (size > 2) {
                insertAdPosition = 2;
            } else {
                insertAdPosition = size - 1;
            }
            if (banners.get(insertAdPosition).getType() == 5) {
                banners.remove(insertAdPosition);
            } else if (insertAdPosition < 2) {
                insertAdPosition += 1;
            }
            {
                ModelFeaturedHeaderBanner item = new ModelFeaturedHeaderBanner();
                item.setType(5);
                item.setCover(ads.get(0).getCover_url());
                banners.add(insertAdPosition, item);
                // Only the first ad is used; it is passed to the adapter together with the loader
                // and the updated banner list.
                currentAd = ads.get(0);
                adapter.setBannerAd(banners, currentAd, nativeAd);
            }
        }
    }

    private void updateAdVisibility() {
        if (adapter.getItemCount() != 0) {
            if (!ConstantPrefs.getFeaturedVideoShow(context)) {
            }
        }
    }

    /**
     * Runs on the worker thread: reads the records saved by cacheAndShow and refreshSecondPage
     * under the same four keys, then posts a single UI update that appends whatever deserialized
     * to the shared lists and shows all of them. Recommendation sections are cached in raw form and
     * flattened here by buildSecondData. A missing record or a null decode leaves that list
     * unchanged, and the lists are appended to rather than cleared.
     */
    private void loadCachedData() {
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final List<ModelFeaturedHeaderBanner> cachedBanners = new ArrayList<>();
                final List<ModelFeaturedMostPopular> cachedMostPopular = new ArrayList<>();
                final List<ModelFeaturedWebComics> cachedWebComics = new ArrayList<>();
                final List<ModelFeaturedSecondData> cachedSecondData = new ArrayList<>();
                CacheRecord cacheSync = database.getCache("featured_header_banner_new");
                if (cacheSync != null) {
                    if (ObjectSerializer.deserialize(cacheSync.getData()) != null) {
                        cachedBanners.addAll((List<ModelFeaturedHeaderBanner>) ObjectSerializer.deserialize(cacheSync.getData()));
                    }
                }
                cacheSync = database.getCache("featured_most_popular");
                if (cacheSync != null) {
                    if (ObjectSerializer.deserialize(cacheSync.getData()) != null) {
                        cachedMostPopular.addAll((Collection<? extends ModelFeaturedMostPopular>) ObjectSerializer.deserialize(cacheSync.getData()));
                    }
                }
                cacheSync = database.getCache("featured_web_comics");
                if (cacheSync != null) {
                    if (ObjectSerializer.deserialize(cacheSync.getData()) != null) {
                        cachedWebComics.addAll((Collection<? extends ModelFeaturedWebComics>) ObjectSerializer.deserialize(cacheSync.getData()));
                    }
                }
                cacheSync = database.getCache("featured_recommend_list");
                if (cacheSync != null) {
                    if (ObjectSerializer.deserialize(cacheSync.getData()) != null) {
                        ArrayList<ModelFeaturedSecond> data3 = new ArrayList<>();
                        data3.addAll((Collection<? extends ModelFeaturedSecond>) ObjectSerializer.deserialize(cacheSync.getData()));
                        cachedSecondData.addAll(buildSecondData(data3));
                    }
                }
                // Skips the UI update when the view was destroyed while the cache was being read.
                if (!view.isDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            banners.addAll(cachedBanners);
                            mostPopular.addAll(cachedMostPopular);
                            webComics.addAll(cachedWebComics);
                            secondData.addAll(cachedSecondData);
                            adapter.setData(banners, mostPopular, webComics);
                            adapter.setSecondData(secondData);
                            onContentReady();
                        }
                    });
                }
            }
        });
    }

    // Flattens each section into a title row, a banner row and one row per recommendation;
    // an entry without a manga id becomes the "more" row.
    private List<ModelFeaturedSecondData> buildSecondData(List<ModelFeaturedSecond> rawData) {
        List<ModelFeaturedSecondData> data = new ArrayList<>();
        for (ModelFeaturedSecond parent : rawData) {
            ModelFeaturedSecondData title = new ModelFeaturedSecondData();
            title.setType(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_TITLE.ordinal());
            title.setTitle(parent.getTitle());
            title.setId(parent.getId());
            data.add(title);
            ModelFeaturedSecondData banner = new ModelFeaturedSecondData();
            banner.setType(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_BANNER.ordinal());
            banner.setId(parent.getId());
            banner.setBanner(parent.getBanner());
            data.add(banner);
            // Example: a section whose list is [A, B, C] with C lacking a manga id yields title,
            // banner, content A (index 0), content B (index 1) and more (index 2); index keeps the
            // position in the source list.
            for (int i = 0; i < parent.getRecommendList().size(); i++) {
                ModelFeaturedRecommend child = (ModelFeaturedRecommend) parent.getRecommendList().get(i);
                // Both network paths append a newly constructed ModelFeaturedRecommend to every
                // section; when its manga id is empty it ends up here as the more row, which
                // carries the section cover instead of a recommendation.
                if (TextUtils.isEmpty(child.getMangaId())) {
                    ModelFeaturedSecondData more = new ModelFeaturedSecondData();
                    more.setType(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_MORE.ordinal());
                    more.setId(parent.getId());
                    more.setCover(parent.getCover());
                    more.setIndex(i);
                    data.add(more);
                } else {
                    ModelFeaturedSecondData mfsd = new ModelFeaturedSecondData();
                    mfsd.setType(FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_CONTENT.ordinal());
                    mfsd.setId(parent.getId());
                    mfsd.setRecommend(child);
                    mfsd.setIndex(i);
                    data.add(mfsd);
                }
            }
        }
        return data;
    }

    private void updateEmptyState() {
        // Banners alone do not count as content; the page is empty only when all three of these
        // lists are.
        boolean isEmpty = mostPopular.isEmpty() && secondData.isEmpty() && webComics.isEmpty();
        if (isEmpty) {
            view.showEmpty();
        } else {
            view.showContent();
        }
    }

    private void setupAdapterListener() {
        adapter.setListener(new FeaturedAdapter.FeaturedAdapterListener() {
            @Override
            public void onHeaderBannerClick(int position, ModelFeaturedHeaderBanner banner) {
                Analytics.logEvent("count_favourite_click");
                switch (banner.getType()) {
                    case 1:
                        Intent intent1 = new Intent(context, CategoryActivity.class);
                        intent1.putExtra("category", banner.getLinkContent());
                        context.startActivity(intent1);
                        break;
                    case 2:
                        // Event source 9 is passed for ordinary banners and 17 when bannerType is
                        // 1, which also logs its own event.
                        int eventSource = 9;
                        if (banner.getBannerType() == 1) {
                            eventSource = 17;
                            Analytics.logEvent("count_explosion_banner_click");
                        }
                        Analytics.logEvent("count_recommend_manga_click");
                        context.startActivity(new Intent(context, DetailsActivity.class)
                                .putExtra("manga_id", banner.getLinkContent())
                                .putExtra("event_source", eventSource));
                        break;
                    case 3:
                        context.startActivity(new Intent(context, RecommendActivity.class)
                                .putExtra("recommend_id", banner.getLinkContent()));
                        break;
                    case 4:
                        context.startActivity(new Intent(context, WebViewActivity.class)
                                .putExtra("url", banner.getLinkContent()));
                        break;
                }
            }

            @Override
            public void onMostPopularClick(int position, ModelFeaturedMostPopular item) {
                Analytics.logEvent("count_recommend_manga_click");
                context.startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("manga_id", item.getMangaId())
                        .putExtra("event_source", 9));
            }

            @Override
            public void onMoreMostPopularClick() {
                context.startActivity(new Intent(context, MostPopularActivity.class));
            }

            @Override
            public void onRecommendBannerClick(ModelFeaturedRecommendBanner banner) {
                Analytics.logEvent("count_recommend_manga_click");
                context.startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("manga_id", banner.getLinkContent())
                        .putExtra("event_source", 9));
            }

            @Override
            public void onRecommendClick(ModelFeaturedRecommend recommend) {
                Analytics.logEvent("count_recommend_manga_click");
                context.startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("manga_id", recommend.getMangaId())
                        .putExtra("event_source", 9));
            }

            @Override
            public void onRecommendCoverClick(String id) {
                context.startActivity(new Intent(context, RecommendActivity.class)
                        .putExtra("recommend_id", id));
            }

            @Override
            public void onGenderChangeClick() {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.show(context, R.string.error_no_network);
                } else if (!view.isSwitchingSex()) {
                    Analytics.logEvent("click_sex_button");
                    adapter.notifyItemChanged(adapter.getHeaderCount());
                    if (ConstantPrefs.getGender(context) == 1) {
                        ConstantPrefs.setGender(context, 2);
                        view.setGender(1);
                    } else {
                        ConstantPrefs.setGender(context, 1);
                        view.setGender(2);
                    }
                }
            }

            @Override
            public void onWebComicsClick(int position, ModelFeaturedWebComics item) {
                Analytics.logEvent("click_manhua_page_bookstore_featured");
                context.startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("manga_id", item.getMangaId())
                        .putExtra("event_source", 13));
            }

            @Override
            public void onWebComicsMoreClick() {
                context.startActivity(new Intent(context, WebComicsCategoryActivity.class));
            }
        });
    }

    private void setupSpanSizeLookup() {
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Any type not listed keeps the default full width of 6. Example: three
                // recommendation content or more cells of 2 fill one row, and popular or web
                // comics cells of 3 fill a row in pairs.
                byte spanSizeInt = 6;
                int type = adapter.getItemViewType(position);
                if (type == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_HEADER.ordinal() || type == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_TITLE.ordinal()) {
                    spanSizeInt = 6;
                } else if (type == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_CONTENT.ordinal()) {
                    spanSizeInt = 3;
                } else if (type == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_WEB_COMICS_TITLE.ordinal()) {
                    spanSizeInt = 6;
                } else if (type == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_WEB_COMICS_CONTENT.ordinal()) {
                    spanSizeInt = 3;
                } else if (type == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_WEB_COMICS_MORE.ordinal()) {
                    spanSizeInt = 6;
                } else if (type == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_TITLE.ordinal()) {
                    spanSizeInt = 6;
                } else if (type == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_BANNER.ordinal()) {
                    spanSizeInt = 6;
                } else if (type == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_CONTENT.ordinal()) {
                    spanSizeInt = 2;
                } else if (type == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_MORE.ordinal()) {
                    spanSizeInt = 2;
                } else if (type == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_FOOTER.ordinal()) {
                    spanSizeInt = 6;
                }
                return spanSizeInt;
            }
        });
    }

    /**
     * Called on each banner tick of uiHandler; the view decides how the banner moves.
     */
    private void advanceBanner() {
        view.notifyBannerChanged();
    }

    /**
     * Dropping the pending message ends the self-rescheduling loop in uiHandler; onStop calls
     * this.
     */
    private void stopBannerRotation() {
        uiHandler.removeMessages(MSG_CHANGE_BANNER);
        bannerScheduled = false;
    }

    private void onContentReady() {
    }

    public void refreshAll() {
        // Starts both page requests; each callback updates only its own lists.
        refreshFirstPage();
        refreshSecondPage();
    }

    @Override
    public void reload() {
        // Only re-runs the network check and delayed load-more; the cache is not read again.
        Logger.debug("FeaturedFragmentPresentImpl", "reload");
        loadOnlineData();
    }

    @Override
    public void onStop() {
        stopBannerRotation();
    }

    @Override
    public void onStart() {
        onStartHook();
    }

    @Override
    public boolean hasMore() {
        return hasMore;
    }

    @Override
    public void loadMore() {
        repository.loadRecommend(timestamp, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("FeaturedFragmentPresentImpl", "refreshRecommend response = " + result);
                String data1;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    data1 = jsonObject.getJSONArray("list").toString();
                    timestamp = jsonObject.getString("timestamp");
                    hasMore = jsonObject.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                // A null result from CommUtils.fromJson is handled as the same failure as bad
                // JSON.
                List<ModelFeaturedSecond> data2 = CommUtils.fromJson(data1, new TypeToken<List<ModelFeaturedSecond>>() {
                }.getType());
                if (data2 == null) {
                    onError(-1000);
                } else {
                    for (ModelFeaturedSecond element : data2) {
                        ModelFeaturedRecommend more = new ModelFeaturedRecommend();
                        element.getRecommendList().add(more);
                    }
                    List<ModelFeaturedSecondData> data3 = buildSecondData(data2);
                    // Rows are built even after the view is gone, but are only appended while it
                    // is alive.
                    if (!view.isDestroyed()) {
                        appendSecondData(data3);
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                if (!view.isDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setLoadMoreEnabled(false);
                            ToastUtils.show(context, R.string.error_load_data);
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                if (!view.isDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setLoadMoreEnabled(false);
                            ToastUtils.show(context, R.string.error_load_data_network);
                        }
                    });
                    // The superclass handler runs only while the view is alive, after the UI work
                    // has been posted.
                    super.onNoNetwork();
                }
            }
        });
    }

    private void setHasMore(boolean hasMore) {
        // Keeps the field and the view's load-more toggle in step; applySecondData and
        // appendSecondData call it with the field itself so the value parsed by a network callback
        // reaches the view on the UI thread.
        this.hasMore = hasMore;
        if (hasMore) {
            view.setLoadMoreEnabled(true);
        } else {
            view.setLoadMoreEnabled(false);
        }
    }

    private void onStartHook() {
    }

    void loadOnlineData() {
        // The flag is set even when offline, so the next refresh still reloads both pages. With a
        // network it shows content and, 500 ms later on the UI thread, asks the view to load more;
        // without one the screen is left as it is.
        onlineDataInitialized = true;
        boolean netSync = NetworkUtils.isNetworkAvailable(context);
        Logger.debug("FeaturedFragmentPresentImpl", "initOnlineData is_network_available = " + netSync);
        if (netSync) {
            view.showContent();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.loadMore();
                }
            }, 500L);
        }
    }

    /**
     * Posts the replacement of the three first-page lists, which the adapter shares, to the UI
     * thread and then writes the new lists to the cache on the calling thread. On the UI thread
     * loadAd runs first, so its item-count check sees the adapter's earlier rows; after the new
     * data is set, insertAdBanner re-adds an ad already held in ads, because clearing banners
     * dropped the old ad entry.
     */
    private void cacheAndShow(final List<ModelFeaturedHeaderBanner> data1, final List<ModelFeaturedMostPopular> data2, final List<ModelFeaturedWebComics> data3) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                banners.clear();
                mostPopular.clear();
                webComics.clear();
                banners.addAll(data1);
                mostPopular.addAll(data2);
                webComics.addAll(data3);
                loadAd();
                adapter.setData(banners, mostPopular, webComics);
                insertAdBanner();
                onContentReady();
                view.hideLoading();
                updateAdVisibility();
            }
        });
        database.saveCache(ObjectSerializer.serialize(data1), "featured_header_banner_new");
        database.saveCache(ObjectSerializer.serialize(data2), "featured_most_popular");
        database.saveCache(ObjectSerializer.serialize(data3), "featured_web_comics");
    }

    /**
     * Replaces all recommendation rows and hands the adapter the full list, as used for the first
     * page.
     */
    private void applySecondData(final List<ModelFeaturedSecondData> data) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                secondData.clear();
                secondData.addAll(data);
                setHasMore(hasMore);
                adapter.setSecondData(secondData);
                view.hideLoading();
            }
        });
    }

    /**
     * Adds only the new page and passes just those rows to the adapter, which must already hold
     * the earlier ones.
     */
    private void appendSecondData(final List<ModelFeaturedSecondData> data) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                secondData.addAll(data);
                setHasMore(hasMore);
                adapter.appendSecondData(data);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The ad is released, then every pending UI message, including the banner tick, is dropped
        // and uiHandler is nulled; several callbacks check that null before posting. The worker
        // queue is cleared and its thread quit last.
        releaseAd();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    private void releaseAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    @Override
    public void refresh() {
        // After loadOnlineData the first refresh reloads both pages and clears the flag; later
        // refreshes reload only the first page until loadOnlineData runs again.
        if (onlineDataInitialized) {
            refreshAll();
            onlineDataInitialized = false;
        } else {
            refreshFirstPage();
        }
    }

    public void refreshFirstPage() {
        // Parses the whole body as ModelFeaturedFirst and stores its timestamp, popular book count
        // and popular cover in preferences; banners, list and recommendList then become the
        // banner, most popular and web comics sections. Failures post an empty-state check, hide
        // loading and show a toast on the UI thread.
        repository.loadFirst(new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("FeaturedFragmentPresentImpl", "refreshFirst response = " + result);
                ModelFeaturedFirst data = CommUtils.fromJson(result, ModelFeaturedFirst.class);
                // A null parse result, or a destroyed view, leaves the screen and the cache
                // unchanged.
                if (data != null && !view.isDestroyed()) {
                    ConstantPrefs.setFeaturedPart1Timestamp(context, data.getTimestamp());
                    ConstantPrefs.setFeaturedPart1PopularBookcount(context, data.getPopularBookCount());
                    ConstantPrefs.setFeaturedPart1PopularCover(context, data.getPopularCover());
                    cacheAndShow(data.getBanners(), data.getList(), data.getRecommendList());
                }
            }

            @Override
            public void onError(int errorCode) {
                if (!view.isDestroyed() && uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateEmptyState();
                            view.hideLoading();
                            ToastUtils.show(context, R.string.error_load_data);
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                if (!view.isDestroyed() && uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateEmptyState();
                            view.hideLoading();
                            ToastUtils.show(context, R.string.error_load_data_network);
                        }
                    });
                    super.onNoNetwork();
                }
            }
        });
    }

    public void refreshSecondPage() {
        // Always requests page "0" and resets timestamp and hasMore from the response, so later
        // loadMore calls continue from this page. Unlike loadMore it caches the sections and
        // replaces the rows instead of appending them. Errors only refresh the empty state and
        // hide loading, with no toast.
        repository.loadSecond("0", new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.debug("FeaturedFragmentPresentImpl", "refreshSecond response = " + result);
                String data1;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    data1 = jsonObject.getJSONArray("list").toString();
                    timestamp = jsonObject.getString("timestamp");
                    hasMore = jsonObject.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                List<ModelFeaturedSecond> data2 = CommUtils.fromJson(data1, new TypeToken<List<ModelFeaturedSecond>>() {
                }.getType());
                if (data2 == null) {
                    onError(-1000);
                } else {
                    for (ModelFeaturedSecond second : data2) {
                        ModelFeaturedRecommend recommendMore = new ModelFeaturedRecommend();
                        second.getRecommendList().add(recommendMore);
                    }
                    // The cached sections already hold the appended entries, so buildSecondData in
                    // loadCachedData produces the same more rows without adding them again.
                    database.saveCache(ObjectSerializer.serialize(data2), "featured_recommend_list");
                    List<ModelFeaturedSecondData> data3 = buildSecondData(data2);
                    if (!view.isDestroyed()) {
                        Logger.debug("FeaturedFragmentPresentImpl", "refreshSecond  start");
                        applySecondData(data3);
                        Logger.debug("FeaturedFragmentPresentImpl", "refreshSecond  end");
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
                Logger.debug("FeaturedFragmentPresentImpl", "refreshSecond failure = " + errorCode);
                if (!view.isDestroyed() && uiHandler != null) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateEmptyState();
                            view.hideLoading();
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                Logger.debug("FeaturedFragmentPresentImpl", "refreshSecond failure = ");
                if (!view.isDestroyed()) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateEmptyState();
                            view.hideLoading();
                        }
                    });
                    super.onNoNetwork();
                }
            }
        });
    }

}
