/*
 * Binds the latest-list fragment to its layout: the list and empty-text views go into the
 * fragment's fields, and clicks on the empty area call reload through a debouncing listener. That
 * listener drops a repeat click that arrives before the first one is handled. unbind clears the
 * fields and the listener, and throws if it is called a second time.
 */
package com.norlerel.fragments.mall;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class LatestFragment_ViewBinding implements Unbinder {
  private LatestFragment target;

  private View emptyView;

  public LatestFragment_ViewBinding(final LatestFragment target, View source) {
    this.target = target;

    View view;
    target.gvLatest = Utils.findRequiredViewAsType(source, R.id.gvLatest, "field 'gvLatest'", PullToRefreshRecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    // This lookup is required: a layout without this view fails here, naming the method it was
    // meant for.
    view = Utils.findRequiredView(source, R.id.flEmpty, "method 'reload'");
    emptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reload();
      }
    });
  }

  @Override
  public void unbind() {
    LatestFragment target = this.target;
    if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
    this.target = null;

    target.gvLatest = null;
    target.tvEmpty = null;

    emptyView.setOnClickListener(null);
    emptyView = null;
  }
}
