/*
 * Connects MyCommentsFragment to its layout. The constructor finds four required views in source,
 * writes them straight into the fragment's fields, and wires the type label to showTypeView and
 * the empty view to refresh. unbind undoes all of this exactly once.
 */
package com.norlerel.fragments.bookrack;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class MyCommentsFragment_ViewBinding implements Unbinder {
  private MyCommentsFragment target;

  private View commentTypeView;

  private View emptyView;

  /**
   * Each lookup fails when the id is absent or the view has another type, and the description
   * string names the field and method in that failure. DebouncingOnClickListener drops rapid
   * repeat clicks.
   */
  public MyCommentsFragment_ViewBinding(final MyCommentsFragment target, View source) {
    this.target = target;

    View view;
    target.tvCommentType = Utils.findRequiredViewAsType(source, R.id.tv_comment_type, "field 'tvCommentType'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_comment_type, "field 'llCommentType' and method 'showTypeView'");
    target.llCommentType = view;
    // The clickable views are kept so that unbind can remove their listeners.
    commentTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showTypeView();
      }
    });
    target.rvComment = Utils.findRequiredViewAsType(source, R.id.rv_comment, "field 'rvComment'", PullToRefreshRecyclerView.class);
    view = Utils.findRequiredView(source, R.id.ll_empty, "field 'vEmpty' and method 'refresh'");
    target.vEmpty = view;
    emptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refresh();
      }
    });
  }

  @Override
  public void unbind() {
    MyCommentsFragment target = this.target;
    // A second unbind throws. Otherwise the target is detached first, then its fields and the two
    // click listeners are cleared, so neither side keeps the other referenced.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCommentType = null;
    target.llCommentType = null;
    target.rvComment = null;
    target.vEmpty = null;

    commentTypeView.setOnClickListener(null);
    commentTypeView = null;
    emptyView.setOnClickListener(null);
    emptyView = null;
  }
}
