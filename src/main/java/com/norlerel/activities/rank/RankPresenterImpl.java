/*
 * Drives a paged recommendation list for one category and lets the user favorite items from it.
 * The constructor builds the adapter and a worker thread. refresh fetches the first page with
 * cursor 0, and the timestamp each response returns becomes the cursor loadMore sends next, while
 * nextPage decides whether more loading is offered. Network and worker callbacks check
 * view.isDestroyed and post their UI work onto uiHandler, so adapter and view changes happen on
 * the thread that built the presenter. release ends both handlers and the worker thread, so it
 * must be the last call.
 */
package com.norlerel.activities.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.db.Favorite;
import com.norlerel.db.History;
import com.norlerel.model.ModelCollect;
import com.norlerel.model.featured.ModelFeaturedRecommend;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RankPresenterImpl implements RecommendController {
    private Context context;
    private RankView view;
    /**
     * new Handler() binds to the Looper of the thread that constructs the presenter, so every
     * posted UI update runs there; release sets it to null.
     */
    private Handler uiHandler = new Handler();
    private HandlerThread handlerThread;
    /**
     * Posts onto handlerThread's looper; only handleActivityResult uses it, to read favorites away
     * from uiHandler's thread.
     */
    private Handler handler;
    private MangaDbManager database;
    private BookApi apiClient;
    private RecommendAdapter adapter;
    /**
     * Paging cursor: 0 until a response arrives, then the timestamp from the latest successful
     * response, which loadMore sends back.
     */
    private long timestamp = 0;
    /**
     * Latest nextPage flag from the server, returned by hasMore and overwritten by each successful
     * refresh or loadMore.
     */
    private boolean nextPage = false;
    private String categoryId;

    public RankPresenterImpl(Context context, RankView view, String categoryId) {
        this.context = context;
        this.view = view;
        this.categoryId = categoryId;
        // init needs context and view already set, because it hands the new adapter to the view.
        init();
    }

    // facebook ad
    private NativeAd nativeAd;

    void loadNativeAd() {
        // No ad is requested for an empty list; refresh calls this again after each successful
        // load.
        if (adapter.getDataCount() == 0) {
            return;
        }
        // The ad is created and loaded once; later refreshes skip this block and keep the same
        // NativeAd.
        if (nativeAd == null) {
            nativeAd = new NativeAd(context, context.getString(R.string.fan_placement_id_recommend));
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    if (view.isDestroyed()) return;
                    // Detaches the ad from any view it was registered with before the view shows
                    // it at the adapter's ad slot.
                    nativeAd.unregisterView();
                    view.setAd(nativeAd, adapter.getAdPosition());
                }

                @Override public void onError(Ad ad, AdError adError) {
                }
                @Override public void onAdClicked(Ad ad) {
                }
                @Override public void onLoggingImpression(Ad ad) {
                }
            });
            // Asks the ad library to cache only the icon media before reporting the ad as loaded.
            nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON));
        }
    }

    private void init() {
        database = MangaDbManager.getInstance(context);
        apiClient = BookApi.getInstance(context);

        handlerThread = new HandlerThread("rank", 1);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        adapter = new RecommendAdapter(context);
        // The adapter is attached before its listener is set; row taps open details by manga id,
        // and collect taps go to addToFavorite with the row position.
        view.setAdapter(adapter);
        adapter.setListener(new RecommendAdapter.OnItemListener() {
            @Override
            public void onItemClick(ModelFeaturedRecommend item) {
                view.openDetails(item.getMangaId());
            }

            @Override
            public void onCollectClick(int position, ModelFeaturedRecommend item) {
                addToFavorite(position, item);
            }
        });
    }

    /**
     * Clears the empty view straight away, then shows the spinner only after 500 ms, so quick
     * loads don't flash it. The posted runnable isn't cancelled when data arrives first, so it can
     * still run after stopRefresh.
     */
    @Override
    public void loadData() {
        updateEmptyState();
        view.hideEmpty();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.scrollToTopAndRefresh();
            }
        }, 500);
    }

    /**
     * The adapter has two rows that aren't data (the ad slot and the footer), so a count of 2 or
     * less means no rows.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() <= 2) {
            view.showEmpty();
        } else {
            view.hideEmpty();
        }
    }

    @Override
    public void refresh() {
        // Cursor 0 requests the first page; the response then overwrites timestamp and nextPage
        // for later loadMore calls.
        apiClient.getRecommendListV2(2, categoryId, 0, new HttpClient.ResultCallback() {

            @Override
            public void onSuccess(String data) {
                String res;
                String description;
                try {
                    // A missing list, timestamp, nextPage or description key throws JSONException,
                    // which is routed to this callback's own onError so the refresh spinner still
                    // stops.
                    JSONObject json = new JSONObject(data);
                    res = json.getJSONArray("list").toString();
                    timestamp = json.getLong("timestamp");
                    nextPage = json.getBoolean("nextPage");
                    description = json.getString("description");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // -1000 only marks a parse failure; this onError ignores the code and shows
                    // the generic error toast.
                    onError(-1000);
                    return;
                }
                final List<ModelFeaturedRecommend> posts = CommUtils.fromJson(res, new TypeToken<List<ModelFeaturedRecommend>>() {}.getType());

                // Favorites are read on the callback's thread so the new rows can show which items
                // are already collected.
                final List<Favorite> favorites = database.loadLocalFavorites();
                final List<String> mangaIds = new ArrayList<>();
                for (Favorite info : favorites) {
                    mangaIds.add(info.getMangaId());
                }

                // Checked before posting so a destroyed screen receives no adapter or view
                // updates.
                if (view.isDestroyed()) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // setData replaces all rows; the empty state is judged only after it, and
                        // loadNativeAd runs last so it sees a nonzero count when posts came back.
                        adapter.setData(posts, mangaIds);
                        setNextPage(nextPage);
                        view.setLabel(description, 0);
                        view.stopRefresh();
                        updateEmptyState();
                        loadNativeAd();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isDestroyed()) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stops the spinner and re-evaluates the empty view against whatever rows
                        // were already shown.
                        view.stopRefresh();
                        updateEmptyState();
                        ToastUtils.showToastById(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int errCode) {
                if (view.isDestroyed()) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopRefresh();
                        updateEmptyState();
                        ToastUtils.showToastById(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    @Override
    public void loadMore() {
        // Sends the cursor saved by the last successful response, so calling this before any
        // refresh succeeds sends 0.
        apiClient.getRecommendListV2(2, categoryId, timestamp, new HttpClient.ResultCallback() {

            @Override
            public void onSuccess(String data) {
                String res;
                try {
                    JSONObject json = new JSONObject(data);
                    res = json.getJSONArray("list").toString();
                    timestamp = json.getLong("timestamp");
                    nextPage = json.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                final List<ModelFeaturedRecommend> posts = CommUtils.fromJson(res, new TypeToken<List<ModelFeaturedRecommend>>() {}.getType());

                if (view.isDestroyed()) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Appends without reloading favorites or touching the refresh spinner or
                        // the empty view.
                        adapter.appendItems(posts);
                        setNextPage(nextPage);
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isDestroyed()) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Passes false to updateLoadMore, as setNextPage does when no page
                        // follows, but leaves nextPage unchanged.
                        view.updateLoadMore(false);
                        ToastUtils.showToastById(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int errCode) {
                if (view.isDestroyed()) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.updateLoadMore(false);
                        ToastUtils.showToastById(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    /**
     * Tears down both handlers and quits the worker thread, nulling each field, and destroys the
     * native ad. RecommendActivity calls it at destroy; later callbacks check isDestroyed first.
     */
    @Override
    public void release() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }

        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public boolean hasMore() {
        return nextPage;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code, result code and intent are not read; any result reloads favorite ids
        // on the worker thread and hands them to the adapter on uiHandler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final List<Favorite> favorites = database.loadLocalFavorites();
                final List<String> mangaIds = new ArrayList<>();
                for (Favorite item : favorites) {
                    mangaIds.add(item.getMangaId());
                }

                if (view.isDestroyed()) {
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setFavoriteIds(mangaIds);
                    }
                });
            }
        });
    }

    private void setNextPage(boolean nextPage) {
        this.nextPage = nextPage;

        // Both branches pass the flag straight through, so a response with nextPage true gives
        // updateLoadMore(true).
        if (nextPage) {
            view.updateLoadMore(true);
        } else {
            view.updateLoadMore(false);
        }
    }

    /**
     * The loading dialog is shown after the null check, so a null item never opens it.
     */
    private void addToFavorite(final int position, final ModelFeaturedRecommend item) {
        if (item == null) {
            return;
        }
        view.showLoading();

        // An empty token selects the offline endpoint below; otherwise the account endpoint gets
        // the same parameters.
        final String token = ConstantPrefs.getToken(context);
        // History, when present, supplies read speed to both the request and the saved Favorite.
        final History history = database.findHistory(item.getMangaId());
        if (!TextUtils.isEmpty(token)) {
            BookApi.getInstance(context).addLikeBook(buildCollectParams(item, history), new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(String data) {
                    // The response's timestamp is copied into the local Favorite before the row is
                    // marked as collected.
                    ModelCollect collect = CommUtils.fromJson(data, ModelCollect.class);
                    saveFavorite(item, history, collect);
                    onFavoriteResult(position, item, true);
                }

                @Override
                public void onError(int errCode) {
                    // Errors and lost network only show the failure toast; nothing is saved
                    // locally.
                    onFavoriteResult(position, item, false);
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();
                    onFavoriteResult(position, item, false);
                }
            });
        } else {
            BookApi.getInstance(context).addOfflineLikeBook(buildCollectParams(item, history), new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(String data) {
                    // Same handling as the account endpoint: parse, save locally, then mark the
                    // row.
                    ModelCollect collect = CommUtils.fromJson(data, ModelCollect.class);
                    saveFavorite(item, history, collect);
                    onFavoriteResult(position, item, true);
                }

                @Override
                public void onError(int errCode) {
                    onFavoriteResult(position, item, false);
                }

                @Override
                public void onNoNetwork() {
                    super.onNoNetwork();
                    onFavoriteResult(position, item, false);
                }
            });
        }
    }

    private void onFavoriteResult(final int position, final ModelFeaturedRecommend item, final boolean result) {
        if (view.isDestroyed()) {
            return;
        }
        uiHandler.post(new Runnable(){
            @Override
            public void run() {
                // The loading dialog closes on both outcomes; only success marks the row at
                // position as collected.
                view.hideLoading();
                if (result) {
                    adapter.addFavorite(position, item.getMangaId());
                    ToastUtils.showToastById(context, R.string.label_add_favorite);
                } else {
                    ToastUtils.showToastById(context, R.string.label_add_favorite_failed);
                }
            }
        });
    }

    private void saveFavorite(ModelFeaturedRecommend item, History history, ModelCollect collect) {
        Favorite info = new Favorite();
        // Stores the current token, which is empty when the offline endpoint was used.
        info.setToken(ConstantPrefs.getToken(context));
        info.setMangaId(item.getMangaId());
        info.setName(item.getName());
        info.setCover(item.getCover());
        info.setAuthor(item.getAuthor());
        info.setIsLocal(true);
        // Chapter count and last chapter count start equal, both taken from the item's latest
        // chapter count.
        info.setChapterCount(item.getLastChaptersCount());
        info.setLastChapterCount(item.getLastChaptersCount());
        // Without history, both read-progress fields start at 0.
        info.setReadSpeed(history == null ? 0 : history.getReadSpeed());
        info.setReadSpeedPosition(history == null ? 0 : history.getReadSpeedPosition());
        // Read time is the save moment in epoch milliseconds, while the timestamp comes from the
        // server reply.
        info.setReadTime(System.currentTimeMillis());
        info.setTimestamp(collect.getTimestamp());
        info.setSourceId(ConstantPrefs.getSourceId(context));
        database.saveFavorite(info);
    }

    private Map<String, Object> buildCollectParams(ModelFeaturedRecommend item, History history) {
        // Request body for both favorite endpoints; an item with no history sends readSpeed 0
        // alongside mangaId, cover, name and lastChapterCount.
        Map<String, Object> jsonObject = new HashMap<>();
        jsonObject.put("mangaId", item.getMangaId());
        jsonObject.put("cover", item.getCover());
        jsonObject.put("name", item.getName());
        jsonObject.put("lastChapterCount", item.getLastChaptersCount());
        jsonObject.put("readSpeed", history == null ? 0 : history.getReadSpeed());
        return jsonObject;
    }
}
