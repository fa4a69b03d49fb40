/*
 * Connects DetailsCommentFragment's rvComment field to the view with id rv_container when
 * constructed, and clears that field on unbind.
 */
package com.norlerel.activities.details;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norlerel.R;

public class DetailsCommentFragment_ViewBinding implements Unbinder {
  private DetailsCommentFragment target;

  public DetailsCommentFragment_ViewBinding(DetailsCommentFragment target, View source) {
    this.target = target;

    target.rvComment = Utils.findRequiredViewAsType(source, R.id.rv_container, "field 'rvComment'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DetailsCommentFragment target = this.target;
    // target is set to null on the first unbind, so a second unbind throws instead of failing
    // quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvComment = null;
  }
}
