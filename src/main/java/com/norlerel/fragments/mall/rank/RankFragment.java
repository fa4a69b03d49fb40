/*
 * Hosts the ranking screen: a pull-to-refresh list of entries, a list of rank types and an
 * empty-state view, acting as the RankView that RankPresenterImpl drives. setupRefresh creates the
 * presenter, which installs both adapters through setListAdapter and setTitleAdapter and, once a
 * gender choice has been saved, loads data straight away. Pull-down calls presenter.refresh, while
 * a scroll listener asks for the next page whenever the list settles with its footer fully
 * visible. Footer state lives in two places, the adapter flags and the visible footer holder, and
 * setHasMore and the scroll listener update both together.
 */
package com.norlerel.fragments.mall.rank;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

/**
 * 排行界面
 */
public class RankFragment extends BaseFragment implements RankView {
    @BindView(R.id.lv_rank)
    PullToRefreshRecyclerView lvRank;
    @BindView(R.id.rl_data)
    RelativeLayout rlData;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.rv_title)
    RecyclerView rvTitle;

    private RankPresenter presenter;

    @Override
    protected void initViews() {
        // The presenter is created here, so everything that touches presenter relies on initViews
        // having run first.
        setupRefresh();
    }

    @Override
    public void scrollToTop() {
        // Guarded because the bound view may already have been cleared.
        if (lvRank != null) {
            lvRank.getRefreshableView().scrollToPosition(0);
        }
    }

    @OnClick(R.id.fl_empty)
    void reload() {
        presenter.reload();
    }

    protected void setupRefresh() {
        lvRank.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The presenter calls back into this fragment from its constructor to install the
        // adapters, so lvRank and rvTitle must already be bound.
        presenter = new RankPresenterImpl(getContext(), this);
        // Without a saved gender choice nothing loads here; the presenter's content observer loads
        // once the choice changes.
        if (ConstantPrefs.getHasChooseGender(getContext())) {
            presenter.loadData();
        }
    }


    @Override
    protected void releasePresenter() {
        // The scroll listener is removed before release so no later scroll event reaches a
        // released presenter.
        lvRank.getRefreshableView().clearOnScrollListeners();
        presenter.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void setupListeners() {
        lvRank.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                presenter.refresh();
            }

            // Left empty because the mode set in setupRefresh only allows pulling from the start;
            // paging is handled by the scroll listener.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }
        });

        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll events can still arrive after the view has been torn down.
                if (isViewDestroyed()) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Acts only when scrolling stops, so one fling to the bottom asks for at most one
                // page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    // The last row is always the adapter's footer, so seeing it completely means
                    // the user reached the bottom.
                    if (lastVisibleItem == layoutManager.getItemCount() - 1) {
                        RecyclerView.ViewHolder vh = lvRank.getRefreshableView().findViewHolderForAdapterPosition(lastVisibleItem);
                        if (vh == null || !(vh instanceof RankAdapter.LoadMoreViewHolder)) {
                            return;
                        }

                        RecyclerView.Adapter adapter = lvRank.getRefreshableView().getAdapter();
                        if (adapter == null || !(adapter instanceof RankAdapter)) {
                            return;
                        }

                        // Paging is skipped during a pull-down refresh, when the last response
                        // reported no next page, or while an earlier page request is still
                        // pending.
                        if (!lvRank.isRefreshing() && presenter.canLoadMore()) {
                            RankAdapter rankAdapter = (RankAdapter) adapter;
                            if (!rankAdapter.isLoading()) {
                                ((RankAdapter.LoadMoreViewHolder) vh).showProgress();
                                presenter.loadMore();
                                // The flags are set so a rebind of the footer keeps showing the
                                // spinner; loading also blocks repeat requests until setHasMore
                                // clears it.
                                rankAdapter.setHasMore(true);
                                rankAdapter.setLoading(true);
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
        lvRank.getRefreshableView().addOnScrollListener(listener);
    }

    @Override
    public void setListAdapter(RecyclerView.Adapter adapter) {
        // A new vertical LinearLayoutManager is made on each call; the scroll listener casts to
        // that class.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        lvRank.getRefreshableView().setLayoutManager(layoutManager);
        lvRank.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void stopRefreshing() {
        lvRank.onRefreshComplete();
    }

    @Override
    public void onRefreshStarted() {
        // Jumps to the top so the refresh header is in view, then puts the list into its
        // refreshing state.
        lvRank.getRefreshableView().scrollToPosition(0);
        lvRank.setRefreshing(true);
        RecyclerView.Adapter adapter = lvRank.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof RankAdapter)) {
            return;
        }
        ((RankAdapter) adapter).setHasMore(false);
    }

    @Override
    public void openDetails(String mangaId) {
        Intent intent = new Intent(getContext(), DetailsActivity.class);
        intent.putExtra("manga_id", mangaId);
        intent.putExtra("event_source", 11);
        startActivityForResult(intent, 0);
    }

    @Override
    public void showEmpty() {
        rlData.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void showData() {
        rlData.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void setHasMore(boolean hasMore) {
        // Does nothing until the presenter has installed a RankAdapter.
        RecyclerView.Adapter adapter = lvRank.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof RankAdapter)) {
            return;
        }
        RankAdapter rankAdapter = (RankAdapter) adapter;
        // Loading is cleared first so the scroll listener can request again.
        rankAdapter.setLoading(false);
        rankAdapter.setHasMore(hasMore);
        // The footer is always the last adapter position; it is updated directly only while on
        // screen, otherwise bindLoadMore applies the flags later.
        RecyclerView.ViewHolder vh = lvRank.getRefreshableView().findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        if (vh != null && vh instanceof RankAdapter.LoadMoreViewHolder) {
            ((RankAdapter.LoadMoreViewHolder) vh).hideProgress(hasMore);
        }
    }

    @Override
    public void setTitleAdapter(RecyclerView.Adapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvTitle.setLayoutManager(layoutManager);
        rvTitle.setAdapter(adapter);
    }

    @Override
    public boolean isRefreshing() {
        // Also answers false once the views are unbound.
        return lvRank != null && lvRank.isRefreshing();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_rank;
    }

}
