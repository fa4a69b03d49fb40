/*
 * Binds CommentReplyInputActivity's views: it looks up the input field, sends taps on ll_out to
 * hideInput and taps on iv_submit to comment. unbind reverses this by clearing the field and the
 * click listeners, and a second call throws.
 */
package com.norlerel.activities.comment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class CommentReplyInputActivity_ViewBinding implements Unbinder {
  private CommentReplyInputActivity target;

  private View viewLlOut;

  private View viewIvSubmit;

  public CommentReplyInputActivity_ViewBinding(final CommentReplyInputActivity target, View source) {
    this.target = target;

    View view;
    target.etComments = Utils.findRequiredViewAsType(source, R.id.et_comments, "field 'etComments'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ll_out, "method 'hideInput'");
    viewLlOut = view;
    // The debouncing listener drops rapid repeat taps, which limits duplicate submits from a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideInput();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_submit, "method 'comment'");
    viewIvSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.comment();
      }
    });
  }

  @Override
  public void unbind() {
    CommentReplyInputActivity target = this.target;
    // target is set to null on the first unbind, so a second call is caught here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etComments = null;

    viewLlOut.setOnClickListener(null);
    viewLlOut = null;
    viewIvSubmit.setOnClickListener(null);
    viewIvSubmit = null;
  }
}
