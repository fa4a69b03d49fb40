/*
 * Loads a paged list of books for one screen in one of two modes, fixed by the constructor's
 * filterType. When it is 0, books are searched by category name with a filter; any other value
 * lists the latest books of the selected source. Each request goes through BookApi, and its
 * callback parses the JSON, converts the lists with Gson and posts the adapter and view updates to
 * mainHandler, skipping them once the view reports it is destroyed. Paging state lives in shared
 * fields: hasNextPage for both modes and timestamp as the search cursor, while the source mode
 * pages by the last item's timestamp. initialize must run before any load, refresh or source
 * change, because it creates the adapter and API client; destroy drops queued posts and the native
 * ad, which starts loading the first time a first page leaves items in the list.
 */
package com.norlerel.activities.category;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.norlerel.R;
import com.norlerel.adapter.SourceSelectAdapter;
import com.norlerel.db.Latest;
import com.norlerel.db.Source;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient;
import com.norlerel.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryPresenterImpl implements CategoryPresenter {

    private Context context;
    private CategoryView view;

    private BookApi apiClient;
    private LatestAdapter adapter;

    /**
     * Sent as the search name in both search requests and formatted into the screen title.
     */
    private String categoryName;
    /**
     * Mode selector read by loadFirstPage and loadNextPage: 0 means category search, anything else
     * means source listing. The method arguments of the same name are only the search filter
     * value.
     */
    private int filterType;
    /**
     * Read from preferences in initialize, replaced by onSourceSelected, and sent with every
     * request in both modes.
     */
    private int sourceId;

    /**
     * A Handler made with the no-argument constructor is bound to the Looper of the thread that
     * creates the presenter, so every posted view update runs there.
     */
    private Handler mainHandler = new Handler();
    /**
     * Cursor for the search mode only: each search response overwrites it and loadMoreFiltered
     * sends it back. The first search page sends a literal "0" instead, so a new first page
     * restarts paging whatever this holds.
     */
    private String timestamp = "0";
    /**
     * Written while parsing every successful response, then applied to the view on the handler
     * thread through setHasNextPage.
     */
    private boolean hasNextPage = false;
    /**
     * Filled only by the first search page and shown in the title; later pages leave it unchanged.
     */
    private int bookCount = 0;

    /**
     * Created on first use; once non-null, loadNativeAd does nothing more, so at most one ad
     * request is made per presenter.
     */
    private NativeAd nativeAd;

    public CategoryPresenterImpl(Context context, CategoryView view, String categoryName, int filterType) {
        this.context = context;
        this.view = view;
        this.categoryName = categoryName;
        this.filterType = filterType;
    }

    @Override
    public void refresh() {
        adapter.clear();
        view.hideEmpty();
        view.showLoading();
    }

    /**
     * Runs after every first-page result, success or failure, so the empty view reflects whatever
     * the list holds then. The first time items are present it also starts the native ad.
     */
    private void updateEmptyState() {
        // Only the footer is left when no items were loaded
        if (adapter.getItemCount() <= 1) {
            view.showEmpty();
        } else {
            view.hideEmpty();
            loadNativeAd();
        }
    }

    @Override
    public void initialize() {
        sourceId = ConstantPrefs.getSourceId(context);
        apiClient = BookApi.getInstance(context);

        adapter = new LatestAdapter(context);
        // Clicks open the tapped book by its manga id; a null item is ignored.
        adapter.setOnItemClickListener(new LatestAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Latest latest) {
                if (latest == null) return;
                view.openManga(latest.getMangaId());
            }
        });
        view.setAdapter(adapter);
    }

    @Override
    public void onSourceSelected(int position, StickyListHeadersListView listView, SourceSelectAdapter adapter) {
        int headerCount = listView.getHeaderViewsCount();
        if (position < headerCount) {
            return;
        }

        // The selection and adapter update only when the source changes; the source panel is
        // hidden on every selection.
        Source source = adapter.getSourceAt(position - headerCount);
        int newSourceId = source.getId();
        if (sourceId != newSourceId) {
            sourceId = newSourceId;
            view.setSourceName(source.getName());

            adapter.setSelectedId(newSourceId);
            adapter.notifyDataSetChanged();

            refresh();
        }
        view.hideSourcePanel(true);
    }

    @Override
    public void loadFirstPage(int filterType) {
        if (this.filterType == 0) {
            loadFirstPageFiltered(filterType);
        } else {
           loadSourceBooks();
        }
    }

    /**
     * Requests the first page of the current source's latest books; timestamp "0" asks for the
     * start of the list. The shared timestamp field is neither read nor written in this mode.
     */
    private void loadSourceBooks() {
        Map<String, Object> params = new HashMap<>();

        params.put("sourceId", sourceId);
        params.put("timestamp", "0");
        apiClient.getLatestBooks(params, new HttpClient.ResultCallback() {

            @Override
            public void onSuccess(String responseString) {
                String listString;
                try {
                    JSONObject json = new JSONObject(responseString);
                    listString = json.getJSONArray("list").toString();
                    hasNextPage = json.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }

                // Gson needs the anonymous TypeToken subclass to keep the List<Latest> element
                // type at runtime.
                final List<Latest> latestList = CommUtils.fromJson(listString, new com.google.gson.reflect.TypeToken<List<Latest>>() {
                }.getType());

                // The destroyed check happens before posting; a post still queued when destroy
                // runs is removed by destroy.
                if (!view.isDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // setItems replaces the list, so nothing from before a refresh
                            // survives a new first page.
                            adapter.setItems(latestList);
                            setHasNextPage(hasNextPage);

                            view.hideLoading();
                            updateEmptyState();
                        }
                    });
                }

            }

            @Override
            public void onNoNetwork() {
                // The base callback's handling runs first, then the screen leaves loading and
                // shows the network-specific toast.
                super.onNoNetwork();

                if (!view.isDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            updateEmptyState();

                            ToastUtils.showToastById(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorType) {
                if (!view.isDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            updateEmptyState();

                            ToastUtils.showToastById(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    /**
     * First search page: type is always "1", and the response also carries the source list, the
     * paging cursor and the total book count used for the title.
     */
    private void loadFirstPageFiltered(int filterType) {
        Map<String, Object> params = new HashMap<>();

        params.put("name", categoryName);
        params.put("type", "1");
        params.put("sourceId", sourceId);
        params.put("filterType", filterType);
        params.put("timestamp", "0");

        apiClient.searchBook(params, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(String responseString) {
                String listString, sourceListString;
                try {
                    JSONObject json = new JSONObject(responseString);
                    listString = json.getJSONArray("list").toString();
                    sourceListString = json.getJSONArray("sourceList").toString();

                    // Saved as the cursor that loadMoreFiltered sends next.
                    timestamp = json.getString("timestamp");
                    hasNextPage = json.getBoolean("nextPage");
                    bookCount = json.getInt("bookCount");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }

                final List<Latest> latestList = CommUtils.fromJson(listString, new com.google.gson.reflect.TypeToken<List<Latest>>() {}.getType());
                List<Source> soureList = CommUtils.fromJson(sourceListString, new com.google.gson.reflect.TypeToken<List<Source>>() {}.getType());

                // Sources of the user's country come first
                String sourceCountry = ConstantPrefs.getSourceCountry(context);
                final List<Source> activeSources = new ArrayList<>();
                final List<Source> inactiveSources = new ArrayList<>();
                final List<String> activeCountries = new ArrayList<>();
                // Example: sources A(jp), B(us), C(jp) with user country us give countries [us,
                // jp] and sources B, A, C. jp is appended first, us is inserted at the front, and
                // C adds nothing because jp is already present.
                for (Source source : soureList) {
                    if (source.getCountry() != null && source.getCountry().equals(sourceCountry)) {
                        if (!activeCountries.contains(source.getCountry())) {
                            // Inserted at index 0 so the user's country heads the country list
                            // whenever it appears in the response.
                            activeCountries.add(0, source.getCountry());
                        }
                        activeSources.add(source);
                    } else {
                        if (!activeCountries.contains(source.getCountry())) {
                            activeCountries.add(source.getCountry());
                        }
                        inactiveSources.add(source);
                    }
                }
                // Other sources keep their response order after the user's-country sources.
                inactiveSources.addAll(0, activeSources);

                if (!view.isDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItems(latestList);
                            // The merged source list, user's country first, is what the view
                            // receives as its second argument.
                            view.showFilters(activeCountries, inactiveSources);

                            setHasNextPage(hasNextPage);

                            // Title is built from the category name and the book count of this
                            // first page.
                            view.setCategoryTitle(context.getString(R.string.category_title, categoryName, bookCount));

                            view.hideLoading();
                            updateEmptyState();
                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();

                if (!view.isDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            updateEmptyState();

                            ToastUtils.showToastById(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorType) {
                if (!view.isDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoading();
                            updateEmptyState();

                            ToastUtils.showToastById(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void loadNextPage(int filterType) {
        if (this.filterType == 0) {
            loadMoreFiltered(filterType);
        } else {
            loadMoreSourceBooks();
        }
    }

    /**
     * Next page of the source listing, using the last loaded item's timestamp as the cursor.
     */
    private void loadMoreSourceBooks(){
        Map<String, Object> params = new HashMap<>();

        params.put("sourceId", ""+ sourceId);
        // getItemCount is items plus footer, so end is items.size() - 1, the last item, whose
        // timestamp is the paging cursor.
        int end = adapter.getItemCount() - 2;
        // No items yet: the first page is still on its way and sets paging up when it lands.
        if (end < 0) {
            return;
        }
        params.put("timestamp", adapter.getItem(end).getTimestamp().longValue());
        apiClient.getLatestBooks(params, new HttpClient.ResultCallback() {

            @Override
            public void onSuccess(String responseString) {
                String listString;
                try {
                    JSONObject json = new JSONObject(responseString);
                    listString = json.getJSONArray("list").toString();
                    hasNextPage = json.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }

                final List<Latest> latestList = CommUtils.fromJson(listString, new com.google.gson.reflect.TypeToken<List<Latest>>() {
                }.getType());

                if (!view.isDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // appendItems keeps the loaded items and adds the new page after them,
                            // ahead of the footer.
                            adapter.appendItems(latestList);
                            setHasNextPage(hasNextPage);
                            view.hideLoadMore();

                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();

                if (!view.isDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure load-more is switched off, so paging stops until a later
                            // first page succeeds and setHasNextPage enables it again.
                            view.hideLoadMore();
                            view.setLoadMoreEnabled(false);

                            ToastUtils.showToastById(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorType) {
                if (!view.isDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoadMore();
                            view.setLoadMoreEnabled(false);

                            ToastUtils.showToastById(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Next search page: sends the saved cursor. The source list and book count are not read again,
     * so filters and title stay as the first page set them.
     */
    private void loadMoreFiltered(int filterType) {
        Map<String, Object> params = new HashMap<>();

        params.put("name", categoryName);
        params.put("type", "1");
        params.put("sourceId", sourceId);
        params.put("filterType", filterType);
        params.put("timestamp", timestamp);

        apiClient.searchBook(params, new HttpClient.ResultCallback() {

            @Override
            public void onSuccess(String responseString) {
                String listString;
                try {
                    JSONObject json = new JSONObject(responseString);
                    listString = json.getJSONArray("list").toString();
                    // The cursor advances only on a successful parse; after a failure the same
                    // cursor would be sent again.
                    timestamp = json.getString("timestamp");
                    hasNextPage = json.getBoolean("nextPage");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(-1000);
                    return;
                }

                final List<Latest> latestList = CommUtils.fromJson(listString, new com.google.gson.reflect.TypeToken<List<Latest>>() {
                }.getType());

                if (!view.isDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.appendItems(latestList);
                            setHasNextPage(hasNextPage);
                            view.hideLoadMore();

                        }
                    });
                }
            }

            @Override
            public void onNoNetwork() {
                super.onNoNetwork();

                if (!view.isDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoadMore();
                            view.setLoadMoreEnabled(false);

                            ToastUtils.showToastById(context, R.string.error_load_data_network);
                        }
                    });
                }
            }

            @Override
            public void onError(int errorType) {
                if (!view.isDestroyed()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoadMore();
                            view.setLoadMoreEnabled(false);

                            ToastUtils.showToastById(context, R.string.error_load_data);
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirrors the flag into the view's load-more switch, enabling it when more pages exist and
     * disabling it otherwise.
     */
    private void setHasNextPage(boolean hasNextPage) {
        this.hasNextPage = hasNextPage;
        if (hasNextPage) {
            view.setLoadMoreEnabled(true);
        } else {
            view.setLoadMoreEnabled(false);
        }
    }

    /**
     * Requests one native ad and caches its icon and image media. A load failure is ignored, so
     * the ad slot simply stays as it was.
     */
    private void loadNativeAd() {
        if (nativeAd == null) {
            nativeAd = new NativeAd(context, context.getString(R.string.fan_placement_id_category_detail_bottom));
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad may arrive after the screen is gone, so it is shown only while the
                    // view is alive.
                    if (view.isDestroyed()) return;

                    view.showAd(nativeAd);
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Clicking the ad hides it from the screen.
                    view.hideAd();
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON, NativeAd.MediaCacheFlag.IMAGE));
        }
    }

    @Override
    public void destroy() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public boolean hasNextPage(){
        return this.hasNextPage;
    }
}
