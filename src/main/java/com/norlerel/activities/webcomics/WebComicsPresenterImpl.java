/*
 * Fetches the category list and paged comic lists for a category through the shared ApiClient,
 * parses each JSON response into model lists, and hands the results to a WebComicsView. Every
 * callback posts its view update to a Handler created in the constructor, so view calls run on
 * that thread's looper, and most paths skip the update once the view reports it is destroyed.
 * Paging state lives in two fields shared across calls: timestamp, which loadFirstPage resets and
 * each successful response replaces, and nextPage, which hasNextPage reports. loadFirstPage must
 * run before loadNextPage so that a timestamp exists.
 */
package com.norlerel.activities.webcomics;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.model.featured.ModelFeaturedWebComics;
import com.norlerel.model.webcomics.ModelWebComicsFilter;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.api.ApiClient;
import com.norlerel.utils.api.HttpRequest2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebComicsPresenterImpl implements WebComicsPresenter {
    private Context context;
    private WebComicsView view;
    /**
     * Cursor sent with each page request: "0" for the first page, then whatever the last
     * successful response returned.
     */
    private String timestamp;
    /**
     * Last nextPage flag from the server; false until a page loads, and unchanged when a request
     * fails.
     */
    private boolean nextPage;
    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so the presenter
     * must be created on a thread that has one, normally the UI thread.
     */
    private Handler handler;

    public WebComicsPresenterImpl(Context context, WebComicsView view) {
        handler = new Handler();
        nextPage = false;
        this.context = context;
        this.view = view;
    }

    @Override
    public void loadCategories() {
        ApiClient.getInstance(context).getByUrl("api/v5/category/list", new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The list is parsed here, outside the posted runnable, so the runnable only
                    // touches the view. A missing "list" key throws JSONException and goes to the
                    // error path.
                    final List<ModelWebComicsFilter> list = CommUtils.fromJson(jsonObject.getString("list"), new TypeToken<ArrayList<ModelWebComicsFilter>>() {
                    }.getType());
                    // Skipping the post when the view is gone keeps calls away from a destroyed
                    // screen.
                    if (!view.isDestroyed()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showCategories(list);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON reuses the network-error path; onError never reads the status
                    // code.
                    onError(-1000);
                }
            }

            @Override
            public void onError(int statusCode) {
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, R.string.error_load_data_network);
                            // Any category failure, from the network or from parsing, shows a
                            // toast and then calls onCategoriesLoadFailed.
                            view.onCategoriesLoadFailed();
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                // Runs the base ResultCallback behavior first, then adds the toast and the leave
                // report.
                super.onNoNetwork();
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, R.string.error_no_network);
                            view.onCategoriesLoadFailed();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadFirstPage(String category) {
        // Resetting the cursor makes this a fresh load: the request sends page 1 with timestamp
        // "0".
        timestamp = "0";
        ApiClient.getInstance(context).searchCategory(category, 1, timestamp, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final List<ModelFeaturedWebComics> list = CommUtils.fromJson(jsonObject.getString("list"), new TypeToken<ArrayList<ModelFeaturedWebComics>>() {
                    }.getType());
                    // The returned timestamp and nextPage are stored before the view check, so
                    // paging state advances even if the view is already destroyed.
                    timestamp = jsonObject.getString("timestamp");
                    nextPage = jsonObject.getBoolean("nextPage");
                    if (!view.isDestroyed()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                view.showComics(list);
                                view.setHasNextPage(nextPage);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                }
            }

            @Override
            public void onError(int statusCode) {
                // Parse failures and server errors both end here with a toast and
                // onComicsLoadFailed, and the paging state stays as it was.
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, R.string.error_load_data_network);
                            view.onComicsLoadFailed();
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, R.string.error_no_network);
                            view.onComicsLoadFailed();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadNextPage(String category) {
        // Sends the timestamp saved from the previous response. The page argument is 1 here too,
        // so only the timestamp differs from the first request; for example, after a response with
        // timestamp "42" this call sends 1 and "42".
        ApiClient.getInstance(context).searchCategory(category, 1, timestamp, new HttpRequest2.ResultCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final List<ModelFeaturedWebComics> list = CommUtils.fromJson(jsonObject.getString("list"), new TypeToken<ArrayList<ModelFeaturedWebComics>>() {
                    }.getType());
                    timestamp = jsonObject.getString("timestamp");
                    nextPage = jsonObject.getBoolean("nextPage");
                    if (!view.isDestroyed()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Appends instead of replacing, so the view keeps the earlier
                                // pages.
                                view.appendComics(list);
                                view.setHasNextPage(nextPage);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                }
            }

            @Override
            public void onError(int statusCode) {
                // No comics are added on failure; the view just receives the unchanged nextPage
                // flag again.
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setHasNextPage(nextPage);
                        }
                    });
                }

            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();
                if (!view.isDestroyed()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setHasNextPage(nextPage);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean hasNextPage() {
        // Reads the flag written by the last successful page response; it may lag behind a request
        // still in flight.
        return nextPage;
    }

    @Override
    public void cancelRequests() {
        // Only removes runnables already queued on the handler. The HTTP requests are not touched,
        // so their callbacks can still post afterwards.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
