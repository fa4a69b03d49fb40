/*
 * Shows web comics in a two-column pull-to-refresh grid, filtered by a four-column row of
 * categories, and drives a WebComicsPresenter that reports back through the WebComicsView
 * callbacks. On start a loading dialog is shown and the presenter is asked for categories.
 * showCategories fills the filter adapter and starts a refresh, and the refresh listener requests
 * the first page for the selected category name. Scrolling to the footer at the end of the list
 * requests the next page. The refreshing state and the adapter's loading flag keep refreshes,
 * filter changes and load-more from overlapping. Any failure shows the empty view, and clicking it
 * retries from the step that failed.
 */
package com.norlerel.activities.webcomics;

import android.app.Dialog;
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
import com.norlerel.model.featured.ModelFeaturedWebComics;
import com.norlerel.model.webcomics.ModelWebComicsFilter;
import com.norlerel.utils.Analytics;
import com.norlerel.view.LoadingDialogs;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

import java.util.List;

public class WebComicsCategoryActivity extends BaseActivity implements WebComicsView {

  @BindView(R.id.tvTitle)
  TextView tvTitle;
  @BindView(R.id.rv_filter)
  RecyclerView rvFilter;
  @BindView(R.id.rv_category)
  PullToRefreshRecyclerView rvCategory;
  @BindView(R.id.fl_empty)
  View vEmpty;

