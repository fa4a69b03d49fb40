/*
 * Binds WebViewActivity's title text, web view and empty-state view from the given root view, and
 * sends clicks on the empty view to refresh() and on the back icon to back(). The constructor does
 * every lookup and attaches both listeners; unbind() reverses this, and the two clickable views
 * are kept in fields so unbind() can detach them.
 */
package com.norlerel.activities;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View viewEmptyView;

  private View viewBack;

  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_web, "field 'mWebView'", WebView.class);
    // The empty view is looked up once and used twice: it is stored on the activity and also given
    // the refresh click listener.
    view = Utils.findRequiredView(source, R.id.ll_empty_view, "field 'mEmptyView' and method 'refresh'");
    target.mEmptyView = view;
    viewEmptyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.refresh();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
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
    WebViewActivity target = this.target;
    // A binding can be cleared only once, because a second call finds target already null and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.mWebView = null;
    target.mEmptyView = null;

    viewEmptyView.setOnClickListener(null);
    viewEmptyView = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
