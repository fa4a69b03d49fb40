/*
 * Coordinates MostPopularView, the book API, the local manga store and the adapter that start
 * creates. Pages use a timestamp cursor: the first request sends 0, and each response supplies the
 * cursor and the nextPage flag for the next loadNextPage. Network callbacks parse results on the
 * thread that delivers them, then post view and adapter changes to mainHandler unless the view is
 * destroyed. Favorite ids are reloaded on a low-priority background thread. Adding a favorite uses
 * the online or offline API depending on a stored token. release stops that thread and drops
 * pending posts.
 */
package com.norlerel.activities.mostpopular;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.db.Favorite;
import com.norlerel.db.History;
import com.norlerel.model.ModelCollect;
import com.norlerel.model.featured.ModelFeaturedMostPopular;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;
import com.norlerel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MostPopularPresenterImpl implements MostPopularPresenter {

    private MostPopularView view;
    private MostPopularAdapter adapter;

    Context context;

    private BookApi apiClient;
    private MangaDbManager localStore;
    private HandlerThread rankThread;
    private Handler rankHandler;
    /**
     * Bound to the looper of the thread that constructs the presenter, which is the main thread
     * when the activity's initData creates it, so posted runnables may touch views.
     */
    private Handler mainHandler = new Handler();
    /**
     * Paging cursor from the last parsed response, sent with the next page request.
     */
    private long timestamp;
    private boolean hasNextPage;
    /**
     * The count field of the first-page response, handed to the adapter as the header's favorite
     * count.
     */
    private int totalCount = 0;

    private Dialog loadingDialog;

    /**
     * Only stores its arguments. start must be called before any other method, because the
     * adapter, store, API client and background handler are all created there.
     */
    public MostPopularPresenterImpl(Context context, MostPopularView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Creates the loading dialog and the "rank" HandlerThread at the lowest priority. It wires
     * item taps to openDetails and favorite taps to addFavorite, then hands the new adapter to the
     * view.
     */
    @Override
    public void start() {
        loadingDialog = LoadingDialog.create(context);
        localStore = MangaDbManager.getInstance(context);
        rankThread = new HandlerThread("rank", android.os.Process.THREAD_PRIORITY_LOWEST);
        rankThread.start();
        rankHandler = new Handler(rankThread.getLooper());
        apiClient = BookApi.getInstance(context);
        adapter = new MostPopularAdapter(context);
        adapter.setItemClickListener(new MostPopularAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ModelFeaturedMostPopular item) {
                if (item == null) return;
                view.openDetails(item.getMangaId());
            }

            @Override
            public void onFavoriteClick(int position, ModelFeaturedMostPopular item) {
                addFavorite(position, item);
            }
        });
        view.showAdapter(adapter);
    }

    /**
     * Stores the flag and forwards it to the view, which clears the loading state and shows the
     * footer only when more pages remain.
     */
    private void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
        if (hasNextPage) {
            view.onPageLoaded(true);
        } else {
            view.onPageLoaded(false);
        }
    }

    /**
     * Chooses between the list and the empty panel by book count alone; the header and footer rows
     * are not counted.
     */
    private void updateEmptyState() {
        if (adapter.getDataCount() > 0) {
            view.showContent();
        } else {
            view.showEmpty();
        }
    }

    /**
     * Requests page one with type 2, timestamp 0 and the stored gender, then replaces the
     * adapter's data with the result.
     */
    @Override
    public void loadFirstPage() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", 2);
        map.put("timestamp", 0);
        map.put("sex", ConstantPrefs.getGender(context));
        apiClient.getPopularBooksV2(map, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                String list;
                // All four fields are required. A missing field throws JSONException, which is
                // reported through this callback's own onError as code -1000. That ends the
                // refresh and shows the generic error toast, and any fields read before the
                // failure keep their new values.
                try {
                    JSONObject object = new JSONObject(result);
                    list = object.getJSONArray("list").toString();
                    timestamp = object.getLong("timestamp");
                    totalCount = object.getInt("count");
                    hasNextPage = object.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }

                final List<ModelFeaturedMostPopular> data = CommUtils.fromJson(list, new TypeToken<List<ModelFeaturedMostPopular>>(){}.getType());
                // Favorite ids are read from the local store on the callback's thread before
                // posting, so the grid can disable add buttons for books already saved.
                List<Favorite> favorites = localStore.loadLocalFavorites();
                final List<String> favoriteIds = new ArrayList<>();
                for (Favorite favorite : favorites) {
                    favoriteIds.add(favorite.getMangaId());
                }
                if (view.isViewDestroyed()) return;
                // Data is set first, then the header count, then the paging state, so onPageLoaded
                // sees the new item count when it looks up the footer.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(data, favoriteIds);
                        adapter.setFavoriteCount(totalCount);
                        setHasNextPage(hasNextPage);
                        view.finishRefresh();
                        updateEmptyState();
                    }
                });
            }

            // A network failure keeps the old data and only ends the refresh. updateEmptyState
            // shows the empty panel if no books were loaded earlier.
            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isViewDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.finishRefresh();
                        updateEmptyState();
                        ToastUtils.showToastById(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                if (view.isViewDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.finishRefresh();
                        updateEmptyState();
                        ToastUtils.showToastById(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    /**
     * Reflects the last parsed nextPage flag; it is false until a first page arrives.
     */
    @Override
    public boolean hasMore() {
        return hasNextPage;
    }

    /**
     * Fetches the page after the stored cursor and appends it. The count field is not read here,
     * so the header keeps the count set by the first page.
     */
    @Override
    public void loadNextPage() {
        Map<String, Object> map = new HashMap<>();
        map.put("type", 2);
        map.put("timestamp", timestamp);
        map.put("sex", ConstantPrefs.getGender(context));
        apiClient.getPopularBooksV2(map, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                String list;
                try {
                    JSONObject object = new JSONObject(result);
                    list = object.getJSONArray("list").toString();
                    timestamp = object.getLong("timestamp");
                    hasNextPage = object.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }

                final List<ModelFeaturedMostPopular> data = CommUtils.fromJson(list, new TypeToken<List<ModelFeaturedMostPopular>>(){}.getType());
                if (view.isViewDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.appendData(data);
                        // Through onPageLoaded, this clears the adapter's loading flag, which lets
                        // the scroll listener request the following page.
                        setHasNextPage(hasNextPage);
                        view.finishLoadMore();
                    }
                });
            }

            // On a network failure the footer is hidden and loading is cleared, while hasNextPage
            // and the cursor stay unchanged. A later idle scroll onto the footer therefore
            // requests the same page again.
            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isViewDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.finishLoadMore();
                        view.onPageLoaded(false);
                        ToastUtils.showToastById(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                if (view.isViewDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.finishLoadMore();
                        view.onPageLoaded(false);
                        ToastUtils.showToastById(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    /**
     * Drops pending main-thread posts first so no queued result reaches the view. It then
     * dismisses the dialog, quits the background thread and nulls both the handler and the thread.
     */
    @Override
    public void release() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        hideLoadingDialog();
        if (rankHandler != null) {
            rankHandler.removeCallbacksAndMessages(null);
            rankHandler = null;
        }
        if (rankThread != null) {
            rankThread.quit();
            rankThread = null;
        }
    }

    /**
     * showContent overrides whatever updateEmptyState chose, so the list is visible when the
     * delayed startAutoRefresh puts the container into its refreshing state 500 ms later.
     */
    @Override
    public void refresh() {
        updateEmptyState();
        view.showContent();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAutoRefresh();
            }
        }, 500);
    }

    /**
     * Ignores the request and result codes. Every result reloads all favorite ids on the
     * background thread and then swaps them into the adapter on the main thread, enabling or
     * disabling each add button.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        rankHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Favorite> favorites = localStore.loadLocalFavorites();
                final List<String> favoriteIds = new ArrayList<>();
                for (Favorite favorite : favorites) {
                    favoriteIds.add(favorite.getMangaId());
                }
                if (view.isViewDestroyed()) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setFavoriteIds(favoriteIds);
                    }
                });
            }
        });
    }

    /**
     * This helper and showLoadingDialog skip a missing dialog and act only when the state would
     * change, so repeated calls have no effect.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void showLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Adds a book to favorites on the server, using the account endpoint when a token is stored
     * and the offline endpoint otherwise, with the same parameters. Both paths save a local
     * Favorite on success and report through onFavoriteResult.
     */
    private void addFavorite(final int position, final ModelFeaturedMostPopular item) {
        // The dialog opens after the null check, so a null item never shows it.
        if (item == null) return;
        showLoadingDialog();
        String token = ConstantPrefs.getToken(context);
        // The reading history, if any, supplies the read speed for both the request and the local
        // record.
        final History localRecord = localStore.findHistory(item.getMangaId());
        if (!TextUtils.isEmpty(token)) {
            BookApi.getInstance(context).addLikeBook(buildFavoriteParams(item, localRecord),
                    new HttpClient.ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // The response's timestamp goes into the saved record, and the local
                            // save runs on the callback's thread before the UI update is posted.
                            ModelCollect collect = CommUtils.fromJson(
                                    result, ModelCollect.class);
                            saveFavorite(item, localRecord, collect);
                            onFavoriteResult(position, item, true);
                        }

                        @Override
                        public void onError(int errorCode) {
                            onFavoriteResult(position, item, false);
                        }

                        @Override
                        public void onNoNetwork() {
                            super.onNoNetwork();
                            onFavoriteResult(position, item, false);
                        }
                    });
        } else {
            BookApi.getInstance(context).addOfflineLikeBook(buildFavoriteParams(item, localRecord),
                    new HttpClient.ResultCallback() {
                        @Override
                        public void onSuccess(String result) {
                            ModelCollect collect = CommUtils.fromJson(
                                    result, ModelCollect.class);
                            saveFavorite(item, localRecord, collect);
                            onFavoriteResult(position, item, true);
                        }

                        @Override
                        public void onError(int errorCode) {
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

    /**
     * Performs the UI part of an add attempt on the main thread. It dismisses the dialog and, on
     * success, marks the book favorited at the position it was tapped from, which disables its add
     * button.
     */
    private void onFavoriteResult(final int position, final ModelFeaturedMostPopular item,
                                  final boolean success) {
        // After the screen is destroyed nothing is posted; release hides the dialog.
        if (view.isViewDestroyed()) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                hideLoadingDialog();
                if (success) {
                    adapter.addFavorite(position, item.getMangaId());
                    ToastUtils.showToastById(context, R.string.label_add_favorite);
                } else {
                    ToastUtils.showToastById(context, R.string.label_add_favorite_failed);
                }
            }
        });
    }

    /**
     * Builds the stored favorite, marked local, with the current token, the current time as read
     * time and the server timestamp. Chapter count and last chapter count both take the book's
     * latest count. Without history, read speed and read position are 0.
     */
    private void saveFavorite(ModelFeaturedMostPopular bookItem,
                                     History localRecord, ModelCollect collect) {
        Favorite local = new Favorite();
        local.setToken(ConstantPrefs.getToken(context));
        local.setMangaId(bookItem.getMangaId());
        local.setName(bookItem.getName());
        local.setCover(bookItem.getCover());
        local.setAuthor(bookItem.getAuthor());
        local.setIsLocal(true);
        local.setChapterCount(bookItem.getLastChaptersCount());
        local.setLastChapterCount(bookItem.getLastChaptersCount());
        local.setReadSpeed(localRecord == null ? 0 : localRecord.getReadSpeed());
        local.setReadSpeedPosition(localRecord == null ? 0 : localRecord.getReadSpeedPosition());
        local.setReadTime(System.currentTimeMillis());
        local.setTimestamp(collect.getTimestamp());
        localStore.saveFavorite(local);
    }

    /**
     * Request body for both favorite endpoints; read speed is 0 when the book has no history.
     */
    private Map<String, Object> buildFavoriteParams(ModelFeaturedMostPopular book, History localRecord) {
        Map<String, Object> params = new HashMap<>();
        params.put("mangaId", book.getMangaId());
        params.put("cover", book.getCover());
        params.put("name", book.getName());
        params.put("lastChapterCount", book.getLastChaptersCount());
        params.put("readSpeed", localRecord == null ? 0 : localRecord.getReadSpeed());
        return params;
    }
}
