/*
 * Loads the popular list page by page from BookApi and pushes the results into the adapter and
 * PopularView. init creates the adapter and hands it to the view; loadFirstPage replaces the list,
 * loadNextPage appends to it, and both share the timestamp cursor and nextPageFlag from each
 * response. Callbacks parse the JSON, then post all view and adapter work through one Handler,
 * which release clears. Each callback checks view.isDestroyed() first so a closed screen is left
 * alone.
 */
package com.norlerel.activities.popular;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.model.ModelPopular;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularPresenterImpl implements PopularPresenter {
    private static final String TAG = "c";

    private Context context;
    private PopularView view;
    private PopularAdapter adapter;
    /**
     * Bound to the looper of the thread that builds the presenter; every adapter and view update
     * is posted through it.
     */
    private Handler handler = new Handler();
    private BookApi api;
    /**
     * Cursor from the last response, sent back by loadNextPage to ask for the page after it.
     */
    private long timestamp = 0L;
    /**
     * The server's nextPage answer; hasNextPage() returns it to gate scroll paging.
     */
    private boolean nextPageFlag = false;

    public PopularPresenterImpl(Context context, PopularView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void refresh() {
        // updateEmptyState reads the adapter, so init must have run. The list is then shown, and
        // the refreshing state starts 500ms later from a posted runnable that release can cancel.
        updateEmptyState();
        view.hideEmpty();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startRefreshing();
            }
        }, 500L);
    }

    private void updateEmptyState() {
        // Only the footer is left when there are no items
        if (adapter.getItemCount() <= 1) {
            view.showEmpty();
        } else {
            view.hideEmpty();
        }
    }

    @Override
    public void init() {
        api = BookApi.getInstance(context);
        adapter = new PopularAdapter(context);
        adapter.setListener(new PopularAdapter.OnPopularClickListener() {
            @Override
            public void onItemClick(ModelPopular modelPopular) {
                // Null models are ignored instead of opening a detail screen.
                if (modelPopular == null) {
                    return;
                }

                view.openDetails(modelPopular.getMangaId());
            }
        });
        view.setupAdapter(adapter);
    }

    @Override
    public void loadFirstPage() {
        Map<String, Object> params = new HashMap<>();
        params.put("action", 1);
        params.put("sourceId", ConstantPrefs.getSourceId(context));
        // Timestamp 0 asks for the first page; the response's timestamp becomes the cursor for
        // loadNextPage.
        params.put("timestamp", 0);

        api.getPopularBooks(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                String data;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing list, timestamp or nextPage key throws JSONException, which is
                    // reported through onError below.
                    data = jsonObject.getJSONArray("list").toString();
                    timestamp = jsonObject.getLong("timestamp");
                    nextPageFlag = jsonObject.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // -1000 goes to this callback's own onError, which ignores the code and shows
                    // the generic load error.
                    onError(-1000);
                    return;
                }

                final List<ModelPopular> list = CommUtils.fromJson(data, new TypeToken<List<ModelPopular>>(){}.getType());

                // When the screen has closed, the parsed list is dropped.
                if (view.isDestroyed()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The whole list is replaced and redrawn; setHasNextPage then updates the
                        // footer through onPageLoaded, and updateEmptyState shows the empty view
                        // if the page had no items.
                        adapter.setItems(list);
                        setHasNextPage(nextPageFlag);
                        view.stopRefreshing();
                        updateEmptyState();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();

                if (view.isDestroyed()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed first page keeps the current list; the empty view appears only
                        // if that list holds nothing.
                        view.stopRefreshing();
                        updateEmptyState();
                        ToastUtils.showToastById(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int statusCode) {
                if (view.isDestroyed()) {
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

    @Override
    public void loadNextPage() {
        Map<String, Object> params = new HashMap<>();
        params.put("action", 1);
        params.put("sourceId", ConstantPrefs.getSourceId(context));
        // Sends the cursor from the previous response so the server returns the following page.
        params.put("timestamp", timestamp);
        api.getPopularBooks(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                String data;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    data = jsonObject.getJSONArray("list").toString();
                    timestamp = jsonObject.getLong("timestamp");
                    nextPageFlag = jsonObject.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }

                final List<ModelPopular> list = CommUtils.fromJson(data, new TypeToken<List<ModelPopular>>(){}.getType());

                if (view.isDestroyed()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Appended rather than replaced; the footer moves to the new end.
                        adapter.appendItems(list);
                        setHasNextPage(nextPageFlag);
                        // setHasNextPage above has already cleared the adapter's loading flag
                        // through onPageLoaded.
                        view.stopLoadingMore();
                    }
                });
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();

                if (view.isDestroyed()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onPageLoaded(false) clears loading and hides the footer, while
                        // nextPageFlag keeps the value from the last successful page.
                        view.stopLoadingMore();
                        view.onPageLoaded(false);
                        ToastUtils.showToastById(context, R.string.error_load_data_network);
                    }
                });
            }

            @Override
            public void onError(int statusCode) {
                if (view.isDestroyed()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.stopLoadingMore();
                        view.onPageLoaded(false);
                        ToastUtils.showToastById(context, R.string.error_load_data);
                    }
                });
            }
        });
    }

    private void setHasNextPage(boolean hasNextPage) {
        // Keeps hasNextPage() in step with what the footer shows.
        nextPageFlag = hasNextPage;
        if (hasNextPage) {
            view.onPageLoaded(true);
        } else {
            view.onPageLoaded(false);
        }
    }

    @Override
    public void release() {
        if (handler != null) {
            // A null token removes every pending runnable and message; HTTP callbacks still arrive
            // and rely on their isDestroyed checks.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean hasNextPage() {
        return nextPageFlag;
    }
}
