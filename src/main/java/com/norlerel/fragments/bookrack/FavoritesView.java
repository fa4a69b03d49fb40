/*
 * The screen operations FavoritesPresenterImpl drives, plus the removing and destroyed checks it
 * consults before every UI change.
 */
package com.norlerel.fragments.bookrack;

import com.norlerel.adapter.FavoritesAdapter;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;

interface FavoritesView {
    void openDetails(String mangaId);
    void setAdapter(FavoritesAdapter adapter);
    void stopRefresh();
    void stopLoadMore();
    void setRefreshMode(PullToRefreshBase.Mode mode);
    void scrollToTopAndRefresh();
    void showEmptyView();
    void hideEmptyView();
    boolean isRemoving();
    boolean isViewDestroyed();
    void updateCount(int count);
}
