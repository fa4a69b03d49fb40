/*
 * Shows the popular list as a three-column grid inside a pull-to-refresh container and serves as
 * the PopularView that PopularPresenterImpl drives. initData creates the presenter, lets init()
 * hand back the adapter through setupAdapter, then asks for a refresh. onPostInit attaches a
 * pull-down listener that reloads page one, and a scroll listener that asks for the next page once
 * the footer is fully shown. Results come back through stopRefreshing, stopLoadingMore and
 * onPageLoaded, which keep the adapter's hasMore and loading flags and the on-screen footer in
 * step. cleanup detaches the scroll listener and drops pending presenter callbacks.
 */
package com.norlerel.activities.popular;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class PopularActivity extends BaseActivity implements PopularView {
    @BindView(R.id.gv_popular) PullToRefreshRecyclerView gvPopular;
    @BindView(R.id.tv_empty) TextView tvEmpty;

    private PopularPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_popular;
    }

    @Override
    protected void initData() {
        // Only pulling from the top triggers a refresh; the next page is fetched by the scroll
        // listener in onPostInit instead.
        gvPopular.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        presenter = new PopularPresenterImpl(this, this);
        // init must run before refresh, because it creates the adapter that refresh reads through
        // updateEmptyState and installs it via setupAdapter.
        presenter.init();
        presenter.refresh();
    }

    @Override
    protected void cleanup() {
        gvPopular.getRefreshableView().clearOnScrollListeners();
        // Removes the presenter's posted runnables, including a delayed startRefreshing, so none
        // of them touches these views after teardown.
        presenter.release();
    }

    @OnClick(R.id.iv_back) void back() {
        finish();
    }

    @Override
    protected void onPostInit() {
        gvPopular.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // A pull-down reloads page one with timestamp 0 and replaces the whole list.
                presenter.loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });

        RecyclerView.OnScrollListener recyclerOnScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The listener can still fire while the activity is going away, so it stops before
                // touching views or the presenter.
                if (isDestroyed()) {
                    return;
                }

                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Scrolling stopped on the footer: request the next page
                        int position = layoutManager.findLastCompletelyVisibleItemPosition();
                        // Only the footer position qualifies: with 30 items getItemCount() is 31,
                        // so position 30 must be completely visible.
                        if (position == layoutManager.getItemCount() - 1) {
                            RecyclerView.ViewHolder holder = gvPopular.getRefreshableView().findViewHolderForAdapterPosition(position);
                            if (holder == null || !(holder instanceof PopularAdapter.FooterHolder)) {
                                return;
                            }

                            RecyclerView.Adapter adapter = gvPopular.getRefreshableView().getAdapter();
                            if (adapter == null || !(adapter instanceof PopularAdapter)) {
                                return;
                            }

                            // No paging while a pull-down refresh runs or after the server
                            // reported no further page.
                            if (gvPopular.isRefreshing() || !presenter.hasNextPage()) {
                                return;
                            }

                            // Stops a second request while the previous page is still in flight.
                            if (((PopularAdapter) adapter).isLoading()) {
                                return;
                            }

                            ((PopularAdapter.FooterHolder) holder).showLoading();

                            // The adapter flags are set right after the request starts;
                            // onPageLoaded clears them once the result is posted back.
                            presenter.loadNextPage();
                            ((PopularAdapter) adapter).setHasMore(true);
                            ((PopularAdapter) adapter).setLoading(true);
                        }

                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        gvPopular.getRefreshableView().addOnScrollListener(recyclerOnScrollListener);
    }

    @OnClick(R.id.fl_empty) void reload() {
        presenter.refresh();
    }

    @Override
    public void setupAdapter(final PopularAdapter adapter) {
        // bindItem takes position % 3 as the column, which holds because each item takes one span
        // here.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items take one of three columns, the footer spans the whole row
                int viewType = adapter.getItemViewType(position);
                if (viewType == 2) {
                    return 1;
                }
                return 3;
            }
        });
        gvPopular.getRefreshableView().setLayoutManager(layoutManager);
        gvPopular.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void stopRefreshing() {
        // Ends the refresh indicator once the first page has arrived or failed.
        gvPopular.onRefreshComplete();
    }

    @Override
    public void stopLoadingMore() {
        // Paging ends through the same call; on failure the presenter follows it with
        // onPageLoaded(false) to reset the footer.
        gvPopular.onRefreshComplete();
    }

    @Override
    public void startRefreshing() {
        RecyclerView.Adapter adapter = gvPopular.getRefreshableView().getAdapter();
        if (adapter == null) {
            return;
        }
        // hasMore is cleared just below, so a footer bound during the reload stays hidden until
        // onPageLoaded restores the server's answer.
        if (!(adapter instanceof PopularAdapter)) {
            return;
        }

        ((PopularAdapter) adapter).setHasMore(false);
        // Jumps to the top first so the list starts from position 0, then shows the refreshing
        // state.
        gvPopular.getRefreshableView().scrollToPosition(0);
        gvPopular.setRefreshing(true);
    }

    @Override
    public void onPageLoaded(boolean hasNextPage) {
        RecyclerView.Adapter adapter = gvPopular.getRefreshableView().getAdapter();
        if (adapter == null) {
            return;
        }

        // Past this check loading is cleared and hasMore takes the server's answer, so footers
        // bound later are drawn correctly.
        if (!(adapter instanceof PopularAdapter)) {
            return;
        }

        ((PopularAdapter) adapter).setLoading(false);
        ((PopularAdapter) adapter).setHasMore(hasNextPage);
        // The flags only affect later binds, so a footer already on screen is updated directly;
        // with 30 items it sits at position 30.
        RecyclerView.ViewHolder holder = gvPopular.getRefreshableView().findViewHolderForAdapterPosition(adapter.getItemCount() - 1);

        // A null holder means the footer is off screen; it picks up the flags when it is bound
        // again.
        if (holder == null) {
            return;
        }

        if (!(holder instanceof PopularAdapter.FooterHolder)) {
            return;
        }

        ((PopularAdapter.FooterHolder) holder).updateState(hasNextPage);
    }

    @Override
    public void openDetails(String mangaId) {
        // The detail screen gets the item's manga id and an event_source value of 9.
        startActivity(new Intent(this, DetailsActivity.class)
                .putExtra("event_source", 9)
                .putExtra("manga_id", mangaId));
    }

    @Override
    public void showEmpty() {
        // The empty text replaces the list; a tap on fl_empty calls reload() to try again.
        tvEmpty.setVisibility(View.VISIBLE);
        gvPopular.setVisibility(View.GONE);
    }

    @Override
    public void hideEmpty() {
        tvEmpty.setVisibility(View.GONE);
        gvPopular.setVisibility(View.VISIBLE);
    }
}
