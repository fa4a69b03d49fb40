/*
 * Shows the reading history as a three-column grid with a strip of hot-search tags above it, and
 * switches between a data view and an empty view. initView fills the tag adapter from the database
 * and creates HistoryPresenterImpl. The presenter hands its adapter back through setHistoryAdapter
 * and then calls showEmpty or showData depending on whether the list is empty. Clearing
 * goes through a confirm dialog to the presenter. release unregisters the presenter and logs a
 * bucket for the number of history items.
 */
package com.norlerel.activities.main;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.activities.search.SearchActivity;
import com.norlerel.adapter.HotSearchAdapter;
import com.norlerel.db.HotSearch;
import com.norlerel.utils.Analytics;
import com.norlerel.utils.ToastUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.LoadingDialogs;
import com.norlerel.view.flowlayout.FlowLayout;
import com.norlerel.view.flowlayout.TagFlowLayout;

import java.util.List;

/**
 * 浏览历史页
 */

public class HistoryActivity extends BaseActivity implements HistoryView {

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.v_data)
    View vData;
    @BindView(R.id.rv_history)
    RecyclerView rvHistory;
    @BindView(R.id.v_empty)
    View vEmpty;
    @BindView(R.id.tfl_hot_search)
    TagFlowLayout tflHotSearch;
    @BindView(R.id.v_hot_search)
    View vHotSearch;

    /**
     * Created in initView and used by clear and release, so both assume initView has already run.
     */
    private HistoryPresenter presenter;
    private HotSearchAdapter tagAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history;
    }

    @OnClick(R.id.ivTitleLeft)
    void back() {
        finish();
    }

    @OnClick(R.id.tv_clear)
    void clear() {
        LoadingDialogs.createConfirmDialog(this, getString(R.string.dlg_cancel), getString(R.string.dlg_confirm), getString(R.string.dlg_history_content_delete), new LoadingDialogs.ConfirmCallback() {
            @Override
            public void onCancel() {
                Analytics.logEventValue("popup_clear_history", "no");
            }

            @Override
            public void onConfirm() {
                Analytics.logEventValue("popup_clear_history", "yes");
                // The grid is not reloaded here; in the presenter, only its content observer
                // reloads the list.
                presenter.clearHistory();
                ToastUtils.show(HistoryActivity.this, R.string.history_clear_success);
            }
        }, true).show();
    }

    @Override
    protected void initView() {
        tvTitle.setText(R.string.title_history);
        tagAdapter = new HotSearchAdapter(this);
        tflHotSearch.setAdapter(tagAdapter);
        List<HotSearch> hotSearches = MangaDbManager.getInstance(this).loadHotSearches();
        // The first 8, as DBHelper.getTopHotSearches gave them
        tagAdapter.setData(hotSearches.subList(0, Math.min(8, hotSearches.size())));
        // The tag strip is hidden when the database returns no hot searches; a count of 0 gives
        // GONE.
        vHotSearch.setVisibility(tagAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        // The presenter's constructor calls back into setHistoryAdapter and then showEmpty
        // or showData, so the bound views must already exist at this point.
        presenter = new HistoryPresenterImpl(this, this);
        Analytics.onPageStart("page_home_history");
    }

    @Override
    protected void initData() {
        super.initData();
        tflHotSearch.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Intent intent = new Intent(HistoryActivity.this, SearchActivity.class);
                // The tapped tag's name goes to SearchActivity under "search_key"; position
                // indexes the list set on the adapter in initView.
                intent.putExtra("search_key", tagAdapter.getHotSearch(position).getName());
                startActivity(intent);
                Analytics.logEvent("click_favorites_tag");
                return true;
            }
        });
    }

    @Override
    protected void release() {
        Analytics.onPageEnd("page_home_history");
        // Unregisters the presenter's content observer before the count below is read; the adapter
        // stays attached to the RecyclerView.
        presenter.release();
        String range = "";
        // getAdapter is non-null here because the presenter's constructor always sets it through
        // setHistoryAdapter. For example, 25 items give "0-30", 45 give "31-70" and 90 give
        // "71-101".
        int count = rvHistory.getAdapter().getItemCount();
        if (count <= 30) {
            range = "0-30";
        } else if (count <= 70) {
            range = "31-70";
        } else if (count <= 101) {
            range = "71-101";
        } else if (count <= 200) {
            range = "102-200";
        } else {
            range = "200_above";
        }
        if (!TextUtils.isEmpty(range)) {
            Analytics.logEventValue("record_page_page_home_history_manga", range);
        }
    }

    @Override
    public void setHistoryAdapter(HistoryAdapter adapter) {
        GridLayoutManager linearLayoutManager = new GridLayoutManager(this, 3);
        rvHistory.setLayoutManager(linearLayoutManager);
        rvHistory.setAdapter(adapter);
    }

    @Override
    public void openDetails(String mangaId) {
        Analytics.logEvent("count_history_manga_click");
        // DetailsActivity receives event_source 3 and the clicked manga id as extras.
        startActivity(new Intent(HistoryActivity.this, DetailsActivity.class).putExtra("event_source", 3).putExtra("manga_id", mangaId));
    }

    @Override
    public void showEmpty() {
        // Called by the presenter when the adapter has no items; shows the empty view and hides
        // the data container.
        vEmpty.setVisibility(View.VISIBLE);
        vData.setVisibility(View.GONE);
    }

    @Override
    public void showData() {
        vEmpty.setVisibility(View.GONE);
        vData.setVisibility(View.VISIBLE);
    }
}
