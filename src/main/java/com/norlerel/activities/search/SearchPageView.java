/*
 * Callbacks the presenter uses to update the search screen, plus isDestroyed, which the
 * presenter's network callbacks check before posting any update.
 */
package com.norlerel.activities.search;

import com.norlerel.db.HotSearch;
import com.norlerel.db.Latest;
import com.norlerel.db.SearchHistory;

import java.util.List;

public interface SearchPageView {
    boolean isDestroyed();

    void showMangaList(List<SearchHistory> res);

    void setLoadingMore(boolean b);

    void showHotSearches(List<HotSearch> hotSearch);

    /**
     * The counts in groups split latests into sections, and latests1 carries the plain list from
     * an ungrouped reply.
     */
    void showSearchResults(List<SearchGroup> groups, List<Latest> latests, boolean loadMore, List<Latest> latests1);

    void appendResults(List<Latest> res);

    void showCustomerService(boolean b);

    void reportLeavingApp();

    void isHistoryHidden();
}
