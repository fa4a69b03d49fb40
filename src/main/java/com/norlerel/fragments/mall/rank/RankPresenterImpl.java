/*
 * Loads and pages the ranking screen, sitting between RankView, the two adapters, a local cache
 * and the HTTP API. loadData shows cached rank types and entries first, then fetches the type
 * list; on success the types are merged and cached, the first one is selected and the view is told
 * a refresh has started. refresh fetches the first page of the selected typeId, and loadMore
 * fetches each following page with the timestamp cursor from the previous response. Network
 * callbacks hand every UI change to mainHandler, and release unregisters the observer, drops
 * pending posts and nulls the handlers, so it must be the last call.
 */
package com.norlerel.fragments.mall.rank;

import android.app.Dialog;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.db.Cache;
import com.norlerel.model.ModelRankTitle;
import com.norlerel.model.featured.ModelFeaturedRank;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ObjectSerializer;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;
import com.norlerel.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 排行界面逻辑
 */

public class RankPresenterImpl implements RankPresenter {

    private Context context;
    private RankView view;
    private MangaDbManager cacheManager;
    private RankAdapter adapter;
    private RankTitleAdapter titleAdapter;
    private Dialog loadingDialog;
    private BookApi apiClient;
    /**
     * Bound to the looper of the constructing thread, the fragment's UI thread, so posted
     * runnables update the adapters and the view there.
     */
    private Handler mainHandler = new Handler();

