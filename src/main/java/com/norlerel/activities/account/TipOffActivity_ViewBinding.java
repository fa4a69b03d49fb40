/*
 * Butter Knife binding for TipOffActivity. The constructor assigns the title, contributor text and
 * the two input fields from the layout. It wires debounced clicks so the left title icon calls
 * back and the submit view calls submit. unbind nulls the four fields and detaches both listeners.
 * It must run only once, since the cleared target makes a second call throw.
 */
package com.norlerel.activities.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class TipOffActivity_ViewBinding implements Unbinder {
  private TipOffActivity target;

  private View viewBack;

  private View viewSubmit;

  public TipOffActivity_ViewBinding(final TipOffActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvContributor = Utils.findRequiredViewAsType(source, R.id.tv_contributor, "field 'tvContributor'", TextView.class);
    target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
    target.etEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'etEmail'", EditText.class);
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    // Kept in viewSubmit because it is not an activity field; unbind needs this reference to
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.tvSubmit, "method 'submit'");
    viewSubmit = view;
    // DebouncingOnClickListener drops rapid repeat taps, which keeps submit from being sent twice
    // by a quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    TipOffActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvContributor = null;
    target.etInput = null;
    target.etEmail = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewSubmit.setOnClickListener(null);
    viewSubmit = null;
  }
}
