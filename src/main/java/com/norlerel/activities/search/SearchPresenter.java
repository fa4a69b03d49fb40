/*
 * Actions the search screen asks of its presenter: history, hot searches, searching, scroll events
 * and release.
 */
package com.norlerel.activities.search;

import android.widget.AbsListView;

public interface SearchPresenter {
    void loadHistory();

    void search(String keyword, boolean isFirstPage, int searchType);

    void clearHistory();

    void loadHotSearches();

    void release();

    void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
