/*
 * Binds SearchActivity's annotated views and click handlers. The constructor looks up each
 * required view by id in source, casts it into the activity's field, and attaches debouncing click
 * listeners that call clear, back, search and closeBottomBannerAd. It keeps the clicked views so
 * unbind can detach their listeners. unbind nulls every bound field, and a second call throws
 * IllegalStateException.
 */
package com.norlerel.activities.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.stickygridheaders.StickyGridHeadersGridView;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    /**
     * These four views carry click listeners and are kept so unbind can remove them.
     */
    private View viewClear;

    private View viewBack;

    private View viewSearch;

    private View viewAdClose;

    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        View view;
        // The findRequired helpers throw if the id is missing from source or the view has the
        // wrong type, naming the field in the message.
        target.mSearchText = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'mSearchText'", EditText.class);
        // iv_clear is both a field and a click target, so it is looked up once, then cast into
        // ivClear and given a listener.
        view = Utils.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'clear'");
        target.ivClear = Utils.castView(view, R.id.iv_clear, "field 'ivClear'", ImageView.class);
        viewClear = view;
        // DebouncingOnClickListener drops a repeated click until the previous one has been handled
        // on the main thread, so a double tap fires once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clear();
            }
        });
        target.mHistoryListView = Utils.findRequiredViewAsType(source, R.id.lv_history, "field 'mHistoryListView'", ListView.class);
        target.mResultGridView = Utils.findRequiredViewAsType(source, R.id.gv_result, "field 'mResultGridView'", StickyGridHeadersGridView.class);
        target.rlAd = Utils.findRequiredViewAsType(source, R.id.rl_ad, "field 'rlAd'", RelativeLayout.class);
        target.ivAdIcon = Utils.findRequiredViewAsType(source, R.id.iv_ad_icon, "field 'ivAdIcon'", ImageView.class);
        target.ivAdCover = Utils.findRequiredViewAsType(source, R.id.iv_ad_cover, "field 'ivAdCover'", ImageView.class);
        target.tvAdTitle = Utils.findRequiredViewAsType(source, R.id.tv_ad_title, "field 'tvAdTitle'", TextView.class);
        target.tvAdDesc = Utils.findRequiredViewAsType(source, R.id.tv_ad_desc, "field 'tvAdDesc'", TextView.class);
        target.tvAdPlay = Utils.findRequiredViewAsType(source, R.id.tv_ad_play, "field 'tvAdPlay'", TextView.class);
        target.llAdChoice = Utils.findRequiredViewAsType(source, R.id.ll_ad_choice, "field 'llAdChoice'", LinearLayout.class);
        // iv_back, tv_search and iv_ad_close are click targets only, so no activity field is
        // assigned for them.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_search, "method 'search'");
        viewSearch = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.search();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ad_close, "method 'closeBottomBannerAd'");
        viewAdClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeBottomBannerAd();
            }
        });
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // Nulling target first makes a second unbind fail fast instead of clearing the fields
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSearchText = null;
        target.ivClear = null;
        target.mHistoryListView = null;
        target.mResultGridView = null;
        target.rlAd = null;
        target.ivAdIcon = null;
        target.ivAdCover = null;
        target.tvAdTitle = null;
        target.tvAdDesc = null;
        target.tvAdPlay = null;
        target.llAdChoice = null;

        viewClear.setOnClickListener(null);
        viewClear = null;
        viewBack.setOnClickListener(null);
        viewBack = null;
        viewSearch.setOnClickListener(null);
        viewSearch = null;
        viewAdClose.setOnClickListener(null);
        viewAdClose = null;
    }
}
