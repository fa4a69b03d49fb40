/*
 * Connects FeaturedFragment's two @BindView fields to views in the inflated layout and clears them
 * again on unbind.
 */
package com.norlerel.fragments.mall.featured;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class FeaturedFragment_ViewBinding implements Unbinder {

    private FeaturedFragment target;

    public FeaturedFragment_ViewBinding(FeaturedFragment target, View src) {
        this.target = target;
        // Each lookup is required, so a layout that lacks the id or holds another view type fails
        // here rather than at first use.
        target.ptrrvFeatured = butterknife.internal.Utils.findRequiredViewAsType(src, R.id.ptrrv_featured, "field 'ptrrvFeatured'", PullToRefreshRecyclerView.class);
        target.rlEmpty = butterknife.internal.Utils.findRequiredViewAsType(src, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        FeaturedFragment target = this.target;
        // A second unbind throws, since the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.ptrrvFeatured = null;
        target.rlEmpty = null;
    }
}
