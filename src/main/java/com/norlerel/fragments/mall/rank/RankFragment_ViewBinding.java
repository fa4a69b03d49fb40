/*
 * Binds RankFragment's annotated views and its click handler for one inflated layout, and clears
 * them again. The constructor looks up each required view by id, casting it to the field's type,
 * and wires the empty area to reload through a debouncing listener. unbind nulls every field and
 * the stored view's listener and may run only once per binding.
 */
package com.norlerel.fragments.mall.rank;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class RankFragment_ViewBinding implements Unbinder {
  private RankFragment target;

  private View viewFlEmpty;

  public RankFragment_ViewBinding(final RankFragment target, View source) {
    this.target = target;

    View view;
    target.lvRank = Utils.findRequiredViewAsType(source, R.id.lv_rank, "field 'lvRank'", PullToRefreshRecyclerView.class);
    target.rlData = Utils.findRequiredViewAsType(source, R.id.rl_data, "field 'rlData'", RelativeLayout.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tv_empty, "field 'tvEmpty'", TextView.class);
    target.rvTitle = Utils.findRequiredViewAsType(source, R.id.rv_title, "field 'rvTitle'", RecyclerView.class);
    // Kept in a field so unbind can detach the click listener.
    view = Utils.findRequiredView(source, R.id.fl_empty, "method 'reload'");
    viewFlEmpty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View v) {
        target.reload();
      }
    });
  }

  @Override
  public void unbind() {
    RankFragment target = this.target;
    if (target == null) {
      // A second unbind fails at once with an exception.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.lvRank = null;
    target.rlData = null;
    target.tvEmpty = null;
    target.rvTitle = null;

    viewFlEmpty.setOnClickListener(null);
    viewFlEmpty = null;
  }
}
