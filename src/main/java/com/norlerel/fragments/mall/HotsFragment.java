/*
 * Displays the hot-manga list in a three-column grid with pull-to-refresh, leaving data loading to
 * a HotsPresenterImpl created in initViews. The presenter calls back through HotsView to set the
 * adapter, stop refreshing, toggle the empty state and end load-more. The adapter's hasMore flag
 * marks a pending page load: the scroll listener sets it before calling presenter.loadMore and
 * setLoadMoreEnabled clears it. The refresh callback checks it so that a first-page reload does
 * not start while a page load is pending.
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
import com.norlerel.adapter.HotsAdapter;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class HotsFragment extends BaseFragment implements HotsView{
    @BindView(R.id.gvHots)
    PullToRefreshRecyclerView gvHots;

    @BindView(R.id.tvEmpty)
    TextView tvEmpty;

    /**
     * Holds attachView's result; when it is true, loadIfPending triggers a refresh.
     */
    private boolean hasPendingLoad = false;
    private HotsPresenter presenter;

    @Override
    protected void setupListeners() {
        super.setupListeners();

        gvHots.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Nothing happens while the views or the HotsAdapter are absent.
                if (gvHots == null || gvHots.getRefreshableView() == null) {
                    return;
                }

                RecyclerView.Adapter adapter = gvHots.getRefreshableView().getAdapter();
                if (adapter == null || !(adapter instanceof HotsAdapter)) {
                    return;
                }

                HotsAdapter hotsAdapter = (HotsAdapter) adapter;

                // A first-page reload starts only when hasMore is false; if a page load is
                // pending, the refresh indicator is just stopped.
                if (!hotsAdapter.isHasMore()) {
                    presenter.loadFirstPage();
                } else {
                    stopRefreshing();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.loadMore();
            }
        });

        // Starts loading the next page when scrolling stops on the load-more row.
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (isViewDestroyed()) return;
                // The cast relies on the GridLayoutManager installed in setAdapter.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int findLastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();

                    if (findLastCompletelyVisibleItemPosition == layoutManager.getItemCount() - 1) {
                        RecyclerView.ViewHolder viewHolder =
                                gvHots.getRefreshableView().findViewHolderForAdapterPosition(findLastCompletelyVisibleItemPosition);
                        if (viewHolder == null || !(viewHolder instanceof HotsAdapter.LoadMoreViewHolder)) {
                            return;
                        }

                        RecyclerView.Adapter adapter = gvHots.getRefreshableView().getAdapter();
                        if (adapter == null || !(adapter instanceof HotsAdapter)) {
                            return;
                        }

                        boolean onRefresh = gvHots.isRefreshing();

                        // A page load starts only when gvHots.isRefreshing() is false, the presenter has a
                        // next page and hasMore is false. Setting hasMore to true here blocks
                        // repeat triggers from later idle scrolls until setLoadMoreEnabled resets
                        // it.
                        if (!onRefresh && presenter.hasNextPage()) {
                            HotsAdapter hotsAdapter = (HotsAdapter) adapter;
                            if (!hotsAdapter.isHasMore()) {
                                hotsAdapter.setLoadingMore(true);
                                hotsAdapter.setHasMore(true);
                                ((HotsAdapter.LoadMoreViewHolder) viewHolder).showLoading();
                                presenter.loadMore();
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

        gvHots.getRefreshableView().addOnScrollListener(onScrollListener);
    }

    @Override
    protected void initViews() {
        setPullFromStart();
        presenter = new HotsPresenterImpl(getActivity(), this);
        // attachView's result decides whether a refresh runs right away.
        hasPendingLoad = presenter.attachView();
        loadIfPending();

        onResumed();
    }

    @OnClick({R.id.rlEmpty})
    void reLoad() {
        presenter.refresh();
    }

    @Override
    public void scrollToTop() {
        if (gvHots == null || gvHots.getRefreshableView() == null) {
            return;
        }

        gvHots.getRefreshableView().scrollToPosition(0);
    }

    @Override
    public void onResumed() {}

    @Override
    public void onPaused() {}

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hots;
    }

    private void setPullFromStart() {
        gvHots.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void releasePresenter() {
        gvHots.getRefreshableView().clearOnScrollListeners();
        presenter.release();
    }

    public void loadIfPending() {
        if (hasPendingLoad) {
            presenter.refresh();
        }
    }

    @Override
    public void setAdapter(final HotsAdapter adapter) {
        // Example: a type 0 header fills a row by itself, and six type 2 items after it fill two
        // rows of three.
        GridLayoutManager staggeredGridLayoutManager = new GridLayoutManager(getActivity(), 3);
        staggeredGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 0;

                // Only view type 2 takes a single column of the three.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        spanSize = 3;
                        break;
                    case 1:
                        spanSize = 3;
                        break;
                    case 2:
                        spanSize = 1;
                        break;
                    case 3:
                        spanSize = 3;
                        break;
                    case 4:
                        spanSize = 3;
                        break;
                    default:
                }

                return spanSize;
            }
        });

        gvHots.getRefreshableView().setLayoutManager(staggeredGridLayoutManager);
        gvHots.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void stopRefreshing() {
        gvHots.onRefreshComplete();
    }

    @Override
    public void stopLoadMore() {

    }

    @Override
    public void startRefreshing() {
        // Ignored once the view is destroyed or the fragment is detached.
        if (isViewDestroyed() || isDetached()) {
            return;
        }

        gvHots.getRefreshableView().scrollToPosition(0);
        RecyclerView.Adapter adapter = gvHots.getRefreshableView().getAdapter();

        if (adapter == null || !(adapter instanceof HotsAdapter)) {
            return;
        }

        ((HotsAdapter) adapter).setLoadingMore(false);
        gvHots.getRefreshableView().scrollToPosition(0);
        // The refresh indicator is turned on after loadingMore is cleared; hasMore is left
        // unchanged here.
        gvHots.setRefreshing(true);
    }

    @Override
    public void openDetails(String mangaId) {
        // Passes the manga id and a fixed event source value to DetailsActivity.
        startActivity(new Intent(getActivity(), DetailsActivity.class)
                .putExtra("event_source", 10)
                .putExtra("manga_id", mangaId));
    }

    @Override
    public void showEmptyState() {
        // The empty state and the content are exclusive: one view is shown and the other is gone.
        tvEmpty.setVisibility(View.VISIBLE);
        gvHots.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        tvEmpty.setVisibility(View.GONE);
        gvHots.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLoadMoreEnabled(boolean isLoadMoreEnabled) {
        RecyclerView.Adapter adapter = gvHots.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof HotsAdapter)) {
            return;
        }

        HotsAdapter hotsAdapter = (HotsAdapter) adapter;
        // hasMore is always cleared, which ends the pending page load so the next idle scroll or
        // refresh can start another; loadingMore takes the parameter.
        hotsAdapter.setHasMore(false);
        hotsAdapter.setLoadingMore(isLoadMoreEnabled);

        // Only the last position's holder is updated, and only when findViewHolderForAdapterPosition() returns a
        // LoadMoreViewHolder for it.
        RecyclerView.ViewHolder viewHolder =
                gvHots.getRefreshableView().findViewHolderForAdapterPosition(adapter.getItemCount() - 1);

        if (viewHolder == null || !(viewHolder instanceof HotsAdapter.LoadMoreViewHolder)) {
            return;
        }

        ((HotsAdapter.LoadMoreViewHolder) viewHolder).setEndState(isLoadMoreEnabled);
    }
}
