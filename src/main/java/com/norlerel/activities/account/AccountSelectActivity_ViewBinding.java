/*
 * Connects AccountSelectActivity's title field and its three click handlers (back, Facebook,
 * Google) to views found in the given root. The constructor throws if any id is missing. Each
 * clickable view is held in a field so unbind() can remove its listener; unbind() also nulls the
 * title field on the activity.
 */
package com.norlerel.activities.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class AccountSelectActivity_ViewBinding implements Unbinder {
  private AccountSelectActivity target;

  private View viewBack;

  private View viewFacebookAccount;

  private View viewGoogleAccount;

  public AccountSelectActivity_ViewBinding(final AccountSelectActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.llFacebookAccount, "method 'loginByFacebook'");
    viewFacebookAccount = view;
    // Debounced, so a quick repeated tap on the Facebook row starts loginByFacebook() once, not
    // two login flows.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginByFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.llGoogleAccount, "method 'loginByGoogle'");
    viewGoogleAccount = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loginByGoogle();
      }
    });
  }

  @Override
  public void unbind() {
    AccountSelectActivity target = this.target;
    // Clearing target first makes a second unbind() throw instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewFacebookAccount.setOnClickListener(null);
    viewFacebookAccount = null;
    viewGoogleAccount.setOnClickListener(null);
    viewGoogleAccount = null;
  }
}
