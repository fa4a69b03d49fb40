/*
 * Callbacks the presenter uses to drive the most-popular screen: adapter setup, navigation, paging
 * state, refresh completion and empty-state switching.
 */
package com.norlerel.activities.mostpopular;

public interface MostPopularView {
    void showAdapter(MostPopularAdapter adapter);

    void openDetails(String mangaId);

    void onPageLoaded(boolean hasMore);

    boolean isViewDestroyed();

    void finishRefresh();

    void showEmpty();

    void showContent();

    void finishLoadMore();

    void startAutoRefresh();
}
