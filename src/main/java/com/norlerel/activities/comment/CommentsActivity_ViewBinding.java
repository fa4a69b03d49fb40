/*
 * Connects CommentsActivity's views and click handlers to its inflated layout, and undoes that in
 * unbind. The constructor looks up each required view by id and stores it in the activity's field.
 * It then wires the back icon to back() and the submit icon to comment(), and keeps both clickable
 * views so unbind can detach their listeners.
 */
package com.norlerel.activities.comment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.util.PagerSlidingTabStrip;

public class CommentsActivity_ViewBinding implements Unbinder {
  private CommentsActivity target;

  private View backView;

  private View submitView;

  public CommentsActivity_ViewBinding(final CommentsActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception that names the field when the view is missing or has the
    // wrong type, so a layout change shows up when the screen opens.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tbComments = Utils.findRequiredViewAsType(source, R.id.tb_comments, "field 'tbComments'", PagerSlidingTabStrip.class);
    target.vpComments = Utils.findRequiredViewAsType(source, R.id.vp_comments, "field 'vpComments'", ViewPager.class);
    target.etComments = Utils.findRequiredViewAsType(source, R.id.et_comments, "field 'etComments'", EditText.class);
    target.llComments = Utils.findRequiredViewAsType(source, R.id.ll_comments, "field 'llComments'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
    backView = view;
    // The debouncing listener drops repeated clicks that arrive together, which keeps one burst of
    // taps from calling back() or comment() more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_submit, "method 'comment'");
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.comment();
      }
    });
  }

  @Override
  public void unbind() {
    CommentsActivity target = this.target;
    // Bindings can be cleared only once. A second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tbComments = null;
    target.vpComments = null;
    target.etComments = null;
    target.llComments = null;

    // Clearing the listeners stops both views from keeping the activity reachable through target
    // after unbinding.
    backView.setOnClickListener(null);
    backView = null;
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
