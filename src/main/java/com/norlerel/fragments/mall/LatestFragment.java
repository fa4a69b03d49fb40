/*
 * Shows the latest-manga list in a three-column grid with pull-down refresh and an empty-state
 * text. It forwards user actions to a LatestPresenter, which answers through the LatestView
 * methods. Besides the refresh widget's callbacks, a scroll listener requests the next page when
 * scrolling stops with the adapter's load-more footer fully visible. The adapter's loading flag is
 * set here when a page is requested and cleared in setLoadMoreEnabled, which keeps a second
 * request from starting while one is pending.
 */
package com.norlerel.fragments.mall;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.adapter.LatestAdapter;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

/**
 * 最新页面
 */

public class LatestFragment extends BaseFragment implements LatestView {

    @BindView(R.id.gvLatest)
    PullToRefreshRecyclerView gvLatest;

    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    private LatestPresenter presenter;

    // set by the presenter when it attaches; data is only loaded when true
    private boolean loaded = false;
    private boolean autoLoad = true;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_latest;
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Pull-down reloads through the presenter's refresh; the pull-up callback goes straight to
        // loadMore.
        gvLatest.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                presenter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                presenter.loadMore();
            }
        });

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll events can still arrive after the views are torn down; in that case
                // nothing is done.
                if (isViewDestroyed()) {
                    return;
                }
                // setLatestAdapter installs a GridLayoutManager, and this cast relies on that.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findLastCompletelyVisibleItemPosition() and getItemCount() are called on the GridLayoutManager. The code compares the index
                    // from findLastCompletelyVisibleItemPosition() with getItemCount() - 1 to find out whether the last adapter position is
                    // visible.
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Example: 30 books plus the footer make 31 items, so the check passes only
                    // when index 30 is fully visible.
                    if (lastVisibleItem == layoutManager.getItemCount() - 1) {
                        //加载更多
                        RecyclerView.ViewHolder holder = gvLatest.getRefreshableView().findViewHolderForAdapterPosition(lastVisibleItem);
                        // Only the load-more footer triggers paging; any other last item, or a
                        // footer that is not currently laid out, stops here.
                        if (holder == null || !(holder instanceof LatestAdapter.LoadMoreViewHolder)) {
                            return;
                        }
                        RecyclerView.Adapter adapter = gvLatest.getRefreshableView().getAdapter();
                        if (adapter == null || !(adapter instanceof LatestAdapter)) {
                            return;
                        }
                        if (!gvLatest.isRefreshing() && presenter.hasMore()) {
                            //正在加载中或者上拉刷新 没有更多的时候不用再加载
                            LatestAdapter hotsAdapter = (LatestAdapter) adapter;
                            // The loading flag blocks a repeat request while one is pending;
                            // setLoadMoreEnabled clears it when the presenter reports back.
                            if (!hotsAdapter.isLoading()) {
                                ((LatestAdapter.LoadMoreViewHolder) holder).showLoading();
                                //next page
                                presenter.loadMore();
                                hotsAdapter.setHasMore(true);
                                hotsAdapter.setLoading(true);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        gvLatest.getRefreshableView().addOnScrollListener(scrollListener);
    }

    @Override
    protected void initViews() {
        // Only pulling from the start is enabled on the widget.
        setPullFromStartMode();
        presenter = new LatestPresenterImpl(getContext(), this);
        // The first page is loaded only if attaching reports success.
        loaded = presenter.attachView();
        loadIfLoaded();
    }

    @OnClick(R.id.flEmpty)
    void reload() {
        refreshData();
    }

    @Override
    public void scrollToTop() {
        gvLatest.getRefreshableView().scrollToPosition(0);
    }

    private void setPullFromStartMode() {
        gvLatest.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void releasePresenter() {
        // Scroll listeners are removed before the presenter is released, so a late scroll cannot
        // start a page load on a released presenter.
        gvLatest.getRefreshableView().clearOnScrollListeners();
        presenter.release();
    }

    public void loadIfLoaded() {
        if (loaded) {
            refreshData();
        }
    }

    // start loading data
    public void refreshData() {
        presenter.loadFirstPage();
    }

    @Override
    public void setLatestAdapter(final LatestAdapter adapter) {
        // Each row has three spans. Example: an item of another type at position 0 fills a row by
        // itself, and three type-2 items after it share the next row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view type 2 takes one of the three columns, every other type spans the whole row
                return adapter.getItemViewType(position) == 2 ? 1 : 3;
            }
        });
        gvLatest.getRefreshableView().setLayoutManager(layoutManager);
        gvLatest.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void stopRefreshing() {
        // The refresh and load-more indicators are both ended through this same widget call.
        gvLatest.onRefreshComplete();
    }

    @Override
    public void stopLoadingMore() {
        gvLatest.onRefreshComplete();
    }

    @Override
    public void reloadLatest() {
        RecyclerView.Adapter adapter = gvLatest.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof LatestAdapter)) {
            return;
        }
        ((LatestAdapter) adapter).setHasMore(false);
        gvLatest.getRefreshableView().scrollToPosition(0);
        gvLatest.setRefreshing(true);
    }

    @Override
    public void setLoadMoreEnabled(boolean hasMore) {
        RecyclerView.Adapter adapter = gvLatest.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof LatestAdapter)) return;

        LatestAdapter latestAdapter = (LatestAdapter) adapter;
        // Clearing the loading flag lets the scroll listener request the next page again.
        latestAdapter.setLoading(false);
        latestAdapter.setHasMore(hasMore);

        // Only a footer that is currently laid out can be updated directly;
        // findViewHolderForAdapterPosition returns null otherwise, and the method stops.
        RecyclerView.ViewHolder holder = gvLatest.getRefreshableView().findViewHolderForAdapterPosition(
                adapter.getItemCount() - 1);
        if (holder == null || !(holder instanceof LatestAdapter.LoadMoreViewHolder)) return;

        LatestAdapter.LoadMoreViewHolder loadMoreViewHolder = (LatestAdapter.LoadMoreViewHolder) holder;
        loadMoreViewHolder.setLoadingVisible(hasMore);
    }

    @Override
    public void openMangaDetail(String mangaId) {
        // DetailsActivity receives the manga id and an event_source extra of 5.
        startActivity(new Intent(getContext(), DetailsActivity.class)
                .putExtra("event_source", 5)
                .putExtra("manga_id", mangaId));
    }

    @Override
    public void showEmpty() {
        // The empty text is shown and the list hidden. showList reverses this.
        tvEmpty.setVisibility(View.VISIBLE);
        gvLatest.setVisibility(View.GONE);
    }

    @Override
    public void showList() {
        tvEmpty.setVisibility(View.GONE);
        gvLatest.setVisibility(View.VISIBLE);
        // Showing the list also turns the footer's load-more off.
        RecyclerView.Adapter adapter = gvLatest.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof LatestAdapter)) {
            return;
        }
        ((LatestAdapter) adapter).setHasMore(false);
    }

    @Override
    public void onResumed() {
        // The presenter is null until initViews runs, so visibility changes before that are
        // ignored.
        if (presenter != null) {
            presenter.onShow();
        }
    }

    @Override
    public void onPaused() {
        if (presenter != null) {
            presenter.onHide();
        }
    }
}
