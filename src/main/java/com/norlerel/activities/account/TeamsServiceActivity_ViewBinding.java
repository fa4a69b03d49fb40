/*
 * Binds TeamsServiceActivity's web view and title fields and wires the back icon to back(), all
 * inside the constructor, which throws if an id is missing from source. unbind() nulls both fields
 * and detaches the back listener; a second call throws IllegalStateException because target is
 * already null.
 */
package com.norlerel.activities.account;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class TeamsServiceActivity_ViewBinding implements Unbinder {
  private TeamsServiceActivity target;

  private View viewBack;

  public TeamsServiceActivity_ViewBinding(final TeamsServiceActivity target, View source) {
    this.target = target;

    View view;
    target.wvService = Utils.findRequiredViewAsType(source, R.id.wvService, "field 'wvService'", WebView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    viewBack = view;
    // Debounced, so a quick double tap runs back() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    TeamsServiceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvService = null;
    target.tvTitle = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
