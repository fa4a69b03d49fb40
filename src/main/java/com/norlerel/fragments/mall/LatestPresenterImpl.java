/*
 * Presents the "latest" list: it fills a LatestAdapter from the local cache, fetches pages from
 * BookApi and reports each state change to a LatestView. attachView must run first, because it
 * creates the adapter and gets the BookApi and database instances that loadFirstPage, refresh and
 * loadMore use. loadFirstPage shows cached rows and, when online, asks the view to reload after
 * 500 ms. refresh then replaces both the cache and the adapter contents with the first page, while
 * loadMore appends older pages keyed by the last row's timestamp. Network replies are handed to
 * the handler, so adapter and view changes run on the thread that built the presenter, and release
 * cancels whatever is still queued.
 */
package com.norlerel.fragments.mall;

import android.content.Context;
import android.os.Handler;

import com.norlerel.R;
import com.norlerel.adapter.LatestAdapter;
import com.norlerel.db.Latest;
import com.norlerel.model.ModelLatest;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.NetworkUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LatestPresenterImpl implements LatestPresenter {

    private Context context;
    /**
     * Bound to the looper of the constructing thread; release sets it to null, and after that the
     * onError handlers return without posting.
     */
    private Handler handler;
    private BookApi httpClient;
    private MangaDbManager database;
    private LatestAdapter adapter;
    /**
     * Stays false until a reply's isNextPage says otherwise; hasMore reports this value.
     */
    private boolean hasNextPage;
    private LatestView view;

    public LatestPresenterImpl(Context context, LatestView view) {
        this.handler = new Handler();
        this.hasNextPage = false;
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadFirstPage() {
        // Order matters: the cache is loaded before updateEmptyState counts rows, so cached rows
        // keep the empty view hidden.
        loadCachedLatest();
        updateEmptyState();
        refreshIfOnline();
    }

    /**
     * A count of one or less is treated as empty, so that single slot is taken to be a non-data
     * row; with no real rows the empty view is shown instead of the list.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() <= 1) view.showEmpty();
        else view.showList();
    }

    private void refreshIfOnline() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            view.showList();
            // The reload is posted rather than run at once, so release removes it if the screen
            // goes away within the 500 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.reloadLatest();
                }
            }, 500);
        }
    }

    private void loadCachedLatest() {
        // The cache is read only when the adapter holds no data rows, so rows already shown are
        // not overwritten.
        if (adapter.getItemCount() <= 1) adapter.setData(database.loadLatest());
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean attachView() {
        this.httpClient = BookApi.getInstance(context);
        this.database = MangaDbManager.getInstance(context);
        adapter = new LatestAdapter(context);
        adapter.setOnLatestClickListener(new LatestAdapter.OnLatestClickListener() {
            @Override
            public void onLatestClick(Latest latest) {
                // A click that delivers no row is ignored rather than opening a detail screen.
                if (latest == null) return;
                view.openMangaDetail(latest.getMangaId());
            }
        });
        view.setLatestAdapter(adapter);
        return true;
    }

    @Override
    public void refresh() {
        Map<String, Object> params = new HashMap<>();
        // refresh sends timestamp 0, while loadMore sends the timestamp of the last data row
        // shown.
        params.put("sourceId", "" + ConstantPrefs.getSourceId(context));
        params.put("timestamp", "0");
        httpClient.getLatestList(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                final ModelLatest modelLatest = CommUtils.fromJson(result, ModelLatest.class);
                final List<Latest> list = modelLatest.getList();
                // The database is written before the destroyed-view check, so the cache is still
                // updated when the screen has gone away. A reply without a list leaves it as is.
                if (list != null) {
                    database.clearLatest();
                    database.saveLatest(list);
                }
                if (view.isViewDestroyed()) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipping setData on a null list keeps the rows already shown, and
                        // updateEmptyState still runs so the empty view matches what remains.
                        if (list != null) adapter.setData(list);
                        updateHasNextPage(modelLatest.isNextPage());
                        view.stopRefreshing();
                        updateEmptyState();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isViewDestroyed()) return;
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
            public void onError(int error) {
                // Copied to a local because release may null the field; the null check means
                // nothing is posted after release.
                final Handler mainHandler = handler;
                if (view.isViewDestroyed() || mainHandler == null) return;
                mainHandler.post(new Runnable() {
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

    /**
     * Stores the server's next-page flag and mirrors it into the view's load-more switch.
     */
    private void updateHasNextPage(boolean nextPage) {
        hasNextPage = nextPage;
        if (hasNextPage) view.setLoadMoreEnabled(true);
        else view.setLoadMoreEnabled(false);
    }

    /**
     * Pages backwards using the timestamp of the last data row: with a count of 12 (header, 10
     * items, footer), position is 11 and the item at list index 9 supplies the timestamp.
     */
    @Override
    public void loadMore() {
        Map<String, Object> params = new HashMap<>();
        params.put("sourceId", "" + ConstantPrefs.getSourceId(context));
        // Precondition: the adapter must hold at least one data row, or the computed index falls
        // below zero.
        int position = adapter.getItemCount() - 1;
        // Unlike refresh, the timestamp goes in as a long rather than a string.
        params.put("timestamp", adapter.getItem(position - 1 - adapter.getBannerItemCount()).getTimestamp().longValue());
        httpClient.getLatestList(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                final ModelLatest modelLatest = CommUtils.fromJson(result, ModelLatest.class);
                final List<Latest> list = modelLatest.getList();
                // Saved without clearLatest, so older pages are added to the cache instead of
                // replacing it.
                if (list != null) database.saveLatest(list);
                if (view.isViewDestroyed()) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) adapter.addData(list);
                        updateHasNextPage(modelLatest.isNextPage());
                        view.stopLoadingMore();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (view.isViewDestroyed()) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopLoadingMore();
                        // A failed page turns load-more off, and it comes back only when a later
                        // successful reply sets the next-page flag.
                        view.setLoadMoreEnabled(false);
                        ToastUtils.showToastById(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int error) {
                final Handler mainHandler = handler;
                if (view.isViewDestroyed() || mainHandler == null) return;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopLoadingMore();
                        view.setLoadMoreEnabled(false);
                        ToastUtils.showToastById(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        if (handler != null) {
            // Passing null removes every queued runnable, including the delayed reloadLatest
            // posted by loadFirstPage.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean hasMore() {
        return hasNextPage;
    }

}
