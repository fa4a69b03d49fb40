package com.norlerel.fragments.mall;

/**
 * Presenter of the mall tab pager, as MallFragment drives it.
 */
interface MallPresenter {
    void onPageSelected(int position);

    void selectTab(int position);

    void openSearch();

    void openSourceSelect();

    void start();

    void scrollCurrentToTop();

    void onResume();

    void onPause();

    void onDestroy();

    void refreshIfNeeded();
}
