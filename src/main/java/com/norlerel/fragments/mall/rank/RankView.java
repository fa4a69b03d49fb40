/*
 * Screen operations that RankPresenterImpl calls and RankFragment implements: adapter
 * installation, footer and refresh state, empty state and navigation.
 */
package com.norlerel.fragments.mall.rank;

import android.support.v7.widget.RecyclerView;

public interface RankView {
    void setListAdapter(RecyclerView.Adapter adapter);

    void setHasMore(boolean hasMore);

    void stopRefreshing();

    void onRefreshStarted();

    void showEmpty();

    void showData();

    boolean isRefreshing();

    void setTitleAdapter(RecyclerView.Adapter adapter);

    void openDetails(String mangaId);

    boolean isViewDestroyed();
}
