/*
 * Shows a grid of manga for the category named in the launching Intent. Around the grid sit a
 * source picker panel, a sort panel, pull-to-refresh, scroll-triggered paging and a bottom native
 * ad banner. initData reads the Intent, builds the presenter, fills the source list, picks the
 * starting sort and starts the first load, while onPostInit wires the refresh, scroll and sort
 * listeners. The presenter drives the screen back through the CategoryView callbacks, and sortType
 * is the shared state every page request reads.
 */
package com.norlerel.activities.category;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.ads.NativeAd;
import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.adapter.SourceSelectAdapter;
import com.norlerel.db.Source;
import com.norlerel.utils.ConstantPrefs;
import com.norlerel.utils.TypefaceUtils;
import com.norlerel.utils.db.MangaDbManager;
import com.norlerel.view.CustomTextView;
import com.norlerel.view.LoadingDialog;
import com.norlerel.view.pulltorefresh.PullToRefreshBase;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;
import com.norlerel.view.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity extends BaseActivity implements CategoryView {
    @BindView(R.id.tv_empty)
    TextView tvEmpty;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.gv_category)
    PullToRefreshRecyclerView gvCategory;
    @BindView(R.id.rg_filter_type)
    RadioGroup rgFilterType;
    @BindView(R.id.rb_chapters)
    RadioButton rbChapters;
    @BindView(R.id.rb_hot)
    RadioButton rbHot;
    @BindView(R.id.rb_update)
    RadioButton rbUpdate;
    @BindView(R.id.rb_complete)
    RadioButton rbComplete;
    @BindView(R.id.rl_source)
    RelativeLayout rlSource;
    @BindView(R.id.ll_filter_type)
    LinearLayout llFilterType;
    @BindView(R.id.lv_source)
    StickyListHeadersListView lvSource;
    @BindView(R.id.tv_source_select)
    CustomTextView tvSourceSelect;
    @BindView(R.id.tv_filter_type)
    CustomTextView tvFilterType;
    @BindView(R.id.ll_filter_type_title)
    LinearLayout llFilterTypeTitle;
    @BindView(R.id.rl_ad)
    RelativeLayout rlAd;
    @BindView(R.id.iv_ad_icon)
    ImageView ivAdIcon;
    @BindView(R.id.iv_ad_cover)
    ImageView ivAdCover;
    @BindView(R.id.tv_ad_title)
    TextView tvAdTitle;
    @BindView(R.id.tv_ad_desc)
    TextView tvAdDesc;
    @BindView(R.id.tv_ad_play)
    TextView tvAdPlay;
    @BindView(R.id.ll_ad_choice)
    LinearLayout llAdChoice;
    private String category;
    private CategoryPresenter presenter;
    private Dialog loadingDialog;
    private SourceSelectAdapter sourceAdapter;
    /**
     * Sort key passed to every loadFirstPage and loadNextPage call, following the radio mapping in
     * onPostInit: 1 chapters, 2 hottest, 3 latest, 4 complete. It starts at 2, and initFilterType
     * replaces it before the first load.
     */
    private int sortType = 2;
    /**
     * Holds the Intent "type" extra. A value of 0 enables the sort panel and chooses hottest or
     * latest by favorites count; any other value disables the panel and fixes the sort on latest.
     */
    private int type = 0;
    /**
     * Scales only horizontally, from full width to zero around the parent's centre, so the banner
     * collapses to a vertical line; the height factor stays 1.0.
     */
    ScaleAnimation hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);
    /**
     * Mirror of hideAnimation: it widens the banner from zero to full width around the same
     * centre.
     */
    ScaleAnimation showAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0.5f);

    @OnClick(R.id.ll_filter_type_title)
    void toggleFilterType() {
        // Opening the sort panel first closes the source panel, so the two overlays never show
        // together. tvFilterType's selected state tracks whether the panel is open.
        if (llFilterType.getVisibility() == View.VISIBLE) {
            dismissFilterTypeView();
        } else {
            hideSourcePanel(false);
            tvFilterType.setSelected(true);
            llFilterType.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also bound to the panel background itself, so a tap anywhere on the open panel closes it.
     */
    @OnClick(R.id.ll_filter_type)
    public void dismissFilterTypeView() {
        tvFilterType.setSelected(false);
        llFilterType.setVisibility(View.GONE);
    }

    @Override
    public void setSourceName(String sourceName) {
        this.tvSourceSelect.setText(sourceName);
    }

    public void setFilterTypeText(String text) {
        this.tvFilterType.setText(text);
    }

    @Override
    public void setCategoryTitle(String title) {
        this.tvTitle.setText(title);
    }

    @OnClick(R.id.ll_source_select_title)
    void toggleSourceSelectDialog() {
        // Same toggle as toggleFilterType with the roles swapped: opening the source panel closes
        // the sort panel first.
        if (rlSource.getVisibility() == View.VISIBLE) {
            hideSourcePanel(false);
        } else {
            dismissFilterTypeView();
            tvSourceSelect.setSelected(true);
            rlSource.setVisibility(View.VISIBLE);
        }
    }


    @OnClick(R.id.rl_source)
    void clickToDismissSourceSelectView() {
        hideSourcePanel(false);
    }

    @Override
    public void hideSourcePanel(boolean isVisible) {
        tvSourceSelect.setSelected(false);
        rlSource.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        category = getIntent().getStringExtra("category");
        type = getIntent().getIntExtra("type", 0);
        // When type is not 0 the sort header can't be tapped, so the sort stays where
        // initFilterType put it.
        if (type == 0) {
            llFilterTypeTitle.setEnabled(true);
            tvFilterType.setEnabled(true);
        } else {
            llFilterTypeTitle.setEnabled(false);
            tvFilterType.setEnabled(false);
        }
        tvTitle.setText(category);
        rbChapters.setTypeface(TypefaceUtils.getTypeface(this));
        rbHot.setTypeface(TypefaceUtils.getTypeface(this));
        rbUpdate.setTypeface(TypefaceUtils.getTypeface(this));
        rbComplete.setTypeface(TypefaceUtils.getTypeface(this));
        loadingDialog = LoadingDialog.create(this);
        // Only pull-down refresh is enabled; further pages come from the scroll listener set up in
        // onPostInit, not from a pull-up.
        gvCategory.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        presenter = new CategoryPresenterImpl(this, this, category, type);
        presenter.initialize();
        this.initSources();
        this.initFilterType();
        this.initAnimations();
        this.loadData();
    }

    private void initAnimations() {
        showAnimation.setDuration(500);
        // Show decelerates and hide accelerates, each over 500 ms.
        showAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
        hideAnimation.setDuration(500);
        hideAnimation.setInterpolator(new AccelerateInterpolator(4.0f));
    }

    private void initFilterType() {
        if (type == 0) {
            // For type 0, at least ten top favorites starts the screen on latest (3), otherwise on
            // hottest (2). For example, 9 favorites gives hottest and 10 gives latest, and the
            // matching radio button is checked so the panel agrees.
            if (MangaDbManager.getInstance(this).loadTopFavorites().size() >= 10) {
                sortType = 3;
                setFilterTypeText(getString(R.string.category_latest));
                rgFilterType.check(R.id.rb_update);
            } else {
                sortType = 2;
                setFilterTypeText(getString(R.string.category_hottest));
                rgFilterType.check(R.id.rb_hot);
            }
        } else {
            // No radio button is checked here because the sort panel is disabled for this type.
            sortType = 3;
            setFilterTypeText(getString(R.string.category_latest));
        }
    }

    private void initSources() {
        // Builds the source picker. The source saved in ConstantPrefs is marked selected, sources
        // of the saved country come first, and that country heads the country list.
        sourceAdapter = new SourceSelectAdapter(this);
        final int sourceId = ConstantPrefs.getSourceId(this);
        final String country = ConstantPrefs.getSourceCountry(this);
        sourceAdapter.setSelectedId(sourceId);

        List<Source> sources = MangaDbManager.getInstance(this).loadSources();
        List<Source> otherSources = new ArrayList<>();
        List<Source> currentCountrySources = new ArrayList<>();
        // The prefs name is a fallback; the loop below overwrites it with the name of the source
        // whose id matches the saved id.
        this.setSourceName(ConstantPrefs.getSourceName(this));
        List<String> countries = new ArrayList<>();
        for (Source source : sources) {
            // For type 0 every source's book count is reset to zero before the list is shown.
            if (type == 0)
                source.setBookCount(0l);
            if (source.getId().intValue() == sourceId)
                this.setSourceName(source.getName());
            // Each country is added to the list once, and the saved country is inserted at index 0
            // even if other countries were seen first. For example, sources A(JP), B(US), C(JP)
            // with saved country JP give countries [JP, US] and sources [A, C, B]. A source with a
            // null country takes the else branch, so null can appear as a country entry.
            if (source.getCountry() != null && source.getCountry().equals(country)) {
                if (!countries.contains(source.getCountry()))
                    countries.add(0, source.getCountry());
                currentCountrySources.add(source);
            } else {
                if (!countries.contains(source.getCountry()))
                    countries.add(source.getCountry());
                otherSources.add(source);
            }
        }
        // Puts current-country sources ahead of the rest, matching the country order built above.
        otherSources.addAll(0, currentCountrySources);
        lvSource.setAdapter(sourceAdapter);
        lvSource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Selection handling is left to the presenter, which receives the list and adapter
                // so it can update them.
                if (presenter != null)
                    presenter.onSourceSelected(i, lvSource, sourceAdapter);
            }
        });

        this.showFilters(countries, otherSources);
    }

    @Override
    public void showFilters(List<String> countries, List<Source> sources) {
        sourceAdapter.setSources(sources, countries);
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }


    @OnClick(R.id.fl_empty)
    void reload() {
        loadData();
    }

    @Override
    protected void cleanup() {
        // Scroll listeners are removed before the presenter is destroyed, so no paging call
        // reaches it afterwards.
        gvCategory.getRefreshableView().clearOnScrollListeners();
        presenter.destroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category;
    }

    @Override
    protected void onPostInit() {
        gvCategory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pull-down reloads from page one with the current sort.
                presenter.loadFirstPage(sortType);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }
        });
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Guards against a scroll callback that arrives after the activity is torn down.
                if (isDestroyed())
                    return;
                // The cast relies on setAdapter having installed a GridLayoutManager.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // findLastCompletelyVisibleItemPosition() and getItemCount() are layout-manager calls. Load more only starts when findLastCompletelyVisibleItemPosition() equals
                    // getItemCount() - 1, i.e. the last item is showing.
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = layoutManager.getItemCount() - 1;
                    if (lastVisibleItem == totalItemCount) {
                        //进行上拉加载
                        RecyclerView.ViewHolder holder = gvCategory.getRefreshableView().findViewHolderForAdapterPosition(lastVisibleItem);
                        // Paging goes on only when the last item is the footer row of a
                        // LatestAdapter; a plain content item at the end means there is nothing to
                        // load.
                        if (holder == null || !(holder instanceof LatestAdapter.FooterViewHolder))
                            return;
                        RecyclerView.Adapter adapter = gvCategory.getRefreshableView().getAdapter();
                        if (adapter == null || !(adapter instanceof LatestAdapter))
                            return;
                        // The next page is requested only if no pull-down refresh is running, the
                        // presenter reports more pages, and the adapter's hasNextPage flag is
                        // false. This activity sets that flag when a load starts and
                        // setLoadMoreEnabled clears it, so it blocks a second request while one is
                        // pending.
                        if (!gvCategory.isRefreshing() && presenter.hasNextPage() && !((LatestAdapter) adapter).isHasNextPage()) {
                            ((LatestAdapter.FooterViewHolder) holder).showLoading();
                            presenter.loadNextPage(sortType);
                            ((LatestAdapter) adapter).setLoading(true);
                            ((LatestAdapter) adapter).setHasNextPage(true);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };
        gvCategory.getRefreshableView().addOnScrollListener(scrollListener);

        rgFilterType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each radio button maps to one sort key. After a choice the panel closes and the
                // list reloads with the new sortType; an unknown id leaves sortType unchanged but
                // still closes and reloads.
                switch (i) {
                    case R.id.rb_chapters:
                        sortType = 1;
                        setFilterTypeText(getString(R.string.category_chapters));
                        break;
                    case R.id.rb_hot:
                        sortType = 2;
                        setFilterTypeText(getString(R.string.category_hottest));
                        break;
                    case R.id.rb_update:
                        sortType = 3;
                        setFilterTypeText(getString(R.string.category_latest));
                        break;
                    case R.id.rb_complete:
                        sortType = 4;
                        setFilterTypeText(getString(R.string.category_complete));
                        break;
                }
                dismissFilterTypeView();
                loadData();
            }
        });
    }

    private void loadData() {
        // Delegates to the presenter; the reload then comes back into this view through the
        // CategoryView callbacks.
        presenter.refresh();
    }

    @Override
    public void setAdapter(final LatestAdapter adapter) {
        // Three-column grid. Items of view type 2 take one column each, and every other view type,
        // such as the footer, spans all three.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (adapter.getItemViewType(i) == 2) {
                    return 1; // 占一个单元
                }
                return 3; // 独占一行
            }
        });

        gvCategory.getRefreshableView().setLayoutManager(layoutManager);

        // Integer division turns epoch milliseconds into whole days since the epoch; for example,
        // 172,800,000 ms gives 2. That day count is what the adapter receives.
        adapter.setNewThreshold(System.currentTimeMillis() / 24 / 60 / 60 / 1000);
        gvCategory.getRefreshableView().setAdapter(adapter);
    }

    @Override
    public void hideLoading() {
        // Ends both the pull indicator and the blocking dialog, covering whichever one started the
        // load.
        gvCategory.onRefreshComplete();
        loadingDialog.dismiss();
    }

    @Override
    public void hideLoadMore() {
        // Only the pull indicator is ended; the dialog is left as it is.
        gvCategory.onRefreshComplete();
    }

    @Override
    public void showLoading() {
        // Besides showing the dialog, this scrolls to the top, clears the adapter's loading flag
        // and requests page one with the current sort. If no LatestAdapter is installed yet it
        // returns before loading.
        loadingDialog.show();
        gvCategory.getRefreshableView().scrollToPosition(0);
        RecyclerView.Adapter adapter = gvCategory.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof LatestAdapter))
            return;
        ((LatestAdapter) adapter).setLoading(false);
        presenter.loadFirstPage(sortType);
    }

    @Override
    public void openManga(String mangaId) {
        // The manga id is passed under "manga_id" for the details screen.
        startActivity(new Intent(this, DetailsActivity.class)
                .putExtra("event_source", 6)
                .putExtra("manga_id", mangaId));
    }

    @Override
    public void showEmpty() {
        // The empty view and the grid are swapped so only one is visible.
        tvEmpty.setVisibility(View.VISIBLE);
        gvCategory.setVisibility(View.GONE);
    }

    @Override
    public void hideEmpty() {
        tvEmpty.setVisibility(View.GONE);
        gvCategory.setVisibility(View.VISIBLE);
        // Clears the footer's loading state once content shows again.
        RecyclerView.Adapter adapter = gvCategory.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof LatestAdapter))
            return;
        ((LatestAdapter) adapter).setLoading(false);
    }

    @Override
    public void setLoadMoreEnabled(boolean isEnabled) {
        // Resets the in-flight flag that the scroll listener checks and sets the footer's loading
        // state to isEnabled. It also updates the footer holder directly when that holder is
        // currently bound.
        RecyclerView.Adapter adapter = gvCategory.getRefreshableView().getAdapter();
        if (adapter == null || !(adapter instanceof LatestAdapter))
            return;
        ((LatestAdapter) adapter).setHasNextPage(false);
        ((LatestAdapter) adapter).setLoading(isEnabled);
        RecyclerView.ViewHolder holder = gvCategory.getRefreshableView().findViewHolderForAdapterPosition(adapter.getItemCount() - 1);
        if (holder != null && holder instanceof LatestAdapter.FooterViewHolder) {
            ((LatestAdapter.FooterViewHolder) holder).setRefreshing(isEnabled);
        }
    }

    @OnClick(R.id.iv_ad_close)
    void closeBottomBannerAd() {
        // The listener hides rlAd when the animation ends. Without it the banner would snap back
        // to full width, because the animation alone does not change visibility.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlAd.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rlAd.startAnimation(hideAnimation);
    }


    @Override
    public void showAd(NativeAd ad) {
        // unregisterView() is called on the ad before any of its fields are read. Title, description and action
        // text come from getAdTitle(), getAdBody() and getAdCallToAction(); icon and cover images come from getAdIcon() and getAdCoverImage().
        ad.unregisterView();
        tvAdTitle.setText(ad.getAdTitle());
        tvAdDesc.setText(ad.getAdBody());
        tvAdPlay.setText(ad.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), ivAdIcon);
        NativeAd.downloadAndDisplayImage(ad.getAdCoverImage(), ivAdCover);

        // The AdChoices view goes into llAdChoice, replacing any view left there by an earlier ad.
        com.facebook.ads.AdChoicesView adChoicesView = new com.facebook.ads.AdChoicesView(this, ad, true);
        if (adChoicesView != null) {
            llAdChoice.setVisibility(View.VISIBLE);
            llAdChoice.removeAllViews();
            llAdChoice.addView(adChoicesView);
        } else
            llAdChoice.setVisibility(View.GONE);
        // These five views are registered with the rlAd container so that taps on any of them
        // count as ad interactions.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(tvAdPlay);
        clickableViews.add(ivAdCover);
        clickableViews.add(ivAdIcon);
        clickableViews.add(tvAdTitle);
        clickableViews.add(tvAdDesc);
        ad.registerViewForInteraction(rlAd, clickableViews);
        // Made visible before the show animation starts, so the widening can be seen.
        rlAd.setVisibility(View.VISIBLE);
        rlAd.startAnimation(showAnimation);
    }

    @Override
    public void hideAd() {
        // Hides the banner at once, without the animation used when the user closes it.
        rlAd.setVisibility(View.GONE);
    }

}
