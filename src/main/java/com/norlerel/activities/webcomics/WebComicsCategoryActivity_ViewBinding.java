/*
 * Looks up the category activity's views by id and stores them in its fields. It also wires the
 * empty view to reload and the title-bar back icon to back, using debouncing click listeners.
 * unbind clears those fields and listeners and may run only once.
 */
package com.norlerel.activities.webcomics;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class WebComicsCategoryActivity_ViewBinding implements Unbinder {
  private WebComicsCategoryActivity target;

  /**
   * Kept apart from the target's own vEmpty field so unbind can still detach the click listener
   * after that field is nulled.
   */
  private View vEmpty;
  private View vIvTitleLeft;

  public WebComicsCategoryActivity_ViewBinding(final WebComicsCategoryActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.rvFilter = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'rvFilter'", RecyclerView.class);
    target.rvCategory = Utils.findRequiredViewAsType(source, R.id.rv_category, "field 'rvCategory'", PullToRefreshRecyclerView.class);
    // The description string names the field and method in the error reported when the id is
    // missing from the layout.
    view = Utils.findRequiredView(source, R.id.fl_empty, "field 'vEmpty' and method 'reload'");
    target.vEmpty = view;
    vEmpty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reload();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    vIvTitleLeft = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    WebComicsCategoryActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rvFilter = null;
    target.rvCategory = null;
    target.vEmpty = null;

    vEmpty.setOnClickListener(null);
    vEmpty = null;

    vIvTitleLeft.setOnClickListener(null);
    vIvTitleLeft = null;
  }
}
