/*
 * Operations the latest-list screen calls: attach, first-page load, refresh, paging, release, and
 * visibility changes.
 */
package com.norlerel.fragments.mall;

interface LatestPresenter {
    boolean attachView();

    void loadFirstPage();

    void refresh();

    void loadMore();

    void release();

    boolean hasMore();

    void onShow();
    void onHide();
}
