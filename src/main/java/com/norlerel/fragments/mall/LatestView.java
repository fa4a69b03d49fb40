/*
 * Callbacks LatestPresenterImpl uses to drive the latest-list screen: loading indicators, empty or
 * list state, and opening details.
 */
package com.norlerel.fragments.mall;

import com.norlerel.adapter.LatestAdapter;

interface LatestView {
    void reloadLatest();

    void setLatestAdapter(LatestAdapter latestAdapter);

    void setLoadMoreEnabled(boolean enabled);

    boolean isViewDestroyed();

    void stopLoadingMore();

    void stopRefreshing();

    void showEmpty();

    void showList();

    void openMangaDetail(String mangaId);

}
