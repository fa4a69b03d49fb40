/*
 * Operations the hot-list screen calls: attach, first-page load, paging, refresh, release.
 */
package com.norlerel.fragments.mall;

interface HotsPresenter {
    boolean attachView();

    void loadFirstPage();

    boolean hasNextPage();

    void loadMore();

    void refresh();

    void release();
}