  /**
   * Shown only while categories load. Both category callbacks dismiss it through dismissLoading,
   * while comic loads use the pull-to-refresh indicator instead.
   */
  private Dialog loadingDialog;
  private FilterAdapter filterAdapter;
  private FeaturedAdapter featuredAdapter;
  private WebComicsPresenter presenter;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_web_comics_category;
  }

  @OnClick(R.id.ivTitleLeft)
  void back() {
    finish();
  }

  /**
   * An empty filter adapter means the category request never succeeded. Otherwise the categories
   * are in place and only the comics failed, so refreshing is enough to request the first page
   * again.
   */
  @OnClick(R.id.fl_empty)
  void reload() {
    // hide error view
    vEmpty.setVisibility(View.GONE);
    // load the categories first if none are shown yet
    if (filterAdapter.getItemCount() == 0) {
      loadData();
    } else {
      startRefresh();
    }
  }

  @Override
  protected void initView() {
    // top
    tvTitle.setText(R.string.feature_web_comics_title);

    // filter
    filterAdapter = new FilterAdapter(this);
    GridLayoutManager filterLayoutManager = new GridLayoutManager(this, 4);
    // Every filter takes one of the four spans, so the filters wrap four to a row. FilterAdapter
    // relies on this when it hides the divider at positions 3, 7, 11 and so on.
    filterLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return 1;
      }
    });
    rvFilter.setLayoutManager(filterLayoutManager);
    rvFilter.setAdapter(filterAdapter);

    // content
    featuredAdapter = new FeaturedAdapter(this);
    GridLayoutManager contentLayoutManager = new GridLayoutManager(this, 2);
    // View type 1 is FeaturedAdapter's load-more footer. It spans both columns so it sits alone on
    // the last row, while each comic takes one column.
    contentLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        return featuredAdapter.getItemViewType(position) == 1 ? 2 : 1;
      }
    });
    rvCategory.getRefreshableView().setLayoutManager(contentLayoutManager);
    rvCategory.getRefreshableView().setAdapter(featuredAdapter);

    loadingDialog = LoadingDialogs.create(this);

    presenter = new WebComicsPresenterImpl(this, this);
    loadData();
    Analytics.onPageStart("page_manhua_area");
  }

  private void loadData() {
    loadingDialog.show();
    presenter.loadCategories();
  }

  private void startRefresh(){
    // This only sets the refreshing state. The first-page request comes from the refresh listener
    // registered in initData, not from this method.
    rvCategory.setRefreshing();
  }

  private void dismissLoading(){
    // The guard lets every category callback call this, even if the dialog is not showing.
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  @Override
  protected void initData() {
    super.initData();
    // content
    rvCategory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
      @Override
      public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        // getSelectedName returns an empty string when no filter exists at the selected index.
        presenter.loadFirstPage(filterAdapter.getSelectedName());
      }
    });

    // category filter
    filterAdapter.setOnFilterSelectedListener(new FilterAdapter.OnFilterSelectedListener() {
      @Override
      public void onFilterSelected(String filter, int position) {
        // Taps are ignored while a first or next page is in flight, so the selection always
        // matches the request that is running.
        if (rvCategory.isRefreshing() || featuredAdapter.isLoading()) return;
        // The selection changes before the refresh starts, so the refresh listener reads the newly
        // selected name.
        filterAdapter.selectFilter(position);
        // clear list to exclude content load hint footer view
        featuredAdapter.clearItems();
        startRefresh();
      }
    });

    // content
    featuredAdapter.setOnComicClickListener(new FeaturedAdapter.OnComicClickListener() {
      @Override
      public void onComicClick(ModelFeaturedWebComics comic) {
        Analytics.logEvent("click_manhua_page_manhua_area");
        startActivity(new Intent(WebComicsCategoryActivity.this, DetailsActivity.class)
                .putExtra("manga_id", comic.getMangaId()));
      }
    });

    // load more
    rvCategory.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          // determines that it has been scrolled to end
          int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
          // Continues only when lastVisiblePosition equals getItemCount() minus one. For example, 10 comics
          // make the adapter report 11 rows, and the footer sits at position 10.
          if (lastVisiblePosition == layoutManager.getItemCount() - 1) {
            RecyclerView.ViewHolder vh = rvCategory.getRefreshableView()
                    .findViewHolderForAdapterPosition(lastVisiblePosition);
            // The holder check confirms that the last row on screen really is the footer and not a
            // comic.
            if (vh != null && vh instanceof FeaturedAdapter.LoadMoreViewHolder) {
              // try start load-more
              if (!rvCategory.isRefreshing() && presenter.hasNextPage() && !featuredAdapter.isLoading()) {
                // The footer and the loading flag are set before the request. A second idle event
                // then sees isLoading and skips, which prevents a duplicate request.
                featuredAdapter.setFooterVisible(true);
                featuredAdapter.setLoading(true);
                presenter.loadNextPage(filterAdapter.getSelectedName());
              }
            }
          }
        }
      }
    });
  }

  @Override
  protected void release() {
    Analytics.onPageEnd("page_manhua_area");
    rvCategory.getRefreshableView().clearOnScrollListeners();
    presenter.cancelRequests();
  }

  @Override
  public void onCategoriesLoadFailed() {
    dismissLoading();
    vEmpty.setVisibility(View.VISIBLE);
  }

  @Override
  public void showCategories(List<ModelWebComicsFilter> categories) {
    dismissLoading();
    filterAdapter.setFilters(categories);
    startRefresh();
  }

  @Override
  public void onComicsLoadFailed() {
    rvCategory.onRefreshComplete();
    // The empty view doubles as the retry button; see reload.
    vEmpty.setVisibility(View.VISIBLE);
  }

  @Override
  public void setHasNextPage(boolean hasNext) {
    // Clearing the loading flag re-enables filter taps and further load-more. The footer stays
    // visible only while another page exists.
    featuredAdapter.setLoading(false);
    featuredAdapter.setFooterVisible(hasNext);
  }

  @Override
  public void showComics(List<ModelFeaturedWebComics> comics) {
    rvCategory.onRefreshComplete();
    featuredAdapter.setItems(comics);
  }

  @Override
  public void appendComics(List<ModelFeaturedWebComics> comics) {
    // Appending leaves the refresh state alone. The loading flag is cleared by setHasNextPage
    // instead.
    featuredAdapter.appendItems(comics);
  }
}
