/*
 * Drives the hot-manga list: it owns the adapter, fills it from the local database cache and from
 * two network requests, and tells the view which state to show. attachView must run first, because
 * it creates the API client, the cache and the adapter that every other method uses. loadFirstPage
 * fetches a recommended page and, in parallel, a popular list; loadMore asks for the page that
 * follows the rank of the last loaded item and appends it. Network replies write the cache
 * directly, but they reach the adapter and view only through the shared Handler, and only while
 * the view is not destroyed.
 */
package com.norlerel.fragments.mall;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.adapter.HotsAdapter;
import com.norlerel.db.Hots;
import com.norlerel.model.ModelHots;
import com.norlerel.model.ModelPopular;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HotsPresenterImpl implements HotsPresenter {

    private Context context;
    private HotsView view;
    private HotsAdapter adapter;
    private MangaDbManager cache;
    private BookApi apiClient;
    /**
     * Next-page flag from the last server reply; read by hasNextPage and kept in step with the
     * view by setHasNextPage.
     */
    private boolean nextPageAvailable;
    private boolean attached = false;
    /**
     * Created at construction, so it is bound to the Looper of the constructing thread; every
     * adapter and view update from a network callback is posted through it.
     */
    private Handler handler = new Handler();
    /**
     * Created by the first loadAd call that finds items and then reused, so ads are requested at
     * most once per presenter.
     */
    private NativeAdsManager adLoader;

    public HotsPresenterImpl(Context context, HotsView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void refresh() {
        // Cached items fill an empty adapter first, so the empty state is shown only when the
        // cache is empty too.
        addPlaceholderIfEmpty();
        updateEmptyState();
        showLoadingIfNetworkOk();
    }

    private void updateEmptyState() {
        if (adapter.getHotCount() == 0) {
            view.showEmptyState();
        } else {
            view.showContent();
        }
    }


    /**
     * Skipped while the list is empty; one native ad is requested with its icon and image media
     * cached, and the manager is handed to the adapter.
     */
    void loadAd() {
        if (adapter.getHotCount() == 0) return;

        if (adLoader == null) {
            adLoader =
                    new NativeAdsManager(context, context.getString(R.string.fan_placement_id_hot), 1);
            adLoader.loadAds(EnumSet.of(NativeAd.MediaCacheFlag.ICON,
                    NativeAd.MediaCacheFlag.IMAGE));

            adapter.setAdManager(adLoader);
        }
    }

    private void showLoadingIfNetworkOk() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // With no network nothing more happens here, and the empty or content state chosen by
            // updateEmptyState stays.
            view.showContent();

            // The refresh indicator is turned on 500 ms later, and only when the network is
            // available.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.startRefreshing();
                }
            }, 500);
        }
    }

    private void addPlaceholderIfEmpty() {
        if (adapter.getHotCount() == 0) {
            adapter.setHots(cache.loadHots());
        }
    }

    @Override
    public boolean attachView() {
        // Marks the first load after attaching; loadFirstPage clears it.
        attached = true;
        apiClient = BookApi.getInstance(context);
        cache = MangaDbManager.getInstance(context);
        // A new adapter is built on each attach. A click on an item with no data is ignored; any
        // other click makes the view open that manga's details.
        adapter = new HotsAdapter(context);
        adapter.setOnHotClickListener(new HotsAdapter.HotClickListener() {
            @Override
            public void onHotClick(Hots data) {
                if (data == null) return;

                view.openDetails(data.getMangaId());
            }
        });

        view.setAdapter(adapter);

        return true;
    }

    @Override
    public void loadFirstPage() {
        // The popular request runs on its own; its failure does not affect the recommended page
        // requested below.
        loadPopular();

        Map<String, Object> params = new HashMap<>();
        // The source id is sent as a string here.
        params.put("sourceId", ConstantPrefs.getSourceId(context) + "");
        // Rank 0 asks for the first page, which is always what this method loads.
        params.put("rank", 0L);

        if (attached) {
            params.put("rank", 0L);
            attached = false;
        }
        apiClient.getRecommendBooks(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                final ModelHots modelHots = CommUtils.fromJson(result, ModelHots.class);
                final List<Hots> list = modelHots.getList();
                // The whole cached list is replaced with this first page. Later pages are appended
                // to it in loadMore. A reply without a list leaves the cache as it is.
                if (list != null) {
                    cache.clearHots();
                    cache.saveHots(list);
                }
                // Every callback is ignored once the view is destroyed.
                if (view.isViewDestroyed()) {
                    return;
                }
                // On the Handler thread, the list replaces the adapter contents, the refresh
                // indicator stops, paging is switched from the reply, and the empty state is
                // checked again. Ads load only after that, when items may now be present.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            adapter.setHots(list);
                        }
                        view.stopRefreshing();
                        setHasNextPage(modelHots.isNextPage());
                        updateEmptyState();
                        loadAd();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isViewDestroyed()) {
                    return;
                }
                // Both failure paths keep whatever the adapter already holds, which may be cached
                // items, and only stop the indicator and pick the empty or content state.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopRefreshing();
                        updateEmptyState();
                        ToastUtils.showToastById(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                if (view.isViewDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopRefreshing();
                        updateEmptyState();
                        ToastUtils.showToastById(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    private void loadPopular() {
        Map<String, Object> params = new HashMap<>();
        params.put("action", 0);
        params.put("sourceId", ConstantPrefs.getSourceId(context));
        params.put("timestamp", 0);
        apiClient.getPopularBooks(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                String listJson = null;
                try {
                    // Only the list array is taken from the reply; a reply without it is passed to
                    // onError, which does nothing here.
                    listJson = new JSONObject(result).getJSONArray("list").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                TypeToken<List<ModelPopular>> typeToken = new TypeToken<List<ModelPopular>>() {};
                final List<ModelPopular> list = CommUtils.fromJson(listJson, typeToken.getType());
                // An empty list leaves the adapter's popular section as it was.
                if (list.isEmpty()) {
                    return;
                }
                if (!view.isViewDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setPopular(list);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }

    @Override
    public boolean hasNextPage() {
        return nextPageAvailable;
    }

    private void setHasNextPage(boolean nextPage) {
        this.nextPageAvailable = nextPage;
        // The view's load-more switch always mirrors the stored flag.
        if (nextPage) {
            view.setLoadMoreEnabled(true);
        } else {
            view.setLoadMoreEnabled(false);
        }
    }

    @Override
    public void loadMore() {
        Map<String, Object> params = new HashMap<>();
        params.put("sourceId", ConstantPrefs.getSourceId(context) + "");
        // Cursor paging starts from the rank of the last loaded item. Example: with 20 items
        // loaded, the rank of the item at index 19 is sent, and the reply is appended after it.
        int count = adapter.getHotCount();
        params.put("rank", adapter.getHot(count-1).getRank().longValue());
        apiClient.getRecommendBooks(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // Here the destroyed check comes before the cache write, so a reply arriving after
                // destroy is dropped entirely, while loadFirstPage still caches its reply.
                if (view.isViewDestroyed()) {
                    return;
                }
                final ModelHots modelHots = CommUtils.fromJson(result, ModelHots.class);
                final List<Hots> list = modelHots.getList();
                if (list != null) {
                    // Pages are appended without clearing, so the cache holds every page loaded
                    // since the last first page.
                    cache.saveHots(list);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            adapter.appendHots(list);
                        }
                        view.stopLoadMore();
                        setHasNextPage(modelHots.isNextPage());
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isViewDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopLoadMore();
                        // After a failure, paging stays off until a later successful reply turns
                        // it back on through setHasNextPage.
                        view.setLoadMoreEnabled(false);
                        ToastUtils.showToastById(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                if (view.isViewDestroyed()) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopLoadMore();
                        view.setLoadMoreEnabled(false);
                        ToastUtils.showToastById(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    @Override
    public void release() {

    }
}
