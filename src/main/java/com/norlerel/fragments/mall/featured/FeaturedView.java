package com.norlerel.fragments.mall.featured;

import android.support.v7.widget.GridLayoutManager;

import com.norlerel.adapter.FeaturedAdapter;

/**
 * Contract the featured presenter drives; the presenter posts calls through its handler, and
 * isDestroyed is checked before it touches the view.
 */
public interface FeaturedView {

    void bindAdapter(FeaturedAdapter adapter, GridLayoutManager layoutManager);

    void setLoadMoreEnabled(boolean b);

    void onLoadFinished();

    void showContent();

    void showEmptyState();

    /**
     * Checked before posting any result; true means callbacks drop their work.
     */
    boolean isDestroyed();

    void onNetworkRefreshed();
    void onAutoScrollTick();

    boolean isRefreshing();

    void setSortMode(int sortMode);
}
