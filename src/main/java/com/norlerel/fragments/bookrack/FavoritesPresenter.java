/*
 * Operations the favorites fragment calls on its presenter.
 */
package com.norlerel.fragments.bookrack;

interface FavoritesPresenter {

    void loadData();

    void onItemClick(int position);

    boolean attach();

    void refreshTop();

    void loadMore();

    void release();
}
