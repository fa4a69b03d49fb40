package com.norlerel.activities.account;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.c;

import com.norlerel.R;

/**
 * Binds the title, the version text and the two click targets of the about screen.
 */
public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View viewBack;

  private View viewTeamService;

  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = c.a(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
    target.tvVersion = c.a(source, R.id.tvVersion, "field 'tvVersion'", TextView.class);
    view = c.a(source, R.id.ivTitleLeft, "method 'back'");
    viewBack = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View v) {
        target.back();
      }
    });
    // The team service view is kept only to set and later clear its listener; no activity field
    // holds it.
    view = c.a(source, R.id.tv_team_service, "method 'turnToService'");
    viewTeamService = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View v) {
        target.turnToService();
      }
    });
  }

  @Override
  public void a() {
    AboutActivity target = this.target;
    // A second unbind throws, since target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvVersion = null;

    // Clearing the listeners drops the anonymous classes' references to the activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewTeamService.setOnClickListener(null);
    viewTeamService = null;
  }
}
