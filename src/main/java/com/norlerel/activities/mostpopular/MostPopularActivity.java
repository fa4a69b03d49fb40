/*
 * Hosts the most-popular screen: a two-column grid inside a pull-to-refresh container, plus an
 * empty-state panel and a back button in the title bar. It builds a MostPopularPresenterImpl in
 * initData and then acts as that presenter's MostPopularView, receiving the adapter, paging
 * results, refresh completion and empty/content switches. Pulling down asks the presenter for the
 * first page. Reaching the footer when scrolling stops asks for the next page, guarded by the
 * adapter's loading flag. Activity results reach the presenter through onActivityResult, and
 * cleanup detaches scroll listeners and releases the presenter.
 */
package com.norlerel.activities.mostpopular;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class MostPopularActivity extends BaseActivity implements MostPopularView {

    @BindView(R.id.ptrrv_most_popular)
    PullToRefreshRecyclerView ptrrvMostPopular;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.fl_empty)
    FrameLayout flEmpty;
    /**
     * Inner list taken from the pull-to-refresh wrapper in initData; the other methods dereference
     * it, so initData must run before them.
     */
    private RecyclerView recyclerView;
    /**
     * Created in initData; cleanup and the pull-down listener use it without a null check.
     */
    private MostPopularPresenter presenter;

    /**
     * Removes the paging listener so no scroll event reaches the presenter after release, then
     * lets the presenter drop pending posts and stop its background thread.
     */
    @Override
    protected void cleanup() {
        recyclerView.clearOnScrollListeners();
        presenter.release();
    }

    /**
     * Request and result codes are not checked here, so any returning activity makes the presenter
     * reload favorite ids from the local store. The null check covers a result that arrives while
     * the presenter is still unset.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Wires both gestures: the pull-down listener and the scroll listener that drives paging. It
     * uses recyclerView, so initData must already have run.
     */
    @Override
    protected void onPostInit() {
        super.onPostInit();
        ptrrvMostPopular.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                presenter.loadFirstPage();
            }

            // Pull-up is left empty because paging is driven by the scroll listener below.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {

            }
        });
        // Requests a next page only when scrolling settles with the final adapter position fully
        // in view. Example: 20 books plus a favorite header give 22 positions, so the trigger is a
        // last fully visible position of 21, which is the footer.
        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll events can still arrive during teardown, and nothing is requested after
                // destruction.
                if (isViewDestroyed()) return;
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                int lastVisiblePos;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if ((lastVisiblePos = manager.findLastCompletelyVisibleItemPosition()) == manager.getItemCount() - 1) {

                        // The holder is null if that position is not laid out, and it must be the
                        // footer type so that showLoading can be called on it.
                        RecyclerView.ViewHolder holder = MostPopularActivity.this.recyclerView.findViewHolderForAdapterPosition(lastVisiblePos);
                        if (holder == null || !(holder instanceof MostPopularAdapter.LoadMoreViewHolder)) {
                            return;
                        }
                        RecyclerView.Adapter<?> adapter = MostPopularActivity.this.recyclerView.getAdapter();
                        if (adapter == null || !(adapter instanceof MostPopularAdapter)) {
                            return;
                        }

                        // No page is requested during a pull-down refresh or when the last
                        // response reported no next page.
                        if (!ptrrvMostPopular.isRefreshing() &&
                                presenter.hasMore()) {
                            MostPopularAdapter mostPopularAdapter = (MostPopularAdapter) adapter;
                            // The loading flag blocks a second page request while one is in
                            // flight; onPageLoaded clears it when the page arrives or fails.
                            if (!mostPopularAdapter.isLoading()) {
                                ((MostPopularAdapter.LoadMoreViewHolder) holder).showLoading();
                                // The loading flag is set after the request starts. The presenter
                                // posts every outcome to its main-thread handler, and that post
                                // cannot run until this callback returns.
                                presenter.loadNextPage();
                                mostPopularAdapter.setFooterVisible(true);
                                mostPopularAdapter.setLoading(true);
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
        recyclerView.addOnScrollListener(listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mostpopular;
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.most_popular_title);
        recyclerView = ptrrvMostPopular.getRefreshableView();
        presenter = new MostPopularPresenterImpl(this, this);
        presenter.start();
        presenter.refresh();
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    /**
     * Builds a two-column grid in which each book takes one span and the header and footer take
     * both. They therefore fill their own rows, and the first book after the header starts in the
     * left column.
     */
    @Override
    public void showAdapter(MostPopularAdapter adapter) {
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                if (viewType == MostPopularAdapter.TYPE_BOOK) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
    }

    /**
     * Opens the details screen, passing the manga id and an event source value as extras.
     */
    @Override
    public void openDetails(String mangaId) {
        startActivity(new Intent(this, DetailsActivity.class)
                .putExtra("event_source", 9)
                .putExtra("manga_id", mangaId));
    }

    /**
     * Called through the presenter after the first page and after every next-page attempt. It
     * clears the loading flag and records whether the footer should show. The adapter flags do not
     * notify, so a footer already bound at the last position is updated directly through its
     * holder; otherwise the flag takes effect at its next bind.
     */
    @Override
    public void onPageLoaded(final boolean hasMore) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        final MostPopularAdapter mostPopularAdapter;
        if (adapter != null && adapter instanceof MostPopularAdapter) {
            mostPopularAdapter = (MostPopularAdapter) adapter;
        } else {
            return;
        }

        mostPopularAdapter.setLoading(false);
        mostPopularAdapter.setFooterVisible(hasMore);
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        if (holder != null && holder instanceof MostPopularAdapter.LoadMoreViewHolder) {
            ((MostPopularAdapter.LoadMoreViewHolder) holder).setFooterVisible(hasMore);
        } else {
            return;
        }

    }

    @Override
    public boolean isViewDestroyed() {
        return isActivityDestroyed();
    }

    /**
     * Refresh and load-more both end the same way, by closing the container's refreshing state.
     */
    @Override
    public void finishRefresh() {
        ptrrvMostPopular.onRefreshComplete();
    }

    /**
     * Tapping the empty panel goes through the same presenter refresh that initData starts with.
     */
    @OnClick(R.id.fl_empty)
    void refresh() {
        if (presenter != null) {
            presenter.refresh();
        }
    }

    @Override
    public void showEmpty() {
        flEmpty.setVisibility(View.VISIBLE);
        ptrrvMostPopular.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        flEmpty.setVisibility(View.GONE);
        ptrrvMostPopular.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishLoadMore() {
        ptrrvMostPopular.onRefreshComplete();
    }

    /**
     * Runs 500 ms after presenter.refresh. It clears the footer flag, jumps to the top and puts
     * the container into its refreshing state. It does nothing before the adapter is attached.
     */
    @Override
    public void startAutoRefresh() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        final MostPopularAdapter mostPopularAdapter;
        if (adapter != null && adapter instanceof MostPopularAdapter) {
            mostPopularAdapter = (MostPopularAdapter) adapter;

        } else {
            return;
        }

        mostPopularAdapter.setFooterVisible(false);
        recyclerView.scrollToPosition(0);
        ptrrvMostPopular.setRefreshing(true);
    }
}
