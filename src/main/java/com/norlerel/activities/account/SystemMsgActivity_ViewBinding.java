/*
 * Butter Knife binding for SystemMsgActivity. The constructor finds the title, message list and
 * empty view in the inflated layout and assigns them to the activity's fields. It also wires
 * debounced clicks, so the empty view calls reload and the left title icon calls back. unbind
 * nulls those fields and detaches the listeners. It works only once, because a second call finds
 * target already null and throws.
 */
package com.norlerel.activities.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class SystemMsgActivity_ViewBinding implements Unbinder {
  private SystemMsgActivity target;

  private View viewEmpty;

  private View viewBack;

  public SystemMsgActivity_ViewBinding(final SystemMsgActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.rvMsg = Utils.findRequiredViewAsType(source, R.id.rv_msg, "field 'rvMsg'", PullToRefreshRecyclerView.class);
    // The empty view is both a bound field and a click target. It is also kept in viewEmpty so
    // unbind can remove its listener after the activity field is cleared.
    view = Utils.findRequiredView(source, R.id.fl_empty, "field 'vEmpty' and method 'reload'");
    target.vEmpty = view;
    viewEmpty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reload();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    SystemMsgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.rvMsg = null;
    target.vEmpty = null;

    viewEmpty.setOnClickListener(null);
    viewEmpty = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
