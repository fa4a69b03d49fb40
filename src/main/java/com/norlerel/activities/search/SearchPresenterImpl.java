/*
 * Holds the search logic behind SearchView. History and hot searches come from MangaDbManager, and
 * searches go to BookApi. Each search result is posted through one Handler before the view is
 * updated. The handler belongs to the thread that built the presenter, which is the UI thread when
 * the activity builds it in initData. Hot searches are read once in the constructor and shown
 * seven at a time, with hotSearchOffset rotating through them. A native ad is created and loaded
 * once, after the first search with results, and release clears the handler and destroys the ad.
 */
package com.norlerel.activities.search;

import android.content.Context;
import android.os.Handler;
import android.widget.AbsListView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.reflect.TypeToken;
import com.norlerel.R;
import com.norlerel.db.HotSearch;
import com.norlerel.db.Latest;
import com.norlerel.db.SearchHistory;
import com.norlerel.model.ModelSearchResult;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.utils.http.BookApi;
import com.norlerel.utils.http.HttpClient.ResultCallback;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SearchPresenterImpl implements SearchPresenter {
    private Context context;

    private SearchView view;

    private MangaDbManager dataRepository;
    private List<SearchHistory> searchHistory;
    private List<HotSearch> hotSearches = new ArrayList<>();
    /**
     * Start index of the next hot-search page; getHotSearchPage moves it forward or wraps it to 0.
     */
    private int hotSearchOffset = 0;

    private Handler handler = new Handler();
    private NativeAd nativeAd;

    public SearchPresenterImpl(Context c, SearchView v) {
        this.context = c;
        this.view = v;
        dataRepository = MangaDbManager.getInstance(c);
        hotSearches = dataRepository.loadHotSearches();
    }

    /**
     * Returns pages of 7. With 17 entries: offset 0 returns items 0 to 6 and sets the offset to 7;
     * offset 7 returns 7 to 13 and sets 14; offset 14 returns 14 to 16 and wraps to 0. An offset
     * at or past the end restarts from 0, and an empty list gives an empty page. Pages are subList
     * views of hotSearches.
     */
    private List<HotSearch> getHotSearchPage(int offset) {
        int count = hotSearches.size();
        if (count <= 0) {
            return new ArrayList<>();
        }

        int num = 7;
        List<HotSearch> result = new ArrayList<>();
        if (offset + num < count) {
            hotSearchOffset = offset + num;
            result = hotSearches.subList(offset, offset + num);
        } else if (offset < count) {
            hotSearchOffset = 0;
            result = hotSearches.subList(offset, count);
        } else {
            offset = 0;
            hotSearchOffset = 0;
            result = getHotSearchPage(offset);
        }
        return result;
    }

    @Override
    public void clearHistory() {
        dataRepository.clearSearchHistory();
        // The activity's history adapter holds this same list object, so clearing it and calling
        // showHistory empties the list view and removes the history header.
        searchHistory.clear();
        view.showHistory(searchHistory);
    }

    @Override
    public void loadHistory() {
        searchHistory = dataRepository.loadSearchHistories();
        view.showHistory(searchHistory);
        // Also shows the first hot-search page, so both headers are filled by this one call.
        loadHotSearches();
    }

    @Override
    public void loadHotSearches() {
        view.showHotSearch(getHotSearchPage(hotSearchOffset));
    }

    /**
     * A keyword already in history, compared after trimming both sides, is deleted so it can be
     * saved again. Otherwise, when 8 or more entries exist, the last entry of the loaded list is
     * deleted first. With 8 entries and a new word, the eighth is dropped before saving. The list
     * is reloaded afterwards, so later checks match the database.
     */
    private void saveKeyword(String keyword) {
        boolean existing = false;
        for (SearchHistory sh : searchHistory) {
            if (sh.getName().trim().equals(keyword.trim())) {
                existing = true;
                dataRepository.deleteSearchHistory(sh);
                break;
            }
        }

        if (!existing) {
            if (searchHistory.size() >= 8) {
                dataRepository.deleteSearchHistory(searchHistory.get(searchHistory.size() - 1));
            }
        }

        dataRepository.saveSearchKeyword(keyword);

        searchHistory = dataRepository.loadSearchHistories();
    }

    @Override
    public void search(String key, final boolean isFirst, int searchType) {
        // The keyword is saved before the request is sent, so history records it whether or not
        // the request succeeds.
        saveKeyword(key);

        view.hideHistory();
        // First pages send sourceId 0, and later pages send the saved source id. mangaSourceId is
        // always the saved source id.
        BookApi.getInstance(context).findBook(buildSearchParams(key, isFirst ? 0 : ConstantPrefs.getSourceId(context), searchType), new ResultCallback() {
            @Override
            public void onSuccess(final String json) {
                // Each callback checks isDestroyed before posting, so no UI work is queued for a
                // finished screen.
                if (view.isDestroyed()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jo = new JSONObject(json);
                            // The reply's list field holds one entry per source. Each entry
                            // becomes a group whose count is its number of results, and all
                            // results are flattened in the same order, so grid sections line up
                            // with the groups. Sources with 3 and 2 results give groups [3, 2] and
                            // 5 results.
                            List<ModelSearchResult> modelList = CommUtils.fromJson(jo.getString("list"), new TypeToken<ArrayList<ModelSearchResult>>() {
                            }.getType());

                            List<SearchResultGroup> groups = new ArrayList<>();
                            List<Latest> results = new ArrayList<>();
                            for (ModelSearchResult m : modelList) {
                                SearchResultGroup g = new SearchResultGroup();
                                g.setSourceName(m.getSourceName());
                                g.setCount(m.getList().size());

                                groups.add(g);
                                results.addAll(m.getList());
                            }
                            view.showResults(groups, results, isFirst);

                            // The ad is requested only when at least one result arrived.
                            if (results.size() > 0) {
                                loadAd();
                            }
                        } catch (Exception e) {
                            // Any parse failure shows an empty result, so the loading dialog is
                            // still dismissed.
                            e.printStackTrace();
                            view.showResults(new ArrayList<SearchResultGroup>(), new ArrayList<Latest>(), isFirst);
                        }
                    }
                });
            }

            @Override
            public void onError(int code) {
                if (view.isDestroyed()) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // An error shows an empty result, which dismisses the loading dialog and
                        // shows the empty view.
                        view.showResults(new ArrayList<SearchResultGroup>(), new ArrayList<Latest>(), isFirst);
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
                        // With no network, the screen also gets an empty result after the parent
                        // callback has run.
                        view.showResults(new ArrayList<SearchResultGroup>(), new ArrayList<Latest>(), isFirst);
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        if (handler != null) {
            // Removes queued result runnables, then nulls the handler. The null check lets release
            // run more than once.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    private Map<String, Object> buildSearchParams(String key, int sourceId, int searchType) {
        Map<String, Object> params = new HashMap<>();
        params.put("name", key);
        params.put("sourceId", sourceId);
        params.put("type", searchType);
        // mangaSourceId always carries the saved source id, while sourceId carries whatever the
        // caller chose.
        params.put("mangaSourceId", ConstantPrefs.getSourceId(context));
        return params;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void loadAd() {
        // Built and loaded only once per presenter; later searches with results don't request
        // another ad.
        if (null == nativeAd) {
            nativeAd = new NativeAd(context, context.getString(R.string.fan_placement_id_search_result_bottom));
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError error) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                    view.hideAd();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // The ad can finish loading after the screen has gone, so it is shown only
                    // while the view is alive.
                    if (view.isDestroyed()) {
                        return;
                    }

                    view.showNativeAd(nativeAd);
                }
            });
            // Icon and cover images are cached before the ad is reported as loaded.
            nativeAd.loadAd(EnumSet.of(NativeAd.MediaCacheFlag.ICON, NativeAd.MediaCacheFlag.IMAGE));
        }
    }
}
