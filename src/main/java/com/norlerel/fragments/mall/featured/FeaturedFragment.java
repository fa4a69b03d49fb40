/*
 * Shows the featured home list in a pull-to-refresh RecyclerView and acts as the FeaturedView for
 * a FeaturedPresenterImpl that it creates in initViews. On first use a non-cancellable dialog asks
 * for a gender, stores it and only then starts the presenter; otherwise the presenter starts at
 * once. Paging is driven by the scroll listener, which asks for more only when scrolling stops on
 * a fully visible footer and no refresh or load is running. A second dialog plays a flip between
 * two images when setSortMode is called, and data reloads once the flip ends. Lifecycle calls are
 * passed to the presenter, and releasePresenter tears it down.
 */
package com.norlerel.fragments.mall.featured;

import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.norlerel.R;
import com.norlerel.adapter.FeaturedAdapter;
import com.norlerel.fragments.BaseFragment;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class FeaturedFragment extends BaseFragment implements FeaturedView {

    private FeaturedPresenter presenter;
    @BindView(R.id.ptrrv_featured)
    PullToRefreshRecyclerView ptrrvFeatured;
    @BindView(R.id.rl_empty)
    RelativeLayout rlEmpty;

    private RecyclerView recyclerView;

    /**
     * A transparent dialog built once in initGenderToast and reused for each setSortMode flip.
     */
    private Dialog genderDialog;
    private View maleView;
    private View femaleView;
    /**
     * Scales the width from 1 to 0 with the height unchanged, pivoting on the parent's centre, so
     * the view narrows to a vertical line; showAnimation runs the reverse.
     */
    private ScaleAnimation hideAnimation = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
    private ScaleAnimation showAnimation = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_featured;
    }

    @Override
    protected void initViews() {
        // PULL_FROM_START allows only pull-down refresh, which is why onPullUpToRefresh is left
        // empty.
        ptrrvFeatured.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recyclerView = ptrrvFeatured.getRefreshableView();
        presenter = new FeaturedPresenterImpl(getContext(), this);
        // The presenter is not initialised until a gender is picked, so no data is requested while
        // the dialog is open.
        if (!ConstantPrefs.getHasChooseGender(getContext())) showGenderDialog();
        else presenter.init();
        initGenderToast();
    }

    private void showGenderDialog() {
        // These locals belong to the first-run dialog and shadow the fields of the same names,
        // which initGenderToast fills for the flip dialog.
        final Dialog dialog = new Dialog(getContext(), R.style.dlg_warn);
        View view = View.inflate(getContext(), R.layout.dialog_gender, null);
        View maleView = view.findViewById(R.id.v_male);
        View femaleView = view.findViewById(R.id.v_female);
        // Neither the back button nor a touch outside closes it, so pressing one of the two views
        // is the only way on.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // 320 dp is converted to pixels for the dialog width; the flip dialog uses 168 dp.
        int width = CommUtils.dpToPx(getContext(), 320);
        dialog.setContentView(view, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order: the chosen flag and the gender are saved before presenter.init runs; the
                // male view stores 1 and the female view stores 2.
                ConstantPrefs.markGenderChosen(getContext());
                dialog.dismiss();
                ConstantPrefs.setGender(getContext(), 1);
                presenter.init();
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConstantPrefs.markGenderChosen(getContext());
                dialog.dismiss();
                ConstantPrefs.setGender(getContext(), 2);
                presenter.init();
            }
        });
        dialog.show();
    }

    private void initGenderToast() {
        genderDialog = new Dialog(getContext(), R.style.dlg_transparent);
        genderDialog.setCancelable(false);
        genderDialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(getContext(), R.layout.popup_gender_toast, null);
        genderDialog.setContentView(view, new LinearLayout.LayoutParams(CommUtils.dpToPx(getContext(), 168), ViewGroup.LayoutParams.WRAP_CONTENT));
        maleView = view.findViewById(R.id.v_male);
        femaleView = view.findViewById(R.id.v_female);
        showAnimation.setDuration(400);
        showAnimation.setInterpolator(new DecelerateInterpolator(2));
        hideAnimation.setDuration(400);
        hideAnimation.setInterpolator(new AccelerateInterpolator(2));
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Whichever image was shrinking is hidden and the other is shown growing, so one flip
            // trades male for female or the reverse.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (maleView.getVisibility() == View.VISIBLE) {
                    maleView.clearAnimation();
                    maleView.setVisibility(View.GONE);
                    femaleView.setVisibility(View.VISIBLE);
                    femaleView.startAnimation(showAnimation);
                } else {
                    femaleView.clearAnimation();
                    femaleView.setVisibility(View.GONE);
                    maleView.setVisibility(View.VISIBLE);
                    maleView.startAnimation(showAnimation);
                }
            }
        });
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
                                               @Override
                                               public void onAnimationStart(Animation animation) {
                                               }

                                               @Override
                                               public void onAnimationRepeat(Animation animation) {
                                               }

                                               @Override
                                               public void onAnimationEnd(Animation animation) {
                                                   maleView.clearAnimation();
                                                   femaleView.clearAnimation();
                                                   genderDialog.dismiss();
                                                   reloadData();
                                               }
                                           }

        );
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        ptrrvFeatured.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-down goes to onShow, while the empty view and the flip dialog go through
                // reloadData and so onStart.
                presenter.onShow();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });
        rlEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadData();
            }
        });
        ptrrvFeatured.getRefreshableView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int state) {
                super.onScrollStateChanged(rv, state);
                if (isViewDestroyed()) return;
                GridLayoutManager layoutManager = (GridLayoutManager) rv.getLayoutManager();
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so paging is checked only once a
                // scroll has come to rest.
                if (state == 0) {
                    int position = layoutManager.findLastCompletelyVisibleItemPosition();
                    // Example: with 25 items, loading goes on only if item 24 is fully visible.
                    if (position != layoutManager.getItemCount() - 1) return;
                    // Both the holder type and the adapter type are checked before casting, so any
                    // other holder or adapter ends the paging check.
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
                    if (viewHolder == null || !(viewHolder instanceof FeaturedAdapter.FooterHolder))
                        return;
                    RecyclerView.Adapter rAdapter = recyclerView.getAdapter();
                    if (rAdapter == null || !(rAdapter instanceof FeaturedAdapter)) return;
                    // No paging happens during a pull refresh or once the presenter reports no
                    // more pages.
                    if (!ptrrvFeatured.isRefreshing() && presenter.hasMore()) {
                        FeaturedAdapter adapter = (FeaturedAdapter) rAdapter;
                        // isShowProgress stops a second request while one is pending;
                        // setLoadMoreEnabled clears it later.
                        if (!adapter.isShowProgress()) {
                            ((FeaturedAdapter.FooterHolder) viewHolder).showLoading();
                            presenter.loadMore();
                            adapter.setLoadMoreState(true, presenter.hasMore());
                            adapter.setShowProgress(true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void bindAdapter(FeaturedAdapter adapter, GridLayoutManager manager) {
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onLoadFinished() {
        if (ptrrvFeatured != null) {
            ptrrvFeatured.onRefreshComplete();
        }
    }

    @Override
    public void showContent() {
        // showContent and showEmptyState each hide one of rlEmpty and the list and show the other.
        rlEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmptyState() {
        rlEmpty.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public boolean isDestroyed() {
        return isViewDestroyed();
    }

    void reloadData() {
        // onStart is the presenter's network reload; onResume only restarts the banner rotation.
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    public void onNetworkRefreshed() {
        // Skipped when the view is gone or isRemoving() is true; otherwise jumps to the top and starts the
        // refresh indicator.
        if (isViewDestroyed() || isRemoving()) return;
        recyclerView.scrollToPosition(0);
        ptrrvFeatured.setRefreshing(true);
    }

    @Override
    public void releasePresenter() {
        // The scroll listener is removed before the presenter is destroyed, so a late scroll
        // cannot call into it.
        ptrrvFeatured.getRefreshableView().clearOnScrollListeners();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    public void onAutoScrollTick() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) return;
        // Needs a header row at position 0; when that row is off screen,
        // findViewHolderForAdapterPosition returns null and the tick is skipped.
        if (((FeaturedAdapter) adapter).getHeaderCount() <= 0) return;
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
        if (viewHolder == null) return;
        FeaturedAdapter.HeaderHolder holder = (FeaturedAdapter.HeaderHolder) viewHolder;
        holder.nextPage();
    }

    @Override
    public void setLoadMoreEnabled(boolean enabled) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || !(adapter instanceof FeaturedAdapter)) return;
        FeaturedAdapter ad = (FeaturedAdapter) adapter;
        ad.setLoadMoreState(enabled, presenter.hasMore());
        // Clears the progress flag set by the scroll listener, so the footer can trigger another
        // request.
        ad.setShowProgress(false);
        // Only a footer that is on screen is updated directly.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        if (viewHolder != null && viewHolder instanceof FeaturedAdapter.FooterHolder) {
            FeaturedAdapter.FooterHolder footerHolder = (FeaturedAdapter.FooterHolder) viewHolder;
            footerHolder.updateState(enabled, presenter.hasMore());
        }
    }

    @Override
    public void setSortMode(int sortMode) {
        // Example: sortMode 1 starts with the male image shown and shrinking, and the hide
        // listener then grows the female image; any other value runs the reverse.
        if (sortMode == 1) {
            maleView.setVisibility(View.VISIBLE);
            femaleView.setVisibility(View.GONE);
            maleView.startAnimation(hideAnimation);
        } else {
            maleView.setVisibility(View.GONE);
            femaleView.setVisibility(View.VISIBLE);
            femaleView.startAnimation(hideAnimation);
        }
        genderDialog.show();
    }

    @Override
    public boolean isRefreshing() {
        if (ptrrvFeatured != null) {
            return ptrrvFeatured.isRefreshing();
        }
        // With no pull-to-refresh view it reports true, so callers treat the screen as busy.
        return true;
    }

    @Override
    public void onResume() {
        // presenter is null until initViews runs, so earlier lifecycle calls are skipped.
        if (presenter != null) {
            presenter.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            presenter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResumed() {
        super.onResumed();
    }

    @Override
    public void onPaused() {
        super.onPaused();
    }

}
