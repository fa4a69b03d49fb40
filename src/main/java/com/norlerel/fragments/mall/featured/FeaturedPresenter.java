package com.norlerel.fragments.mall.featured;

/**
 * Presenter of the featured home page, as FeaturedFragment drives it.
 */
interface FeaturedPresenter {
    boolean init();

    void onStart();

    void onPause();

    void onResume();

    boolean hasMore();

    void loadMore();

    void onDestroy();

    void onShow();
}
