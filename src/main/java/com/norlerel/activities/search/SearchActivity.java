/*
 * Search screen that shows either the history list, topped by hot-search and history headers, or
 * the grouped result grid, and leaves all data work to a SearchPresenter. initData builds the
 * headers, footer and adapters before it creates the presenter, because loadHistory calls back
 * into showHistory and showHotSearch at once. onPostInit wires the listeners, and most of them end
 * in doSearch. Results, history, hot searches and a native ad come back through the SearchView
 * callbacks. searchType is one-shot: an intent may set it, and doSearch puts it back to 1 after
 * each request.
 */
package com.norlerel.activities.search;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.norlerel.R;
import com.norlerel.activities.BaseActivity;
import com.norlerel.activities.details.DetailsActivity;
import com.norlerel.db.HotSearch;
import com.norlerel.db.Latest;
import com.norlerel.db.SearchHistory;
import com.norlerel.utils.CommUtils;
import com.norlerel.utils.TypefaceUtils;
import com.norlerel.view.LoadingDialog;
import com.norlerel.view.flowlayout.FlowLayout;
import com.norlerel.view.flowlayout.TagFlowLayout;
import com.norlerel.view.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements SearchView {

    @BindView(R.id.et_input)
    EditText mSearchText;

    @BindView(R.id.lv_history)
    ListView mHistoryListView;

    @BindView(R.id.gv_result)
    StickyGridHeadersGridView mResultGridView;

    @BindView(R.id.iv_clear)
    ImageView ivClear;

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

    private SearchHistoryAdapter historyAdapter;
    private SearchResultAdapter resultAdapter;
    private SearchPresenter presenter;

    private TextView clearHistoryView;

    private TagFlowLayout hotTagLayout;

    private TextView hotChangeView;
    private HotSearchAdapter hotSearchAdapter;
    private View resultFooterView;
    private View emptyResultView;

    private View historyHeaderView;
    private View hotHeaderView;

    private Dialog loadingDialog;

    //搜索类型，每次搜索后重置为1
    private int searchType = 1;
    /**
     * Both animations scale only horizontally, since Y stays 1.0, and pivot on the centre of the
     * parent. The ad banner therefore collapses to, and grows from, a vertical centre line.
     * configureAnimations sets their duration and easing.
     */
    ScaleAnimation hideAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
            Animation.RELATIVE_TO_PARENT, 0.5f,
            Animation.RELATIVE_TO_PARENT, 0.5f);
    ScaleAnimation showAnimation = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
            Animation.RELATIVE_TO_PARENT, 0.5f,
            Animation.RELATIVE_TO_PARENT, 0.5f);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected void initData() {
        // The result grid gets a footer, shown only for later pages, and an empty view, shown when
        // a search returns nothing.
        resultFooterView = View.inflate(this, R.layout.layout_search_result_footer, null);
        mResultGridView.addFooterView(resultFooterView);
        emptyResultView = View.inflate(this, R.layout.layout_search_empty, null);
        mResultGridView.addEmptyView(emptyResultView);

        historyHeaderView = View.inflate(this, R.layout.layout_search_history_header, null);
        clearHistoryView = historyHeaderView.findViewById(R.id.tv_history_clear);
        hotHeaderView = View.inflate(this, R.layout.layout_search_history_hot, null);
        hotTagLayout = hotHeaderView.findViewById(R.id.tfl_search_hot);
        hotChangeView = hotHeaderView.findViewById(R.id.tv_hot_change);
        hotSearchAdapter = new HotSearchAdapter(this);
        hotTagLayout.setAdapter(hotSearchAdapter);

        // Headers are added before setAdapter because older ListView versions reject addHeaderView
        // once an adapter is set. The hot header goes first, so it sits above the history header,
        // and item positions in the click listener include both.
        mHistoryListView.addHeaderView(hotHeaderView);
        mHistoryListView.addHeaderView(historyHeaderView);

        historyAdapter = new SearchHistoryAdapter(this);
        mHistoryListView.setAdapter(historyAdapter);
        resultAdapter = new SearchResultAdapter(this);
        mResultGridView.setAdapter(resultAdapter);

        loadingDialog = LoadingDialog.createLoading(this);

        // Created last because its constructor reads hot searches, and loadHistory below
        // immediately uses the adapters and headers built above.
        presenter = new SearchPresenterImpl(this, this);

        presenter.loadHistory();

        // An intent can open the screen with a preset keyword and search type. The type defaults
        // to 1 when the extra is absent.
        String keyword = getIntent().getStringExtra("search_key");
        searchType = getIntent().getIntExtra("type", 1);

        TypefaceUtils.TYPEFACE.applyTo(mSearchText);

        //带关键词进入时直接搜索
        if (!TextUtils.isEmpty(keyword)) {
            // The soft keyboard stays hidden because the search starts straight away. ivClear is
            // shown directly here; elsewhere the TextWatcher added in onPostInit toggles it.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            mSearchText.setText(keyword);
            mSearchText.setSelection(mSearchText.getText().length());
            ivClear.setVisibility(View.VISIBLE);
            // This first search consumes the intent's searchType, and doSearch then resets it to
            // 1.
            doSearch(true);
        }
        configureAnimations();
    }

    private void configureAnimations() {
        showAnimation.setDuration(500);
        showAnimation.setInterpolator(new DecelerateInterpolator(2));
        hideAnimation.setDuration(500);
        hideAnimation.setInterpolator(new DecelerateInterpolator(4));
    }

    @OnClick(R.id.iv_back)
    void back() {
        finish();
    }

    @OnClick(R.id.tv_search)
    void search() {
        doSearch(true);
    }

    @OnClick(R.id.iv_clear)
    void clear() {
        mSearchText.getText().clear();
    }

    /**
     * Blank or whitespace-only input returns early, leaving the keyboard, the loading dialog and
     * searchType untouched. Otherwise the trimmed text goes to the presenter. The loading dialog
     * stays up until showResults dismisses it, and the presenter calls showResults on success,
     * error and no-network alike. Every caller in this file passes true.
     */
    private void doSearch(boolean isFirstPage) {
        if (mSearchText.getText().toString().trim().length() == 0) {
            return;
        }
        CommUtils.hideKeyboard(this, mSearchText);
        loadingDialog.show();
        presenter.search(mSearchText.getText().toString().trim(), isFirstPage, searchType);
        //每次调用页面完成后都要还原状态
        searchType = 1;
    }

    @Override
    protected void onPostInit() {
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false keeps the editor's default handling of the action after the
                // search starts.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(true);
                }
                return false;
            }
        });

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the trimmed text, so whitespace-only input hides the clear button, matching
                // doSearch's blank check.
                ivClear.setVisibility(mSearchText.getText().toString().trim().length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include the header views. With both headers present, a tap at
                // position 2 maps to history item 0. Taps on headers give negative values and fail
                // the range check.
                position -= mHistoryListView.getHeaderViewsCount();
                if (position >= 0 && position < historyAdapter.getCount()) {
                    mSearchText.setText(historyAdapter.getHistoryAt(position).getName());
                    mSearchText.setSelection(mSearchText.getText().length());
                    doSearch(true);
                }
            }
        });


        hotTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                mSearchText.setText(hotSearchAdapter.getHotSearchAt(position).getName());
                mSearchText.setSelection(mSearchText.getText().length());
                doSearch(true);
                return true;
            }
        });

        hotChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap shows the next page of hot searches; the presenter keeps and advances
                // the offset itself.
                if (presenter != null) {
                    presenter.loadHotSearches();
                }
            }
        });

        mResultGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens details for the tapped result. If getLatest returns null, nothing happens.
                if (position >= 0 && position < resultAdapter.getCount()) {
                    Latest latest = resultAdapter.getLatest(position);
                    if (latest != null) {
                        startActivity(new Intent(SearchActivity.this, DetailsActivity.class)
                                .putExtra("event_source", 8)
                                .putExtra("manga_id", latest.getMangaId()));
                    }
                }
            }
        });

        resultFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer reruns the current text from the first page.
                doSearch(true);
            }
        });

        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing history needs confirmation. Only onConfirm reaches the presenter;
                // cancel does nothing.
                LoadingDialog.createConfirm(SearchActivity.this, getString(R.string.dlg_cancel), getString(R.string.dlg_confirm),
                        getString(R.string.dlg_history_content_delete), new LoadingDialog.ConfirmCallback() {
                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onConfirm() {
                                presenter.clearHistory();
                            }
                        }, true).show();
            }
        });
        mResultGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (presenter != null) {
                    presenter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    protected void cleanup() {
        // Drops any posted results still queued in the presenter's handler and destroys its native
        // ad.
        presenter.release();
    }

    @Override
    public void showHistory(List<SearchHistory> histories) {
        mResultGridView.setVisibility(View.GONE);
        mHistoryListView.setVisibility(View.VISIBLE);
        // historyAdapter keeps the presenter's list object itself, so this also takes effect when
        // the presenter has cleared that same list.
        historyAdapter.setItems(histories);
        // The history header is removed while history is empty and added back once it refills.
        if (historyAdapter.getCount() == 0) {
            historyHeaderView.setVisibility(View.GONE);
            mHistoryListView.removeHeaderView(historyHeaderView);
        } else if (historyHeaderView.getVisibility() == View.GONE) {
            historyHeaderView.setVisibility(View.VISIBLE);
            mHistoryListView.addHeaderView(historyHeaderView);
        }
    }

    @Override
    public void showHotSearch(List<HotSearch> hotSearches) {
        hotSearchAdapter.reset();
        hotSearchAdapter.setItems(hotSearches);
        // The hot header is hidden, not removed, while there are no hot searches.
        hotHeaderView.setVisibility(hotSearchAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void hideHistory() {
        mHistoryListView.setVisibility(View.GONE);
    }

    @Override
    public void showResults(List<SearchResultGroup> groups, List<Latest> latests, boolean isFirst) {
        // Whatever the outcome of the request, this is the one place the loading dialog is
        // dismissed. The footer appears only for pages after the first. The grid scrolls back to
        // the top, and the empty view shows when the adapter has no items.
        resultAdapter.setData(groups, latests);
        mResultGridView.setVisibility(View.VISIBLE);
        loadingDialog.dismiss();
        resultFooterView.setVisibility(isFirst ? View.GONE : View.VISIBLE);
        mResultGridView.smoothScrollToPosition(0);
        emptyResultView.setVisibility(resultAdapter.getCount() != 0 ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.iv_ad_close)
    void closeBottomBannerAd() {
        // The listener is set again on each close. When the 500 ms scale ends, the banner is set
        // to GONE so it stops taking layout space.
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
    public void showNativeAd(NativeAd nativeAd) {
        // Drops any earlier view registration before the fields are refilled for this ad.
        nativeAd.unregisterView();
        tvAdTitle.setText(nativeAd.getAdTitle());
        tvAdDesc.setText(nativeAd.getAdBody());
        tvAdPlay.setText(nativeAd.getAdCallToAction());
        // 加载广告图片的方法
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), ivAdIcon);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdCoverImage(), ivAdCover);
        // 广告选择图标视图
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        if (adChoicesView != null) {
            llAdChoice.setVisibility(View.VISIBLE);
            // Old choice views are removed first, so repeated ads don't stack icons.
            llAdChoice.removeAllViews();
            llAdChoice.addView(adChoicesView);
        } else {
            llAdChoice.setVisibility(View.GONE);
        }
        // These five children of rlAd become the ad's clickable area.
        List<View> list = new ArrayList<View>();
        list.add(tvAdPlay);
        list.add(ivAdCover);
        list.add(ivAdIcon);
        list.add(tvAdTitle);
        list.add(tvAdDesc);
        nativeAd.registerViewForInteraction(rlAd, list);
        // The banner is made visible before the show animation starts, so the animation grows it
        // from its centre line.
        rlAd.setVisibility(View.VISIBLE);
        rlAd.startAnimation(showAnimation);
    }

    @Override
    public void hideAd() {
        // The presenter calls it when the ad listener's onAdClicked() fires.
        rlAd.setVisibility(View.GONE);
    }
}
