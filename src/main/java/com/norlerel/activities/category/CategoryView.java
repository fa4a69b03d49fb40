/*
 * Screen operations the presenter drives: loading and empty states, the book list adapter, filter
 * and source panels, title, ad and load-more paging; isDestroyed lets late callbacks skip updating
 * a screen that is gone.
 */
package com.norlerel.activities.category;

import com.facebook.ads.NativeAd;
import com.norlerel.db.Source;

import java.util.List;

public interface CategoryView {

    void showFilters(List<String> activeCountries, List<Source> activeSources);
    void setCategoryTitle(String title);
    void openManga(String mangaId);
    void hideLoading();
    void showLoading();
    void showAd(NativeAd nativeAd);
    void hideAd();
    void hideSourcePanel(boolean visible);
    void setAdapter(LatestAdapter adapter);
    void setSourceName(String sourceName);
    void hideEmpty();
    void showEmpty();
    void setLoadMoreEnabled(boolean enabled);
    void hideLoadMore();
    boolean isDestroyed();
}