    /**
     * Selected rank type; refresh and loadMore request pages of this type.
     */
    private String typeId = "";
    /**
     * Paging cursor: refresh asks with "0", and each response's timestamp is sent by the next
     * loadMore.
     */
    private String timestamp = "0";
    /**
     * The last response's nextPage flag; canLoadMore returns it.
     */
    private boolean hasNextPage = false;
    private List<ModelRankTitle> titles = new ArrayList<>();

    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Each change at the gender URI reloads cached data and refetches the types, unless the view
     * is already destroyed.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (view.isViewDestroyed()) {
                return;
            }
            loadData();
        }
    };
    private boolean loadPending = false;
    /**
     * Header text for the selected type, handed to the adapter when that type's first page
     * arrives.
     */
    private String description="";

    public RankPresenterImpl(Context context, RankView view) {
        this.context = context;
        this.view = view;
        init();
        // Registered after init so the adapters exist before any change can trigger loadData.
        context.getContentResolver().registerContentObserver(MangaDbManager.changeGenderUri, true, contentObserver);
    }


    private void init() {
        cacheManager = MangaDbManager.getInstance(context);
        loadingDialog = LoadingDialog.create(context);
        apiClient = BookApi.getInstance(context);
        // Started here and quit in release.
        workerThread = new HandlerThread("rank", 1);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        adapter = new RankAdapter(context);
        titleAdapter = new RankTitleAdapter(context);
        // Calling into the view here requires its list views to be bound before the presenter is
        // constructed.
        view.setListAdapter(adapter);
        view.setTitleAdapter(titleAdapter);

        adapter.setOnRankClickListener(new RankAdapter.OnRankClickListener() {
            @Override
            public void onRankClick(ModelFeaturedRank item) {
                view.openDetails(item.getMangaId());
            }
        });

        titleAdapter.setOnItemClickListener(new RankTitleAdapter.OnTitleClickListener() {
            @Override
            public void onItemClick(final ModelRankTitle modelRankTitle, int position) {
                // Ignores taps while a refresh is running and taps on the type that is already
                // selected.
                if (view.isRefreshing() || titleAdapter.getSelectedPosition() == position) {
                    return;
                }

                // Clears entries and header at once so the old type's rows are not shown under the
                // new selection.
                adapter.reset();
                // Copies updateTime into lastUpdatTime, recording the chosen type as seen;
                // mergeTitles carries this value forward.
                modelRankTitle.setLastUpdatTime(modelRankTitle.getUpdateTime());

                titleAdapter.setSelectedPosition(position);
                typeId = modelRankTitle.getTypeId();
                description=modelRankTitle.getDescription();
                // Goes through the view's refresh start rather than calling refresh directly.
                notifyTitleChanged();
            }
        });
    }

    /**
     * load cached titles from database
     */
    private void loadCachedTitles() {
        Cache titleCache = cacheManager.findCache("rank_title");
        // Titles are replaced only when the cache exists and deserializes to a non-null list;
        // applyTitles runs either way, so the adapter shows whatever titles are held.
        if (titleCache != null && ObjectSerializer.deserialize(titleCache.getObject()) != null) {
            titles.clear();
            titles.addAll((Collection<? extends ModelRankTitle>) ObjectSerializer.deserialize(titleCache.getObject()));
        }
        applyTitles();
    }


    private void applyTitles() {
        titleAdapter.replaceTitles(titles);
        // A non-empty list always selects its first type and description and marks it as seen,
        // replacing any earlier selection.
        if (titles != null && titles.size() > 0) {
            typeId = titles.get(0).getTypeId();
            description =titles.get(0).getDescription();
            titleAdapter.setSelectedPosition(0);
            titles.get(0).setLastUpdatTime(titles.get(0).getUpdateTime());
        }
    }

    @Override
    public void loadData() {
        // Cached content is shown before the network call, and updateEmptyState judges by it.
        loadCachedData();
        updateEmptyState();
        fetchTitles();
    }

    private void loadCachedData() {
        loadCachedTitles();
        loadCachedContent();
    }

    private void loadCachedContent() {
        Cache contentCache = cacheManager.findCache("rank_content");
        if (contentCache != null && ObjectSerializer.deserialize(contentCache.getObject()) != null) {
            adapter.setItems((List<ModelFeaturedRank>) ObjectSerializer.deserialize(contentCache.getObject()));
        }
    }

    private void showLoading() {
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            } else {
                // A second call while the dialog is up only sets loadPending.
                loadPending = true;
            }
        }
    }

    private void hideLoading() {
        loadPending = false;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * fetch all rank types
     */
    private void fetchTitles() {
        showLoading();
        apiClient.postByUrl("api/v4/book/recommend/type", null, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                String list;
                try {
                    JSONObject rootObject = new JSONObject(result);
                    // A reply without a list array goes through the catch below, which reports
                    // error -1000 through this callback's onError.
                    list = rootObject.getJSONArray("list").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }

                final List<ModelRankTitle> fetchedTitles = CommUtils.fromJson(list, new TypeToken<List<ModelRankTitle>>() {
                }.getType());

                // The merge and UI changes are posted to the main handler, so titles only changes
                // on the main thread.
                if (!view.isViewDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mergeTitles(fetchedTitles);
                            // Saved after the merge, so the cache holds the merged titles.
                            MangaDbManager.getInstance(context).saveCache(ObjectSerializer.serialize(titles), "rank_title");
                            view.showData();
                            // applyTitles resets the selection to the first type, so each
                            // successful fetch lands on the first type.
                            applyTitles();
                            hideLoading();
                            // Ends with the view's refresh start, which scrolls to the top, puts
                            // the list into refreshing and hides the footer.
                            notifyTitleChanged();
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isViewDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            updateEmptyState();
                            ToastUtils.showToastById(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int statCode) {
                // Read once into a local because release sets mainHandler to null.
                final Handler handler = mainHandler;
                if (!view.isViewDestroyed() && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            updateEmptyState();
                            ToastUtils.showToastById(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    private void mergeTitles(List<ModelRankTitle> newTitles) {
        //keep lastUpdateTime
        final int size = newTitles.size();
        for (int i = 0; i < size; i++) {
            ModelRankTitle newTitle = newTitles.get(i);
            ModelRankTitle oldTitle = findTitle(titles, newTitle.getTypeId());
            if (oldTitle != null) {
                // Types that already existed keep their older seen time, falling back to the old
                // updateTime when none was recorded; types not held before keep the value parsed
                // from the reply. Example: an old type A with lastUpdatTime 0 and updateTime 500
                // gives the fetched A a lastUpdatTime of 500.
                newTitle.setLastUpdatTime((oldTitle.getLastUpdatTime() == 0 ? oldTitle.getUpdateTime() : oldTitle.getLastUpdatTime()));
            }
        }
        titles.clear();
        titles.addAll(newTitles);
    }

    private ModelRankTitle findTitle(List<ModelRankTitle> list, String typeId) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ModelRankTitle title = list.get(i);
            // The first held title with the same typeId is returned.
            if (title.getTypeId().equals(typeId)) {
                return title;
            }
        }
        return null;
    }

    private void notifyTitleChanged() {
        view.onRefreshStarted();
    }

    private void updateEmptyState() {
        // One row means only the footer, with no header and no entries; with a description set and
        // no entries the count is 2, so data is shown.
        if (adapter.getItemCount() <= 1) {
            view.showEmpty();
        } else {
            view.showData();
        }
    }

    @Override
    public void refresh() {
        // "0" requests the first page; the reply's timestamp and nextPage become the cursor for
        // loadMore.
        apiClient.getRecommendListByType(typeId, "0", new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                String list;
                try {
                    JSONObject rootObject = new JSONObject(result);
                    list = rootObject.getJSONArray("list").toString();
                    timestamp = rootObject.getString("timestamp");
                    hasNextPage = rootObject.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                final List<ModelFeaturedRank> ranks = CommUtils.fromJson(list, new TypeToken<List<ModelFeaturedRank>>() {
                }.getType());

                // Only the first page is cached under rank_content, replacing the previous one, so
                // cached content is the first page of the last refreshed type.
                cacheManager.saveCache(ObjectSerializer.serialize(ranks), "rank_content");

                final Handler handler = mainHandler;
                if (!view.isViewDestroyed() && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The header is set before setItems so the full-data notification in
                            // setItems includes the header row.
                            adapter.setKeyword(description);
                            adapter.setItems(ranks);
                            // Passes nextPage on to the view, which clears the loading flag and
                            // updates the footer.
                            setHasNextPage(hasNextPage);
                            view.stopRefreshing();
                            updateEmptyState();
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isViewDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.stopRefreshing();
                            updateEmptyState();
                            ToastUtils.showToastById(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int statCode) {
                final Handler handler = mainHandler;
                if (!view.isViewDestroyed() && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.stopRefreshing();
                            updateEmptyState();
                            ToastUtils.showToastById(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadMore() {
        // The type at request time is captured so a reply for a previously selected type can be
        // dropped.
        final String requestTypeId = typeId;
        apiClient.getRecommendListByType(typeId, timestamp, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                // Checked here and again on the main thread, since the selection can change
                // between the two.
                if (!requestTypeId.equals(typeId)) {
                    return;
                }
                String list;
                try {
                    JSONObject rootObject = new JSONObject(result);
                    list = rootObject.getJSONArray("list").toString();
                    timestamp = rootObject.getString("timestamp");
                    hasNextPage = rootObject.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }
                final List<ModelFeaturedRank> ranks = CommUtils.fromJson(list, new TypeToken<List<ModelFeaturedRank>>() {
                }.getType());

                if (!view.isViewDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!requestTypeId.equals(typeId)) {
                                return;
                            }
                            // New entries go in just above the footer.
                            adapter.appendItems(ranks);
                            setHasNextPage(hasNextPage);
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isViewDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Failure ends paging in the view: setHasMore(false) clears loading
                            // and hides the footer, while canLoadMore still reflects the last
                            // successful reply.
                            view.setHasMore(false);
                            ToastUtils.showToastById(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int statCode) {
                if (!view.isViewDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setHasMore(false);
                            ToastUtils.showToastById(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void release() {
        // Saves the titles with their seen times before teardown.
        MangaDbManager.getInstance(context).saveCache(ObjectSerializer.serialize(titles), "rank_title");
        context.getContentResolver().unregisterContentObserver(contentObserver);
        // Callbacks skip hideLoading once the view is destroyed, so the dialog is dismissed here.
        hideLoading();
        if (mainHandler != null) {
            // Drops posted UI updates; nulling the handler afterwards lets the callbacks that
            // check it for null skip posting.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (workerHandler != null) {
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler = null;
        }
        if (workerThread != null) {
            // quit discards the worker's queued messages and ends its thread.
            workerThread.quit();
            workerThread = null;
        }
    }


    @Override
    public boolean canLoadMore() {
        return hasNextPage;
    }

    @Override
    public void reload() {
        fetchTitles();
    }


    /**
     * Stores the flag for canLoadMore and passes it on to the view, which updates the adapter
     * flags and footer.
     */
    private void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
        if (hasNextPage) {
            view.setHasMore(true);
        } else {
            view.setHasMore(false);
        }
    }
}
