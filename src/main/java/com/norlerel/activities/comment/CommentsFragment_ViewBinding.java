/*
 * Looks up the fragment's list and empty view in the inflated layout, failing if either is
 * missing, and sends debounced taps on the empty view to refresh(); unbind() reverses all of this.
 */
package com.norlerel.activities.comment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class CommentsFragment_ViewBinding implements Unbinder {
  private CommentsFragment target;

  private View viewEmpty;

  public CommentsFragment_ViewBinding(final CommentsFragment target, View source) {
    this.target = target;

    View view;
    target.rvComments = Utils.findRequiredViewAsType(source, R.id.rv_comments, "field 'rvComments'", PullToRefreshRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ll_empty, "field 'vEmpty' and method 'refresh'");
    target.vEmpty = view;
    viewEmpty = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refresh();
      }
    });
  }

  @Override
  public void unbind() {
    CommentsFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvComments = null;
    target.vEmpty = null;

    // Clearing the listener drops the fragment reference held by the anonymous click listener.
    viewEmpty.setOnClickListener(null);
    viewEmpty = null;
  }
}
