/*
 * Fills the history fragment's three bound view fields from the inflated layout and connects the
 * clear button to clearHistory through a debouncing listener; unbind nulls them once.
 */
package com.norlerel.fragments.bookrack;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshGridView;

public class HistoryFragment_ViewBinding implements Unbinder {
  private HistoryFragment target;

  private View clearView;

  public HistoryFragment_ViewBinding(final HistoryFragment target, View source) {
    this.target = target;

    View view;
    target.gvHistory = Utils.findRequiredViewAsType(source, R.id.gvHistory, "field 'gvHistory'", PullToRefreshGridView.class);
    target.vEmptyView = Utils.findRequiredView(source, R.id.v_empty, "field 'vEmptyView'");
    target.rlHistoryTip = Utils.findRequiredView(source, R.id.rlHistoryTip, "field 'rlHistoryTip'");
    view = Utils.findRequiredView(source, R.id.tv_clear, "method 'clearHistory'");
    clearView = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap opens only one
    // confirm dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearHistory();
      }
    });
  }

  @Override
  public void unbind() {
    HistoryFragment target = this.target;
    // A second unbind throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvHistory = null;
    target.vEmptyView = null;
    target.rlHistoryTip = null;

    // The listener is removed before the field is dropped, so the button no longer refers to the
    // fragment.
    clearView.setOnClickListener(null);
    clearView = null;
  }
}
