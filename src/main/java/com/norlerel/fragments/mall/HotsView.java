package com.norlerel.fragments.mall;

import com.norlerel.adapter.HotsAdapter;

/**
 * The UI operations the hot-list presenter needs. The presenter skips its callbacks once
 * isViewDestroyed() returns true.
 */
interface HotsView {
    void setAdapter(HotsAdapter adapter);
    void setLoadMoreEnabled(boolean loadMore);
    void stopRefreshing();

    void stopLoadMore();
    void startRefreshing();

    void showEmptyState();
    void showContent();
    void openDetails(String mangaId);
    boolean isViewDestroyed();
}
