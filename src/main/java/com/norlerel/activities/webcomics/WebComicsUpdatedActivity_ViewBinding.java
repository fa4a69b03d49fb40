/*
 * Looks up the daily-updates activity's views by id and stores them in its fields. It also wires
 * the empty view to reload and the title-bar back icon to back, using debouncing click listeners.
 * unbind nulls the six view fields and detaches both listeners, and a second call throws
 * IllegalStateException because the target is already cleared.
 */
package com.norlerel.activities.webcomics;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class WebComicsUpdatedActivity_ViewBinding implements Unbinder {
  private WebComicsUpdatedActivity target;

  /**
   * Held here, not only on the target, so unbind can detach the click listener after clearing the
   * target's fields.
   */
  private View vEmpty;
  private View vIvTitleLeft;

  public WebComicsUpdatedActivity_ViewBinding(final WebComicsUpdatedActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.vData = Utils.findRequiredView(source, R.id.fl_data, "field 'vData'");
    target.rvUpdated = Utils.findRequiredViewAsType(source, R.id.rv_updated, "field 'rvUpdated'", PullToRefreshRecyclerView.class);
    target.vHeader = Utils.findRequiredView(source, R.id.ll_header, "field 'vHeader'");
    target.tvHeaderWeekDay = Utils.findRequiredViewAsType(source, R.id.tv_week_day, "field 'tvHeaderWeekDay'", TextView.class);
    // One lookup serves as both the vEmpty field and the view that triggers reload.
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
    WebComicsUpdatedActivity target = this.target;
    // The target is checked and cleared first, so unbind works only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.vData = null;
    target.rvUpdated = null;
    target.vHeader = null;
    target.tvHeaderWeekDay = null;
    target.vEmpty = null;

    vEmpty.setOnClickListener(null);
    vEmpty = null;

    vIvTitleLeft.setOnClickListener(null);
    vIvTitleLeft = null;
  }
}
