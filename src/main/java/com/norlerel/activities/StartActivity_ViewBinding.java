/*
 * Binds StartActivity's root view, cover image and timer text, and routes taps on the cover to
 * turnAction and on the skip area to skip through debouncing listeners. unbind is allowed only
 * once; it clears the fields and detaches both listeners, after which StartActivity's timer tick
 * sees a null tvTimer.
 */
package com.norlerel.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norlerel.R;

public class StartActivity_ViewBinding implements Unbinder {
  private StartActivity target;

  private View viewCover;

  private View viewSkip;

  public StartActivity_ViewBinding(final StartActivity target, View source) {
    this.target = target;

    View view;
    // rootView is bound as a plain View without a type check, since only its visibility is
    // changed.
    target.rootView = Utils.findRequiredView(source, R.id.rl_root, "field 'rootView'");
    // The cover is both a field and a click target; the raw view is kept in viewCover so unbind
    // can detach its listener.
    view = Utils.findRequiredView(source, R.id.iv_cover, "field 'ivCover' and method 'turnAction'");
    target.ivCover = Utils.castView(view, R.id.iv_cover, "field 'ivCover'", SimpleDraweeView.class);
    viewCover = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnAction();
      }
    });
    target.tvTimer = Utils.findRequiredViewAsType(source, R.id.tv_timer, "field 'tvTimer'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_skip, "method 'skip'");
    viewSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.skip();
      }
    });
  }

  @Override
  public void unbind() {
    StartActivity target = this.target;
    // target is nulled before anything is cleared, so a second call fails with
    // IllegalStateException instead of touching already-null listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootView = null;
    target.ivCover = null;
    target.tvTimer = null;

    viewCover.setOnClickListener(null);
    viewCover = null;
    viewSkip.setOnClickListener(null);
    viewSkip = null;
  }
}
