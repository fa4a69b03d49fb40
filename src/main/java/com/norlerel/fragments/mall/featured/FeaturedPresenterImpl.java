/*
 * Runs the featured storefront screen: it builds a six-column grid adapter, fills it first from
 * the local cache and then from network responses, and turns item clicks into activity launches.
 * Network callbacks parse the data, and the list and adapter updates are posted onto the shared
 * handler. The cache writes happen directly in the callback. The same handler drives header-banner
 * auto scroll through message 1, with the scheduled flag keeping at most one tick armed from the
 * start and stop paths. Most paths need the adapter that init creates, and onDestroy drops the
 * handler and ad objects.
 */
package com.norlerel.fragments.mall.featured;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.activities.WebViewActivity;
import com.norlerel.activities.category.CategoryActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.activities.mostpopular.MostPopularActivity;
import com.norlerel.activities.rank.RecommendActivity;
import com.norlerel.adapter.FeaturedAdapter;
import com.norlerel.adapter.FeaturedAdapterBase;
import com.norlerel.db.Cache;
import com.norlerel.model.featured.ModelFeaturedFirst;
import com.norlerel.model.featured.ModelFeaturedHeaderBanner;
import com.norlerel.model.featured.ModelFeaturedMostPopular;
import com.norlerel.model.featured.ModelFeaturedRecommend;
import com.norlerel.model.featured.ModelFeaturedRecommendBanner;
import com.norlerel.model.featured.ModelFeaturedSecond;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.ObjectSerializer;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.HttpClient;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADNatived;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeaturedPresenterImpl implements FeaturedPresenter {
    /**
     * Issues the featured, theme-list and hot-theme-list requests; created once in the
     * constructor.
     */
    FeaturedApi dataSource;
    FeaturedView view;
    Context context;
    MangaDbManager cacheStore;
    private FeaturedAdapter adapter;
    private GridLayoutManager layoutManager;
    private ADNatived nativeAdView;
    private AD adView;
    private NativeAd fbNativeAd;
    /**
     * Written by both loadRecommendList and loadMore responses, read by hasMore and mirrored to
     * the view through updateHasMore.
     */
    private boolean hasNextPage = true;
    /**
     * Paging cursor for loadMore, starting at "0"; loadRecommendList always requests "0" and then
     * replaces this with the response's value, and each loadMore page replaces it again.
     */
    private String timestamp = "0";
    /**
     * These three lists are owned here and handed to the adapter; network updates clear and refill
     * them inside posted tasks rather than replacing the references.
     */
    private List<ModelFeaturedHeaderBanner> headerBanners = new ArrayList<>();
    private List<ModelFeaturedMostPopular> mostPopular = new ArrayList<>();
    private List<ModelFeaturedSecond> recommendList = new ArrayList<>();
    // Message 1 advances the header banner and re-arms itself every 3 seconds
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                advanceBanner();
                // Removing before re-sending keeps a single pending tick, so the banner advances
                // once every 3 s (3 s, 6 s, 9 s...) until stopAutoScroll or onDestroy clears the
                // message.
                removeMessages(1);
                sendEmptyMessageDelayed(1, 3000L);
            }
        }
    };
    /**
     * True once scheduleAutoScroll or startAutoScroll has armed the tick; only stopAutoScroll
     * resets it, so both schedulers return early while the loop is running.
     */
    private boolean scheduled = false;
    /**
     * Set by loadNetworkData and consumed by onShow, which then runs a full reload instead of
     * refreshing only the first page.
     */
    private boolean pendingReload = false;

    /**
     * Only wires dependencies; no views or data exist until init runs.
     */
    public FeaturedPresenterImpl(Context context, FeaturedView view) {
        this.context = context;
        cacheStore = MangaDbManager.getInstance(context);
        this.view = view;
        dataSource = new FeaturedApiImpl(context);
    }

    @Override
    public boolean init() {
        setupViews();
        return false;
    }

    /**
     * Order matters: the adapter must exist before the span lookup and listener reference it, and
     * loadData runs last so the cached lists have an adapter to go into.
     */
    private void setupViews() {
        adapter = new FeaturedAdapter(context);
        layoutManager = new GridLayoutManager(context, 6);
        setSpanSizeLookup();
        view.bindAdapter(adapter, layoutManager);
        setItemClickListener();
        loadData();
    }

    /**
     * The cache is read before the empty check, so cached content suppresses the empty state while
     * the network refresh is pending.
     */
    private void loadData() {
        loadCachedData();
        updateEmptyState();
        loadNetworkData();
    }

    /**
     * Each call destroys any previous ad and builds a new one from a placement string resource; on
     * load it tries to add ads to the adapter, and load errors, clicks and impressions are
     * ignored.
     */
    private void loadNativeAd() {

        if (fbNativeAd != null) {
            fbNativeAd.destroy();
            fbNativeAd = null;
        }

        // After the destroy above the field is always null here, so a fresh ad is created on every
        // call.
        if (fbNativeAd == null) {
            fbNativeAd = new NativeAd(context, context.getString(R.string.fan_featured_content));
        }

        fbNativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (view.isDestroyed() || ad == null) {
                    return;
                }

                insertNativeAds();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        fbNativeAd.loadAd();
    }


    private void insertNativeAds() {
        // Ads are skipped while the adapter holds fewer than two items.
        if (adapter.getItemCount() < 2) {
            return;
        }

        // Ads are inserted only if one of the two sources has content: a native view, or a loaded
        // ad whose getAdCoverImage() is non-null.
        if (nativeAdView == null && (fbNativeAd == null || fbNativeAd.getAdCoverImage() == null)) {
            return;
        }

        adapter.setAd(adView, nativeAdView, fbNativeAd);
    }

    /**
     * Appends each cached list when its key exists and deserializes to non-null; a missing or
     * empty cache leaves the list as it was. The adapter is bound either way, and the banner tick
     * is armed even with no banners, since scheduleAutoScroll does not check the count.
     */
    private void loadCachedData() {
        Cache cache = cacheStore.findCache("featured_header_banner");
        if (cache != null) {
            if (ObjectSerializer.deserialize(cache.getObject()) != null) {
                headerBanners.addAll((List<ModelFeaturedHeaderBanner>) ObjectSerializer.deserialize(cache.getObject()));
            }
        }
        cache = cacheStore.findCache("featured_most_popular");
        if (cache != null) {
            if (ObjectSerializer.deserialize(cache.getObject()) != null) {
                mostPopular.addAll((List<ModelFeaturedMostPopular>) ObjectSerializer.deserialize(cache.getObject()));
            }
        }
        cache = cacheStore.findCache("featured_recommend_list");
        if (cache != null) {
            if (ObjectSerializer.deserialize(cache.getObject()) != null) {
                recommendList.addAll((List<ModelFeaturedSecond>) ObjectSerializer.deserialize(cache.getObject()));
            }
        }

        adapter.setBannersAndPopular(headerBanners, mostPopular);
        adapter.setSecondList(recommendList);

        scheduleAutoScroll();
    }

    /**
     * Banners are not considered: the empty state shows only when both the popular and recommend
     * lists are empty.
     */
    private void updateEmptyState() {
        if (mostPopular.isEmpty() && recommendList.isEmpty()) {
            view.showEmptyState();
        } else {
            view.showContent();
        }
    }

    private void setItemClickListener() {
        adapter.setListener(new FeaturedAdapter.FeaturedListener() {
            @Override
            public void onHeaderBannerClick(int position, ModelFeaturedHeaderBanner data) {
                // Types 1 to 4 open category, details, recommend and web pages with the link
                // content. Any other type, including the type 5 divider from insertDivider, does
                // nothing.
                switch (data.getType()) {
                    case 1:
                        Intent intent1 = new Intent(context, CategoryActivity.class);
                        intent1.putExtra("category", data.getLinkContent());
                        context.startActivity(intent1);
                        break;
                    case 2:
                        context.startActivity(new Intent(context, DetailsActivity.class)
                                .putExtra("manga_id", data.getLinkContent())
                                .putExtra("event_source", 9));
                        break;
                    case 3:
                        context.startActivity(new Intent(context, RecommendActivity.class)
                                .putExtra("recommend_id", data.getLinkContent()));
                        break;
                    case 4:
                        context.startActivity(new Intent(context, WebViewActivity.class)
                                .putExtra("url", data.getLinkContent()));
                        break;
                }
            }

            @Override
            public void onMostPopularClick(int position, ModelFeaturedMostPopular data) {
                context.startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("manga_id", data.getMangaId())
                        .putExtra("event_source", 9));
            }

            @Override
            public void onMostPopularMoreClick() {
                context.startActivity(new Intent(context, MostPopularActivity.class));
            }

            @Override
            public void onRecommendBannerClick(ModelFeaturedRecommendBanner data) {
                context.startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("manga_id", data.getLinkContent())
                        .putExtra("event_source", 9));
            }

            @Override
            public void onRecommendClick(ModelFeaturedRecommend data) {
                context.startActivity(new Intent(context, DetailsActivity.class)
                        .putExtra("manga_id", data.getMangaId())
                        .putExtra("event_source", 9));
            }

            @Override
            public void onSecondItemClick(String recommendId) {
                context.startActivity(new Intent(context, RecommendActivity.class)
                        .putExtra("recommend_id", recommendId));
            }

            @Override
            public void onGenderClick() {
                // With no network or a refresh in progress the toggle is ignored, so gender and
                // sort mode stay unchanged.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    ToastUtils.showToastById(context, R.string.error_no_network);
                    return;
                }
                if (view.isRefreshing()) {
                    return;
                }
                // Refreshes the row just after the header rows, whose position equals
                // getHeaderCount, before the gender changes.
                adapter.notifyItemChanged(adapter.getHeaderCount());
                // Toggles between the two values: stored gender 1 becomes 2 with sort mode 1, and
                // anything else becomes 1 with sort mode 2.
                if (ConstantPrefs.getGender(context) == 1) {
                    ConstantPrefs.setGender(context, 2);
                    view.setSortMode(1);
                } else {
                    ConstantPrefs.setGender(context, 1);
                    view.setSortMode(2);
                }
            }
        });
    }

    private void setSpanSizeLookup() {
        // Spans are taken out of 6 columns: title, banner, header and footer rows fill the width,
        // most-popular content takes 3 (two per row), and recommend content and "more" cells take
        // 2 (three per row). Unknown types fall back to full width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemType = adapter.getItemViewType(position);
                if (itemType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()) {
                    return 6;
                } else if (itemType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_TITLE.ordinal()) {
                    return 6;
                } else if (itemType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_MOST_POPULAR_CONTENT.ordinal()) {
                    return 3;
                } else if (itemType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_TITLE.ordinal()) {
                    return 6;
                } else if (itemType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_BANNER.ordinal()) {
                    return 6;
                } else if (itemType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_CONTENT.ordinal()) {
                    return 2;
                } else if (itemType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_RECOMMEND_MORE.ordinal()) {
                    return 2;
                } else if (itemType == FeaturedAdapterBase.ITEM_TYPE.ITEM_TYPE_FOOTER.ordinal()) {
                    return 6;
                } else {
                    return 6;
                }
            }
        });
    }

    private void advanceBanner() {
        // The tick only signals the view; scrolling the banner itself happens there.
        view.onAutoScrollTick();
    }

    private void stopAutoScroll() {
        // Clearing the flag together with the message lets the next scheduleAutoScroll or
        // startAutoScroll arm the loop again.
        handler.removeMessages(1);
        scheduled = false;
    }

    private void scheduleAutoScroll() {
        if (scheduled) {
            return;
        }
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 3000L);
        scheduled = true;
    }

    /**
     * The two requests run independently, and each posts its own update and onLoadFinished call.
     */
    public void reloadAll() {
        loadFirstPage();
        loadRecommendList();
    }

    @Override
    public void onStart() {
        // Before init (the first run's gender choice) there is no adapter to load into; init loads then.
        if (adapter != null) loadNetworkData();
    }

    @Override
    public void onPause() {
        // Stops the banner loop while paused; onResume restarts it only if banners exist.
        stopAutoScroll();
    }

    @Override
    public void onResume() {
        startAutoScroll();
    }

    @Override
    public boolean hasMore() {
        return hasNextPage;
    }

    @Override
    public void loadMore() {

        // Requests the page after the current timestamp; a JSON error or an unparseable list is
        // routed to onError(-1000), which disables load-more and shows an error toast.
        dataSource.getHotThemeList(timestamp, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                String list;
                try {
                    JSONObject json = new JSONObject(result);
                    list = json.getJSONArray("list").toString();
                    timestamp = json.getString("timestamp");
                    hasNextPage = json.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                List<ModelFeaturedSecond> data = CommUtils.fromJson(list, new TypeToken<List<ModelFeaturedSecond>>() {
                }.getType());
                if (data == null) {
                    onError(-1000);
                    return;
                }

                // An empty ModelFeaturedRecommend is appended to each group's recommend list
                // before the data is handed on.
                for (ModelFeaturedSecond model : data) {
                    model.getRecommendList().add(new ModelFeaturedRecommend());
                }
                // The cursor and hasNextPage are already updated at this point even when the view
                // is gone; only the list update is skipped.
                if (view.isDestroyed()) {
                    return;
                }
                appendRecommend(data);
            }

            @Override
            public void onError(int errno) {
                if (view.isDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setLoadMoreEnabled(false);
                        ToastUtils.showToastById(context, R.string.error_load_data);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                if (view.isDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setLoadMoreEnabled(false);
                        ToastUtils.showToastById(context, R.string.error_load_data_network);
                    }
                });
                super.onNoNetwork();
            }
        });
    }

    /**
     * Stores the flag and passes the same value to the view's load-more switch.
     */
    private void updateHasMore(boolean more) {
        hasNextPage = more;
        if (more) {
            view.setLoadMoreEnabled(true);
        } else {
            view.setLoadMoreEnabled(false);
        }
    }

    private void startAutoScroll() {
        // Unlike scheduleAutoScroll, this arms the tick only when at least one header banner
        // exists.
        if (headerBanners.size() > 0) {
            if (scheduled) {
                return;
            }
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 3000L);
            scheduled = true;
        }
    }

    /**
     * No request is made here: the flag is set even without network, and with network the view
     * shows content and is told to refresh after 500 ms. The requests themselves run from onShow.
     */
    void loadNetworkData() {
        pendingReload = true;
        if (NetworkUtils.isNetworkAvailable(context)) {
            view.showContent();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.onNetworkRefreshed();
                }
            }, 500);
        }
    }

    /**
     * The lists are replaced, bound to the adapter and given the divider in the posted task.
     */
    private void updateBannersAndPopular(List<ModelFeaturedHeaderBanner> banners, List<ModelFeaturedMostPopular> popular) {
        // The posted task clears and refills the presenter lists before binding them, so the
        // adapter never sees a half-replaced list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                headerBanners.clear();
                mostPopular.clear();

                headerBanners.addAll(banners);
                mostPopular.addAll(popular);

                // A new ad is loaded only when the adapter already has items, since
                // insertNativeAds needs at least two.
                if ( adapter.getItemCount() != 0) {
                    loadNativeAd();
                }
                // The divider goes into the freshly filled list before binding, so the adapter
                // receives banners with the divider included.
                insertDivider();
                adapter.setBannersAndPopular(headerBanners, mostPopular);
                scheduleAutoScroll();
                view.onLoadFinished();
            }
        });
        // Saves the received lists, so the cache holds banners without the divider.
        cacheStore.saveCache(ObjectSerializer.serialize(banners), "featured_header_banner");
        cacheStore.saveCache(ObjectSerializer.serialize(popular), "featured_most_popular");
    }

    // Puts a type 5 entry at index 2 of the header banners (or at the last one if there are fewer)
    private void insertDivider() {
        // Worked cases: [A,B,C,D] gives [A,B,div,C,D]; [A,B] gives index 1 and [A,div,B]; [A]
        // gives [div,A]. Because an existing type 5 entry at that index blocks the insert,
        // repeating the call does not add a second divider there.
        int sz = headerBanners.size();
        if (sz == 0) {
            return;
        }
        int index = 2;
        if (sz <= 2) {
            index = sz - 1;
        }

        if (headerBanners.get(index).getType() != 5) {
            ModelFeaturedHeaderBanner headerBanner = new ModelFeaturedHeaderBanner();
            headerBanner.setType(5);
            headerBanners.add(index, headerBanner);
        }
    }

    /**
     * Replaces the recommend list on the handler thread; hasNextPage was set by the response
     * before this was called. The received model is cached immediately, before the posted task
     * runs.
     */
    private void updateRecommend(List<ModelFeaturedSecond> model) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                recommendList.clear();
                recommendList.addAll(model);
                updateHasMore(hasNextPage);
                adapter.setSecondList(recommendList);
                view.onLoadFinished();
            }
        });
        cacheStore.saveCache(ObjectSerializer.serialize(model), "featured_recommend_list");
    }

    /**
     * Adds to the presenter's list but passes only the new page to the adapter; appended pages are
     * not written to the cache.
     */
    private void appendRecommend(List<ModelFeaturedSecond> data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                recommendList.addAll(data);
                updateHasMore(hasNextPage);
                adapter.appendSecondList(data);
            }
        });
    }


    @Override
    public void onDestroy() {
        // Ads are released first; then every queued message and posted update, including the
        // banner tick, is dropped, and the handler is set to null, which later error callbacks
        // check for.
        releaseResources();

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void releaseResources() {
        // Each ad object is destroyed and nulled, so a repeated call does nothing.
        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }

        if (fbNativeAd != null) {
            fbNativeAd.destroy();
            fbNativeAd = null;
        }
    }

    @Override
    public void onShow() {
        // After loadNetworkData, both sections reload. Otherwise only the first page refreshes,
        // keeping the loaded recommend pages and the paging cursor.
        if (pendingReload) {
            reloadAll();
            pendingReload = false;
        } else {
            loadFirstPage();
        }
    }

    public void loadFirstPage() {
        // A response that fails to parse, or one that arrives after the view is destroyed, is
        // dropped silently with no error UI. A good response stores its timestamp, popular count
        // and cover in prefs before the lists update.
        dataSource.getFeatured(new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                ModelFeaturedFirst featuredFirstModel = CommUtils.fromJson(result, ModelFeaturedFirst.class);
                if (featuredFirstModel == null || view.isDestroyed()) {
                    return;
                }
                ConstantPrefs.setFeaturedPart1Timestamp(context, featuredFirstModel.getTimestamp());
                ConstantPrefs.setFeaturedPart1PopularBookcount(context, featuredFirstModel.getPopularBookCount());
                ConstantPrefs.setFeaturedPart1PopularCover(context, featuredFirstModel.getPopularCover());

                updateBannersAndPopular(featuredFirstModel.getBanners(), featuredFirstModel.getList());
            }

            @Override
            public void onError(int errno) {
                // The handler is read once into a local, so the null check and the post use the
                // same reference even if onDestroy nulls the field in between.
                final Handler mainHandler = handler;
                if (view.isDestroyed() || mainHandler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyState();
                        view.onLoadFinished();
                        ToastUtils.showToastById(context, R.string.error_load_data);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                final Handler mainHandler = handler;
                if (view.isDestroyed() || mainHandler == null) {
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyState();
                        view.onLoadFinished();
                        ToastUtils.showToastById(context, R.string.error_load_data_network);
                    }
                });
                super.onNoNetwork();
            }
        });

    }

    public void loadRecommendList() {
        // Always requests page "0" and then resets timestamp and hasNextPage from the response, so
        // a later loadMore continues from this first page. Unlike loadFirstPage, the error paths
        // here refresh the empty state without a toast.
        dataSource.getThemeList("0", new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                String list;
                try {
                    JSONObject json = new JSONObject(result);
                    list = json.getJSONArray("list").toString();
                    timestamp = json.getString("timestamp");
                    hasNextPage = json.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                List<ModelFeaturedSecond> data = CommUtils.fromJson(list, new TypeToken<List<ModelFeaturedSecond>>() {
                }.getType());
                if (data == null) {
                    onError(-1000);
                    return;
                }
                for (ModelFeaturedSecond model : data) {
                    model.getRecommendList().add(new ModelFeaturedRecommend());
                }
                if (view.isDestroyed()) {
                    return;
                }
                updateRecommend(data);
            }

            @Override
            public void onError(int errno) {
                final Handler mainHandler = handler;
                if (view.isDestroyed() || mainHandler == null) {
                    return;
                }

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyState();
                        view.onLoadFinished();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                if (view.isDestroyed()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateEmptyState();
                        view.onLoadFinished();
                    }
                });
                super.onNoNetwork();
            }
        });
    }
}
