/*
 * Keeps the in-memory favorites list behind a FavoritesAdapter in step with the local database and
 * the server, and tells a FavoritesView what to show. attach must run first, because it
 * creates the database, API client and adapter and registers two content observers, and loadData
 * reads the database through those fields. Both observers lead to onAccountChanged, which either
 * reloads the local list or, when a new non-empty token appears, fetches from the server through
 * refreshTop. Network callbacks write to the database and then post UI changes on the handler, and
 * release drops any work still queued there.
 */
package com.norlerel.fragments.bookrack;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.text.TextUtils;

import com.norlerel.R;
import com.norlerel.adapter.FavoritesAdapter;
import com.norlerel.db.Favorite;
import com.norlerel.model.ModelFavorites;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class FavoritesPresenterImpl implements FavoritesPresenter{
    private MangaDbManager database;
    /**
     * Passed to the adapter in attach; every load mutates this one instance instead of
     * replacing it, and refreshAdapter then notifies the adapter.
     */
    private List<Favorite> favorites = new ArrayList<>();
    private Context context;
    private BookApi apiClient;
    private FavoritesAdapter adapter;
    private FavoritesView view;
    /**
     * Holds the token seen at the last check: onAccountChanged compares against it to detect a
     * login or logout, and refreshTop uses its emptiness to choose between syncing local ids and
     * fetching the server list.
     */
    private String currentAccount = "";
    /**
     * Registered on historyUri in attach; any change there reloads or refetches through
     * onAccountChanged unless the view is destroyed.
     */
    private ContentObserver favoritesObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (view.isViewDestroyed()) return;
            onAccountChanged();
        }
    };

    /**
     * Registered on favoriteUri in attach and handled exactly like favoritesObserver.
     */
    private ContentObserver mangaObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (view.isViewDestroyed()) return;
            onAccountChanged();
        }
    };
    /**
     * Created on the constructing thread, so posted runnables run on that thread's looper; release
     * sets it to null.
     */
    private Handler handler = new Handler();

    public FavoritesPresenterImpl(Context context, FavoritesView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadData() {
        // The order matters: local rows are shown first, then the empty state is set, then a
        // delayed pull-refresh fetches fresh data.
        loadLocalFavorites();
        updateEmptyState();
        scheduleRefresh();
    }


    /**
     * Does nothing while the view is destroyed or being removed; with items, pull-from-start mode
     * is set whether or not a token is stored.
     */
    private void updateEmptyState() {
        if (view.isViewDestroyed() || view.isRemoving()) return;

        if (favorites.isEmpty()) {
            view.showEmptyView();
        } else {
            view.hideEmptyView();
            if (!TextUtils.isEmpty(ConstantPrefs.getToken(context))) {
                view.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
            } else {
                view.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    private void scheduleRefresh() {
        // The condition reduces to "some favorites exist, or a token is stored". Example: an empty
        // list with no token skips the refresh and keeps the empty view, while an empty list with
        // a token still refreshes so the server list can fill it.
        if ((favorites.isEmpty() && !TextUtils.isEmpty(ConstantPrefs.getToken(context)))
                || !favorites.isEmpty()) {
            view.hideEmptyView();
            view.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);

            // The 500 ms post runs after the current work on the handler thread; release removes
            // it if it is still pending.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.scrollToTopAndRefresh();
                }
            }, 500);
        }
    }

    private void loadLocalFavorites() {
        // Appends instead of replacing, so callers that want a fresh list clear favorites first,
        // as onAccountChanged does; database must already be set by attach.
        favorites.addAll(database.loadLocalFavorites());
        refreshAdapter();
    }

    private void refreshAdapter() {
        // Skipped while the view is destroyed or being removed, so neither the sorts nor the
        // adapter notification happen then.
        if (view.isViewDestroyed() || view.isRemoving()) return;

        // The read-time sort runs before the chapter-count sort, and the count sent to the view is
        // read from the adapter after notifying.
        CommUtils.sortFavoritesByReadTime(favorites);
        CommUtils.sortFavoritesByChapters(favorites);
        this.adapter.notifyDataSetChanged();
        view.updateCount(adapter.getCount());
    }

    @Override
    public boolean attach() {
        // Sets every dependency the other methods use, so it must run before loadData, refreshTop,
        // loadMore or any observer callback; it always returns true.
        currentAccount = ConstantPrefs.getToken(context);
        this.apiClient = BookApi.getInstance(context);
        this.database = MangaDbManager.getInstance(context);
        this.adapter = new FavoritesAdapter(context, favorites);
        view.setAdapter(adapter);

        // notifyForDescendants is true, so changes to any URI under favoriteUri or historyUri also
        // fire these observers.
        context.getContentResolver().registerContentObserver(
                MangaDbManager.favoriteUri, true, mangaObserver);

        context.getContentResolver().registerContentObserver(
                MangaDbManager.historyUri, true, favoritesObserver);

        return true;
    }

    private void onAccountChanged() {
        // There are three outcomes. A token changed to non-empty goes to the server through
        // refreshTop, which then calls loadFavorites. A token changed to empty, or an unchanged
        // token, clears and reloads the local list.
        String account = ConstantPrefs.getToken(context);

        if (!account.equals(currentAccount)) {
            // Updated before refreshTop runs so that its emptiness check sees the new token.
            currentAccount = account;

            if (!TextUtils.isEmpty(account)) {
                refreshTop();
            } else {
                favorites.clear();
                loadLocalFavorites();
                updateEmptyState();
            }
        } else {
            favorites.clear();
            loadLocalFavorites();
            updateEmptyState();
        }
    }

    @Override
    public void refreshTop() {
        // With no account, the local manga ids are sent to get chapter counts; with an account,
        // the server's list replaces the local one.
        if (TextUtils.isEmpty(currentAccount)) {
            syncFavorites();
        } else {
            loadFavorites();
        }
    }

    private void syncFavorites() {
        // Sends the id of every current favorite; the reply only updates chapter counts and never
        // adds or removes items.
        apiClient.syncLikeChapters(toMangaIds(favorites), new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                ModelFavorites modelFavorites = CommUtils.fromJson(result, ModelFavorites.class);
                List<Favorite> mangas = modelFavorites.getList();

                // A reply without a list leaves the favorites and the database untouched, but the
                // refresh indicator is still stopped below.
                if (mangas != null) {
                    updateChapterCounts(mangas);
                    database.saveFavorites(favorites);
                }

                if (!view.isViewDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshAdapter();
                            view.stopRefresh();
                        }
                    });
                }
            }

            // For each local favorite, copies the server's chapter count when its manga id appears
            // in the reply. Example: local [A, B] and a reply of [B with 12] sets B to 12 and
            // leaves A as it was.
            private void updateChapterCounts(List<Favorite> mangas) {
                int count = favorites.size();
                int chapterCount;

                for(int i = 0; i < count;i++) {
                    chapterCount = findChapterCount(favorites.get(i).getMangaId(), mangas);

                    if (chapterCount != -1) {
                        favorites.get(i).setChapterCount(chapterCount);
                    }
                }
            }

            // A linear search by manga id that returns the first match's count; -1 means not
            // found, which updateChapterCounts treats as "leave unchanged".
            private int findChapterCount(String mangaId, List<Favorite> mangas) {
                int count = mangas.size();

                for(int i = 0; i < count; i++) {
                    if (mangaId.equals(mangas.get(i).getMangaId())) {
                        return mangas.get(i).getChapterCount();
                    }
                }

                return -1;
            }

            @Override
            public void onNoNetwork() {
                // UI feedback is posted to the handler and skipped if the view is already
                // destroyed; the two failure callbacks differ only in the toast message.
                super.onNoNetwork();

                if (!view.isViewDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.stopRefresh();
                            ToastUtils.showToastById(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int error) {
                if (!view.isViewDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.stopRefresh();
                            ToastUtils.showToastById(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a JSON array of manga ids in list order; an empty list gives an empty array.
     */
    private JSONArray toMangaIds(List<Favorite> mangas) {
        JSONArray array = new JSONArray();
        int count = mangas.size();

        for(int i = 0; i < count; i++) {
            array.put(mangas.get(i).getMangaId());
        }

        return array;
    }

    private void loadFavorites() {
        Map<String, Object> params = new HashMap<>();
        // A timestamp of 0 requests the list from its start; loadMore sends the oldest item's
        // timestamp instead.
        params.put("timestamp", 0);

        apiClient.getLikeBookList(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                final ModelFavorites modelFavorites = CommUtils.fromJson(result, ModelFavorites.class);
                // The merge happens before the view check, so the server list is stored even when
                // the screen is gone.
                if (modelFavorites.getList() != null) {
                    database.mergeFavorites(modelFavorites.getList());
                }

                if (!view.isViewDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces the in-memory list with the server page on the handler
                            // thread, then sets the empty state before re-sorting and notifying.
                            if (modelFavorites.getList() != null) {
                                favorites.clear();
                                favorites.addAll(modelFavorites.getList());
                            }
                            updateEmptyState();
                            setLoadMode(modelFavorites.isNextPage());
                            refreshAdapter();
                            view.stopRefresh();
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();

                if (!view.isViewDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.stopRefresh();
                            ToastUtils.showToastById(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int error) {
                if (!view.isViewDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.stopRefresh();
                            ToastUtils.showToastById(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    /**
     * BOTH turns on pull-up loading of the next page; PULL_FROM_START turns it off once the reply
     * says there is no next page.
     */
    private void setLoadMode(boolean hasNext) {
        if (hasNext) {
            view.setRefreshMode(PullToRefreshBase.Mode.BOTH);
        } else {
            view.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void loadMore() {
        Map<String, Object> params = new HashMap<>();
        // The oldest favorite's timestamp is the cursor for the next page, whatever the list's
        // current order is.
        params.put("timestamp", oldestTimestamp());

        apiClient.getLikeBookList(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // Unlike loadFavorites, the reply is parsed and merged into the database only
                // while the view is alive.
                if (!view.isViewDestroyed()) {
                    final ModelFavorites modelFavorites = CommUtils.fromJson(result, ModelFavorites.class);
                    if (modelFavorites.getList() != null) {
                        database.mergeFavorites(modelFavorites.getList());
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Appends the page to the current list; the load-more mode then
                            // follows the reply's next-page flag.
                            if (modelFavorites.getList() != null) {
                                favorites.addAll(modelFavorites.getList());
                            }
                            refreshAdapter();
                            setLoadMode(modelFavorites.isNextPage());
                            view.stopLoadMore();
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                if (!view.isViewDestroyed()) {
                    super.onNoNetwork();

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.stopLoadMore();
                            ToastUtils.showToastById(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int error) {
                if (!view.isViewDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToastById(context, R.string.error_load_data);
                            view.stopLoadMore();
                        }
                    });
                }
            }
        });
    }


    private long oldestTimestamp() {
        long oldest = favorites.get(0).getTimestamp().longValue();
        for (int i = 1; i < favorites.size(); i++) {
            oldest = Math.min(oldest, favorites.get(i).getTimestamp().longValue());
        }
        return oldest;
    }

    @Override
    public void onItemClick(int position) {
        // Positions at or past the end of the list are ignored.
        if (favorites.size() <= position) {
            return;
        }

        view.openDetails(favorites.get(position).getMangaId());
    }

    @Override
    public void release() {
        // Unregisters both observers and drops every queued runnable, including the delayed
        // refresh from scheduleRefresh; the null check lets release run twice.
        context.getContentResolver().unregisterContentObserver(mangaObserver);
        context.getContentResolver().unregisterContentObserver(favoritesObserver);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
