/*
 * Hosts the mall screen: a ViewPager of tabs with a tab strip above it, plus search and source
 * buttons, all driven by a MallTabPresenterImpl that builds the pages and handles tab changes.
 * Lifecycle and visibility events are forwarded to the presenter. The presenter is null until
 * initViews runs, so the forwarding methods check for null.
 */
package com.norlerel.fragments.mall;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.norlerel.R;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.view.util.PagerSlidingTabStrip;

public class MallFragment extends BaseFragment implements MallTabView {

    @BindView(R.id.vpMall)
    ViewPager vpMall;
    @BindView(R.id.tbMallTop)
    PagerSlidingTabStrip tbMallTop;

    private MallPresenter presenter;
    private boolean presenterReady = false;
    /**
     * Set before the views exist to ask for tab 1; initViews applies it once the presenter has
     * started and then clears it.
     */
    boolean pendingTabSelect = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mall;
    }

    @Override
    public void releasePresenter() {
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @OnClick(R.id.tvMallSearch)
    void turnToSearch() {
        presenter.openSearch();
    }

    @OnClick(R.id.ivSource)
    void turnToSelectSource() {
        presenter.openSourceSelect();
    }

    @Override
    protected void initViews() {
        presenter = new MallTabPresenterImpl(this, this);
        presenter.start();
        presenterReady = true;
        // A tab request made before the presenter existed is carried out now, and only once.
        if (pendingTabSelect) {
            presenter.selectTab(1);
            pendingTabSelect = false;
        }
    }

    @Override
    public void scrollToTop() {
        if (presenter != null) {
            presenter.scrollCurrentToTop();
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        tbMallTop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                if (presenter != null) {
                    presenter.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void setPagerAdapter(MallTabPresenterImpl.MallPagerAdapter adapter) {
        vpMall.setAdapter(adapter);
        // Keeps up to three pages on each side of the current one alive, so switching among nearby
        // tabs does not rebuild their fragments.
        vpMall.setOffscreenPageLimit(3);
        tbMallTop.setViewPager(vpMall);
    }

    @Override
    public int getCurrentTab() {
        // The pager field is null once the views are unbound, and tab 0 is reported in that case.
        if (vpMall != null) {
            return vpMall.getCurrentItem();
        }
        return 0;
    }

    @Override
    public void setCurrentTab(int position) {
        if (vpMall != null) {
            // Scrolls to the tab with animation; does nothing when there are no views.
            vpMall.setCurrentItem(position, true);
        }
    }

    @Override
    public void onContentChanged() {
        // Lets the tab strip re-read the pager after its content changes.
        tbMallTop.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        // The view's show and hide calls to the presenter happen inside the lifecycle calls: after
        // super on resume, and before super on pause. Coming back (e.g. from the source picker)
        // rebuilds the pages if the source changed meanwhile.
        super.onResume();
        onResumed();
        if (presenter != null) {
            presenter.refreshIfNeeded();
        }
    }

    @Override
    public void onPause() {
        // The presenter hears about the pause before the fragment's own pause handling runs.
        onPaused();
        super.onPause();
    }

    @Override
    public void onResumed() {
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPaused() {
        if (presenter != null) {
            presenter.onPause();
        }
    }

}
