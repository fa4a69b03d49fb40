/*
 * Calls a search screen offers to whatever drives it: show history, hot searches, grouped results
 * and a native ad, hide history or the ad, and report whether it is destroyed.
 */
package com.norlerel.activities.search;

import com.facebook.ads.NativeAd;
import com.norlerel.db.HotSearch;
import com.norlerel.db.Latest;
import com.norlerel.db.SearchHistory;

import java.util.List;

public interface SearchView {

    void showHistory(List<SearchHistory> histories);

    void showHotSearch(List<HotSearch> hot);

    void showResults(List<SearchResultGroup> sections, List<Latest> items, boolean clear);

    void showNativeAd(NativeAd nativeAd);

    boolean isDestroyed();

    void hideHistory();

    void hideAd();
}
