/*
 * Connects TransactionDetailsActivity's annotated fields and click handlers to the views under a
 * given root view. The constructor looks up each view by id, assigns it to the activity, and
 * attaches click listeners that forward to feedback and back. unbind reverses this once: it clears
 * the activity's view fields and detaches the listeners.
 */
package com.norlerel.activities.account;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.util.PagerSlidingTabStrip;

public class TransactionDetailsActivity_ViewBinding implements Unbinder {
  private TransactionDetailsActivity target;

  private View feedbackView;

  private View backView;

  public TransactionDetailsActivity_ViewBinding(final TransactionDetailsActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws an exception naming the field or method when the id is not in
    // the layout, so a missing view shows up at bind time rather than as a null later on.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tbTransaction = Utils.findRequiredViewAsType(source, R.id.tb_transaction, "field 'tbTransaction'", PagerSlidingTabStrip.class);
    target.vpTransaction = Utils.findRequiredViewAsType(source, R.id.vp_transaction, "field 'vpTransaction'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_feedback, "method 'feedback'");
    feedbackView = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not send two
    // feedback mails or call finish twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.feedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    TransactionDetailsActivity target = this.target;
    // A second unbind call fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tbTransaction = null;
    target.vpTransaction = null;

    feedbackView.setOnClickListener(null);
    feedbackView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
