/*
 * Screen operations the presenter calls, with isDestroyed guarding each posted update.
 */
package com.norlerel.activities.popular;

public interface PopularView {
    void startRefreshing();
    void stopRefreshing();
    void stopLoadingMore();
    void onPageLoaded(boolean hasNextPage);
    boolean isDestroyed();
    void setupAdapter(PopularAdapter adapter);
    void openDetails(String mangaId);
    void showEmpty();
    void hideEmpty();
}
