/*
 * Shows reading history in a grid with pull-to-refresh turned off, opens DetailsActivity on item
 * taps, and offers a clear button behind a confirm dialog. Loading is deferred: loadWhenReady
 * called before the presenter is attached only sets pendingLoad, and initViews replays it after
 * attach, starting the presenter only if attach returned true.
 */
package com.norlerel.fragments.bookrack;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.adapter.HistoryAdapter;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.utils.ToastUtils;
import com.norlerel.view.LoadingDialog;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshGridView;

public class HistoryFragment extends BaseFragment implements HistoryView {

	@BindView(R.id.gvHistory)
	PullToRefreshGridView gvHistory;
	@BindView(R.id.v_empty)
	View vEmptyView;
	@BindView(R.id.rlHistoryTip)
	View rlHistoryTip;
	private HistoryPresenter presenter;
	private boolean dataLoaded = false;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_history;
	}

	@Override
	protected void setupListeners() {
		super.setupListeners();

		gvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				presenter.onItemClick(position);
			}
		});
	}

	/**
	 * Confirming calls presenter.release and then shows the success toast; cancelling does
	 * nothing.
	 */
	@OnClick(R.id.tv_clear) void clearHistory() {
		LoadingDialog.createConfirmDialog(getContext(), getString(R.string.dlg_cancel),
				getString(R.string.dlg_confirm), getString(R.string.dlg_history_content_delete),
				new LoadingDialog.ConfirmCallback() {
					@Override
					public void onConfirm() {
						presenter.release();
						ToastUtils.showToastById(getContext(), R.string.history_clear_success);
					}

					@Override
					public void onCancel() {

					}
				}, true).show();
	}

	@Override
	protected void initViews() {
		// Pull-to-refresh is switched off before the presenter is created, so the grid only
		// scrolls.
		disablePullToRefresh();
		presenter = new HistoryPresenterImpl(getContext(), this);
		dataLoaded = presenter.attach();
		if (pendingLoad) {
			loadWhenReady();
		}
	}

	/**
	 * This screen does nothing on resume or pause.
	 */
	@Override
	public void onResumed() {

	}

	@Override
	public void onPaused() {

	}

	@Override
	public void scrollToTop() {
		gvHistory.getRefreshableView().smoothScrollToPosition(0);
	}

	private void disablePullToRefresh() {
		gvHistory.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	boolean pendingLoad = false;

	public void loadWhenReady() {
		if (dataLoaded) {
			// A history load is started through presenter.start, not a separate load call.
			presenter.start();
		} else {
			pendingLoad = true;
		}
	}

	@Override
	public void setAdapter(HistoryAdapter adapter) {
		gvHistory.setAdapter(adapter);
	}

	@Override
	public void openDetails(String mangaId) {
		// History opens details with event_source 3 and the manga id.
		startActivity(new Intent(getContext(), DetailsActivity.class).
				putExtra("event_source", 3).
				putExtra("manga_id", mangaId));
	}

	@Override
	public void showEmptyView() {
		// The history tip is hidden along with the grid while the list is empty, and both are
		// shown again in hideEmptyView.
		vEmptyView.setVisibility(View.VISIBLE);
		rlHistoryTip.setVisibility(View.GONE);
		gvHistory.setVisibility(View.GONE);
	}

	@Override
	public void hideEmptyView() {
		vEmptyView.setVisibility(View.GONE);
		rlHistoryTip.setVisibility(View.VISIBLE);
		gvHistory.setVisibility(View.VISIBLE);
	}

	@Override
	public void releasePresenter() {
		// Unlike the clear action, which calls release, this only detaches the presenter.
		presenter.detach();
	}
}
