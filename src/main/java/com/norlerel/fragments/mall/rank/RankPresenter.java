package com.norlerel.fragments.mall.rank;

/**
 * Presenter of the rank screen, as RankFragment drives it.
 */
interface RankPresenter {
    void loadData();

    void refresh();

    void loadMore();

    void release();

    boolean canLoadMore();

    void reload();
}
