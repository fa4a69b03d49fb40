/*
 * Binds ReaderFeedbackActivity's title, two inputs and issue tag layout by resource id, and wires
 * debounced clicks on the back and submit views to back and submit. unbind nulls those fields,
 * detaches both listeners, and throws if the bindings were already cleared.
 */
package com.norlerel.activities.reader;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.flowlayout.TagFlowLayout;

public class ReaderFeedbackActivity_ViewBinding implements Unbinder {
  private ReaderFeedbackActivity target;

  /**
   * Held only so unbind can detach the click listeners.
   */
  private View viewBack;

  private View viewSubmit;

  public ReaderFeedbackActivity_ViewBinding(final ReaderFeedbackActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    target.tflIssue = Utils.findRequiredViewAsType(source, R.id.tfl_issue, "field 'tflIssue'", TagFlowLayout.class);
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSubmit, "method 'submit'");
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    ReaderFeedbackActivity target = this.target;
    // A null target marks an earlier unbind, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.etInput = null;
    target.etEmail = null;
    target.tflIssue = null;

    // Listeners come off before the references are dropped, so the buttons stop calling into the
    // activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
  }
}
