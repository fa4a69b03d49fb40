/*
 * Shows a pull-to-refresh list of recommended entries for the section id passed in the launching
 * Intent, and hands all loading to a RecommendController while acting as its RankView. initData
 * builds the loading dialog and the controller and starts the first load. onPostInit then wires
 * pull-down refresh and a scroll listener that asks for the next page when the footer row is fully
 * visible. The controller reports back through setAdapter, stopRefresh, updateLoadMore, showEmpty,
 * hideEmpty and setAd. The adapter's loading and showFooter flags are shared state: the scroll
 * listener sets them before loadMore, and updateLoadMore clears loading again.
 */
package com.norlerel.activities.rank;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.ads.NativeAd;
import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.view.LoadingDialog;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class RecommendActivity extends BaseActivity implements RankView{
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tv_label)
    TextView tvLabel;
    @BindView(R.id.lv_rank)
    PullToRefreshRecyclerView lvRecommend;
    @BindView(R.id.ll_data)
    LinearLayout llData;
    @BindView(R.id.tv_empty)
    TextView tvEmpty;

    /**
     * Created in initData; the click, refresh, result and cleanup paths all dereference it, so
     * they rely on initData having run first.
     */
    private RecommendController controller;

    /**
     * Dismissed in cleanup only while showing, so a closed dialog is not dismissed twice.
     */
    private Dialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recommend;
    }

    @Override
    protected void initData() {
        tvTitle.setText(R.string.featured_recommend_title);
        // Strips any drawables and hides the label until setLabel supplies non-empty text.
        tvLabel.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        tvLabel.setBackgroundResource(R.color.gray_2828_a42);
        tvLabel.setVisibility(View.GONE);
        // Only pull-down refresh is enabled; paging comes from the scroll listener instead, which
        // is why onPullUpToRefresh is empty.
        lvRecommend.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadingDialog = LoadingDialog.create(this);

        // If the extra is absent, the controller receives an empty string as the section name.
        String sectionName = "";
        if (getIntent().hasExtra("recommend_id")){
            sectionName = getIntent().getStringExtra("recommend_id");
        }
        controller = new RankPresenterImpl(this,this,sectionName);
        controller.loadData();
    }

    @Override
    protected void cleanup() {
        // Detaches the paging listener added in onPostInit so it cannot call loadMore on a
        // released controller.
        lvRecommend.getRefreshableView().clearOnScrollListeners();
        controller.release();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @OnClick(R.id.ivTitleLeft)
    void back(){
        finish();
    }

    @OnClick(R.id.fl_empty)
    void reload(){
        // Tapping the empty view retries the full first load rather than a refresh.
        controller.loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, including those from DetailsActivity, which openDetails starts
        // with request code 0.
        controller.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPostInit() {
        lvRecommend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
                controller.refresh();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> pullToRefreshBase) {
            }
        });

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Scroll callbacks can still arrive while the activity is being torn down; this
                // stops them from touching the controller.
                if(isActivityDestroyed()) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                // Paging is checked only once scrolling settles, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastCompleteVisiblePos = layoutManager.findLastCompletelyVisibleItemPosition();
                    // The footer is always the adapter's last index; with 10 data items the count
                    // is 12 and the footer sits at 11, so paging starts only when index 11 is
                    // fully visible.
                    if (lastCompleteVisiblePos == (layoutManager.getItemCount()-1)){
                        RecyclerView.ViewHolder holder = lvRecommend.getRefreshableView().findViewHolderForAdapterPosition(lastCompleteVisiblePos);
                        // Confirms that the last visible row really is the footer holder before
                        // treating it as a load-more trigger.
                        if (holder == null || !(holder instanceof RecommendAdapter.LoadMoreViewHolder)) {
                            return;
                        }

                        RecyclerView.Adapter adapter = lvRecommend.getRefreshableView().getAdapter();
                        if(adapter == null || !(adapter instanceof RecommendAdapter)) {
                            return;
                        }

                        // Skips paging during a pull-down refresh or when the controller reports
                        // no more pages; the adapter's loading flag then blocks a second loadMore
                        // until updateLoadMore clears it.
                        if(!lvRecommend.isRefreshing() && controller.hasMore()){
                            RecommendAdapter rankAdapter = (RecommendAdapter) adapter;
                            if(!rankAdapter.isLoading()) {
                                ((RecommendAdapter.LoadMoreViewHolder)holder).showLoadingIndicator();

                                controller.loadMore();

                                // These flags are what bindLoadMore reads if the footer is
                                // rebound, so a recycled footer keeps showing the spinner.
                                rankAdapter.setShowFooter(true);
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

        lvRecommend.getRefreshableView().addOnScrollListener(scrollListener);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // A new vertical LinearLayoutManager is set on each call; the scroll listener casts the
        // layout manager to LinearLayoutManager and depends on this.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        lvRecommend.getRefreshableView().setLayoutManager(layoutManager);
        lvRecommend.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void stopRefresh() {
        lvRecommend.onRefreshComplete();
    }

    @Override
    public void setLabel(String label, int drawable) {
        // Only acts while the label is hidden, so once non-empty text has been shown, later calls
        // leave it unchanged.
        if (tvLabel.getVisibility()==View.GONE) {
            tvLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
            tvLabel.setText(label);
        }
    }

    @Override
    public void scrollToTopAndRefresh() {
        lvRecommend.getRefreshableView().scrollToPosition(0);
        // Shows the refresh header and hides the footer so it does not appear during the refresh.
        lvRecommend.setRefreshing(true);

        RecyclerView.Adapter adapter = lvRecommend.getRefreshableView().getAdapter();
        if(adapter != null && adapter instanceof RecommendAdapter) {
            ((RecommendAdapter)adapter).setShowFooter(false);
        }
    }

    @Override
    public void openDetails(String mangaId) {
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putExtra("manga_id",mangaId);
        intent.putExtra("event_source",9);
        // Request code 0 brings the result back through onActivityResult to the controller.
        startActivityForResult(intent,0);
    }

    @Override
    public void showEmpty() {
        // Swaps the data area for the empty text; tapping fl_empty calls reload.
        llData.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        llData.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);
    }

    @Override
    public void updateLoadMore(boolean showLoadMore) {
        RecyclerView.Adapter adapter = lvRecommend.getRefreshableView().getAdapter();
        if(adapter != null && adapter instanceof RecommendAdapter) {
            RecommendAdapter rankAdapter = (RecommendAdapter)adapter;
            // Clears the loading flag set by the scroll listener so the next page can be
            // requested, and records whether a footer should show.
            rankAdapter.setLoading(false);
            rankAdapter.setShowFooter(showLoadMore);

            // Also updates the footer if it is currently bound, because the flags alone take
            // effect only on its next bind; an off-screen footer yields a null holder here.
            RecyclerView.ViewHolder holder = lvRecommend.getRefreshableView().findViewHolderForAdapterPosition(adapter.getItemCount()-1);
            if(holder != null && holder instanceof RecommendAdapter.LoadMoreViewHolder) {
                ((RecommendAdapter.LoadMoreViewHolder)holder).setFooterShown(showLoadMore);
            }
        }
    }

    @Override
    public void showLoading() {
        // Uses the dialog created in initData.
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void setAd(NativeAd nativeAd,int position) {
        RecyclerView.Adapter adapter = lvRecommend.getRefreshableView().getAdapter();
        if(adapter == null) {
            return;
        }

        // Only a missing adapter returns early; the cast expects the RecommendAdapter passed to
        // setAdapter.
        RecommendAdapter rankAdapter = (RecommendAdapter)adapter;
        rankAdapter.setNativeAd(nativeAd);
        // Rebinding the given row lets the ad slot switch from its collapsed state to the bound
        // ad.
        rankAdapter.notifyItemChanged(position);
    }
}
