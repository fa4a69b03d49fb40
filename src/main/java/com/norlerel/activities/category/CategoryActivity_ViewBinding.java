/*
 * Connects CategoryActivity's annotated fields and click handlers to the views of its layout. The
 * constructor finds each view by id in the source view and assigns it to the activity field. For
 * clickable views it also installs a debouncing listener that calls the matching activity method,
 * and keeps the view here so unbind can detach it. unbind reverses all of this and may run only
 * once.
 */
package com.norlerel.activities.category;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.CustomTextView;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;
import com.norlerel.view.stickylistheaders.StickyListHeadersListView;

public class CategoryActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. unbind sets it to null, which is how a second unbind
     * is detected.
     */
    private CategoryActivity target;

    /**
     * Views that received click listeners, held only so unbind can remove those listeners.
     */
    private View rlSourceView;
    private View llFilterTypeView;
    private View llFilterTypeTitleView;
    private View sourceTitleView;
    private View backView;
    private View emptyView;
    private View adCloseView;

    public CategoryActivity_ViewBinding(final CategoryActivity target, View source) {
        this.target = target;

        View view;
        // Each findRequired call throws IllegalStateException naming the field if the id is
        // missing or the view has the wrong type. A layout change therefore fails here at bind
        // time rather than as a later null.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.gvCategory = Utils.findRequiredViewAsType(source, R.id.gv_category, "field 'gvCategory'", PullToRefreshRecyclerView.class);
        target.rgFilterType = Utils.findRequiredViewAsType(source, R.id.rg_filter_type, "field 'rgFilterType'", RadioGroup.class);
        target.rbChapters = Utils.findRequiredViewAsType(source, R.id.rb_chapters, "field 'rbChapters'", RadioButton.class);
        target.rbHot = Utils.findRequiredViewAsType(source, R.id.rb_hot, "field 'rbHot'", RadioButton.class);
        target.rbUpdate = Utils.findRequiredViewAsType(source, R.id.rb_update, "field 'rbUpdate'", RadioButton.class);
        target.rbComplete = Utils.findRequiredViewAsType(source, R.id.rb_complete, "field 'rbComplete'", RadioButton.class);
        target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
        // rlSource is both a field and a click target: tapping the background of the open source
        // panel closes it.
        view = Utils.findRequiredView(source, R.id.rl_source, "field 'rlSource' and method 'clickToDismissSourceSelectView'");
        target.rlSource = Utils.castView(view, R.id.rl_source, "field 'rlSource'", RelativeLayout.class);
        rlSourceView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap runs the
        // handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickToDismissSourceSelectView();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_filter_type, "field 'llFilterType' and method 'dismissFilterTypeView'");
        target.llFilterType = Utils.castView(view, R.id.ll_filter_type, "field 'llFilterType'", LinearLayout.class);
        llFilterTypeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dismissFilterTypeView();
            }
        });
        target.lvSource = Utils.findRequiredViewAsType(source, R.id.lv_source, "field 'lvSource'", StickyListHeadersListView.class);
        target.tvSourceSelect = Utils.findRequiredViewAsType(source, R.id.tv_source_select, "field 'tvSourceSelect'", CustomTextView.class);
        target.tvFilterType = Utils.findRequiredViewAsType(source, R.id.tv_filter_type, "field 'tvFilterType'", CustomTextView.class);
        // Tapping the sort header toggles the sort panel; this is the header that initData enables
        // or disables by type.
        view = Utils.findRequiredView(source, R.id.ll_filter_type_title, "field 'llFilterTypeTitle' and method 'toggleFilterType'");
        target.llFilterTypeTitle = Utils.castView(view, R.id.ll_filter_type_title, "field 'llFilterTypeTitle'", LinearLayout.class);
        llFilterTypeTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleFilterType();
            }
        });
        target.rlAd = Utils.findRequiredViewAsType(source, R.id.rl_ad, "field 'rlAd'", RelativeLayout.class);
        target.ivAdIcon = Utils.findRequiredViewAsType(source, R.id.iv_ad_icon, "field 'ivAdIcon'", ImageView.class);
        target.ivAdCover = Utils.findRequiredViewAsType(source, R.id.iv_ad_cover, "field 'ivAdCover'", ImageView.class);
        target.tvAdTitle = Utils.findRequiredViewAsType(source, R.id.tv_ad_title, "field 'tvAdTitle'", TextView.class);
        target.tvAdDesc = Utils.findRequiredViewAsType(source, R.id.tv_ad_desc, "field 'tvAdDesc'", TextView.class);
        target.tvAdPlay = Utils.findRequiredViewAsType(source, R.id.tv_ad_play, "field 'tvAdPlay'", TextView.class);
        target.llAdChoice = Utils.findRequiredViewAsType(source, R.id.ll_ad_choice, "field 'llAdChoice'", LinearLayout.class);
        // This header has a handler but no field, so the description names the method alone.
        view = Utils.findRequiredView(source, R.id.ll_source_select_title, "method 'toggleSourceSelectDialog'");
        sourceTitleView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleSourceSelectDialog();
            }
        });
        // back, reload and ad-close are handler-only bindings that follow the same pattern.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.fl_empty, "method 'reload'");
        emptyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reload();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_ad_close, "method 'closeBottomBannerAd'");
        adCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeBottomBannerAd();
            }
        });
    }

    @Override
    public void unbind() {
        CategoryActivity target = this.target;
        // A second call finds target null and throws, instead of failing later on the null views
        // below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field drops the activity's references to the layout's views.
        target.tvTitle = null;
        target.gvCategory = null;
        target.rgFilterType = null;
        target.rbChapters = null;
        target.rbHot = null;
        target.rbUpdate = null;
        target.rbComplete = null;
        target.tvEmpty = null;
        target.rlSource = null;
        target.llFilterType = null;
        target.lvSource = null;
        target.tvSourceSelect = null;
        target.tvFilterType = null;
        target.llFilterTypeTitle = null;
        target.rlAd = null;
        target.ivAdIcon = null;
        target.ivAdCover = null;
        target.tvAdTitle = null;
        target.tvAdDesc = null;
        target.tvAdPlay = null;
        target.llAdChoice = null;

        // Listeners are removed so the views no longer hold handlers that point at the activity.
        rlSourceView.setOnClickListener(null);
        rlSourceView = null;
        llFilterTypeView.setOnClickListener(null);
        llFilterTypeView = null;
        llFilterTypeTitleView.setOnClickListener(null);
        llFilterTypeTitleView = null;
        sourceTitleView.setOnClickListener(null);
        sourceTitleView = null;
        backView.setOnClickListener(null);
        backView = null;
        emptyView.setOnClickListener(null);
        emptyView = null;
        adCloseView.setOnClickListener(null);
        adCloseView = null;
    }
}
