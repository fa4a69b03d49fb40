/*
 * Binds the hot-list fragment to its inflated layout: the constructor looks up the list and
 * empty-text views, stores them in the fragment's fields, and routes clicks on the empty area to
 * the fragment's reLoad. unbind undoes all of this once.
 */
package com.norlerel.fragments.mall;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class HotsFragment_ViewBinding implements Unbinder {
  private HotsFragment target;

  private View emptyView;

  public HotsFragment_ViewBinding(final HotsFragment target, View source) {
    this.target = target;

    View view;
    target.gvHots = Utils.findRequiredViewAsType(source, R.id.gvHots, "field 'gvHots'", PullToRefreshRecyclerView.class);
    target.tvEmpty = Utils.findRequiredViewAsType(source, R.id.tvEmpty, "field 'tvEmpty'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rlEmpty, "method 'reLoad'");
    emptyView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled, so a double tap does not call reLoad twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.reLoad();
      }
    });
  }

  @Override
  public void unbind() {
    HotsFragment target = this.target;
    // A second unbind fails here instead of touching views that are already gone.
    if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
    this.target = null;

    target.gvHots = null;
    target.tvEmpty = null;

    emptyView.setOnClickListener(null);
    emptyView = null;
  }
}
