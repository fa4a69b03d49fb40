/*
 * Shows downloaded items in a grid with storage info and an empty state, and serves as the view
 * for a download presenter it creates in initViews. Edit, select-all and delete requests come from
 * its own edit button or from BookrackFragment, and go to the presenter. The presenter calls back
 * enterSelectMode, exitSelectMode and updateSelectedCount, which push the state up to the parent
 * BookrackFragment and the hosting MainActivity. The presenter is resumed in onStart, paused in
 * onStop and released in releasePresenter.
 */
package com.norlerel.fragments.bookrack;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.norlerel.R;
import com.norlerel.activities.main.MainActivity;
import com.norlerel.adapter.DownloadManagerAdapter;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshGridView;

public class DownloadManagerFragment extends BaseFragment implements DownloadView {
    private DownloadPresenter presenter;

    @BindView(R.id.tv_download_edit)
    TextView tvDownloadEdit;
    @BindView(R.id.rlDownloadTip)
    RelativeLayout rlDownloadTip;
    @BindView(R.id.tv_download_phone_storage)
    TextView tvDownloadPhoneStorage;
    @BindView(R.id.v_empty)
    View vEmptyView;
    @BindView(R.id.gv_download)
    PullToRefreshGridView gvDownload;

    /**
     * Null-checked because the parent can call before initViews has created the presenter.
     */
    public void toggleSelectAll() {
        if (presenter != null) {
            presenter.toggleSelectAll();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void deleteSelected() {
        if (presenter != null) {
            presenter.deleteSelected();
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        gvDownload.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onItemClick(parent, view, position, id);
            }
        });

        tvDownloadEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClick();
            }
        });
    }

    /**
     * Not null-checked, so it relies on initViews having created the presenter.
     */
    public void onEditClick() {
        presenter.toggleSelection();
    }

    @Override
    protected void initViews() {
        // Pull-to-refresh is turned off, so the widget acts as a plain grid.
        gvDownload.setMode(PullToRefreshBase.Mode.DISABLED);
        presenter = new DownloadPresenterImpl(getContext(), this);
        presenter.start();
    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_download_manager;
    }

    @Override
    public void onStart() {
       super.onStart();

        // onStart can run before initViews has created the presenter, so the resume is skipped in
        // that case.
        if (presenter != null) {
            presenter.resume();
        }
    }

    @Override
    public void onStop() {
       presenter.pause();

        super.onStop();
    }

    @Override
    public void releasePresenter() {
        presenter.release();
    }

    @Override
    public void scrollToTop() {
        ((GridView) gvDownload.getRefreshableView()).smoothScrollToPosition(0);
    }

    @Override
    public void setAdapter(DownloadManagerAdapter adapter) {
        gvDownload.setAdapter(adapter);
    }

    @Override
    public void showEmptyView() {
        // This method and hideEmptyView do nothing while the fragment is detached or being
        // removed.
        if (isUnavailable()) return;
        // Showing the empty state hides both the grid and the download tip; hideEmptyView restores
        // both.
        vEmptyView.setVisibility(View.VISIBLE);
        gvDownload.setVisibility(View.GONE);
        rlDownloadTip.setVisibility(View.GONE);
    }

    @Override
    public void hideEmptyView() {
        if (isUnavailable()) return;
        vEmptyView.setVisibility(View.GONE);
        gvDownload.setVisibility(View.VISIBLE);
        rlDownloadTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void enterSelectMode() {
        // Assumes the parent is BookrackFragment and the activity is MainActivity. Entering select
        // mode locks paging and resets the selection bar to 0 of 0.
        tvDownloadEdit.setText(R.string.download_edit_cancel);
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            ((BookrackFragment) fragment).setManageMode(true);
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                ((MainActivity) activity).setEditMode(true);
                ((MainActivity) activity).updateSelectionBar(0, 0);
            }
        }
    }

    @Override
    public void exitSelectMode() {
        tvDownloadEdit.setText(R.string.download_edit);
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            ((BookrackFragment) fragment).setManageMode(false);
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                ((MainActivity) activity).setEditMode(false);
            }
        }
    }

    /**
     * True only when the parent's current page is 1 (download) and the activity reports the
     * bookrack tab. A -1 from getCurrentPage or a missing parent gives false.
     */
    public boolean canEnterEditMode() {
        Fragment fragment = getParentFragment();
        boolean tab = false;
        boolean bookrack = false;
        if (fragment != null) {
            tab = ((BookrackFragment) fragment).getCurrentPage() == 1; //0: favorites, 1: download, 2: history
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                bookrack = ((MainActivity) activity).isBookrackTab();
            }
        }
        return bookrack && tab;
    }

    @Override
    public void updateSelectedCount(int selected, int total) {
        Fragment fragment = getParentFragment();
        if (fragment != null) {
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                ((MainActivity) activity).updateSelectionBar(selected, total);
            }
        }
    }

    @Override
    public void showStorageInfo(String[] storageInfo) {
        // Expects exactly two parts, which are joined with no separator. A null array or any other
        // length shows the literal text null instead.
        if (storageInfo == null || storageInfo.length != 2) {
            tvDownloadPhoneStorage.setText(getString(R.string.download_sd_free_storage, "null"));
            return;
        }
       tvDownloadPhoneStorage.setText(getString(R.string.download_sd_free_storage, storageInfo[0] + storageInfo[1]));
    }

    public boolean isUnavailable() {
        // A fragment being removed or already detached is treated as unavailable, and isCancelled
        // reports the same state.
        return isRemoving() || isDetached();
    }

    @Override
    public boolean isShownToUser() {
        // Visible means Fragment.isVisible: added, not hidden, and with its view attached.
        return isVisible();
    }

    @Override
    public boolean isCancelled() {
        return isUnavailable();
    }
}
