/*
 * Connects DownLoadDetailActivity to its layout with ButterKnife. The constructor finds each
 * required view by id, stores it in the activity's fields, and attaches debounced click handlers
 * that call the activity's manage, startAll, pauseAll, selectOrCancelAll, delete, back and
 * turnToDetail methods. The clickable views are also kept in this object so unbind can detach
 * their handlers. unbind may run only once; it clears the activity's fields and the handlers so
 * this binding no longer links views and activity.
 */
package com.norlerel.activities.download;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class DownLoadDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the binding as already cleared.
   */
  private DownLoadDetailActivity target;

  private View manageView;

  private View startAllView;

  private View pauseAllView;

  private View selectAllView;

  private View deleteView;

  private View backView;

  private View detailView;

  public DownLoadDetailActivity_ViewBinding(DownLoadDetailActivity target, View source) {
    this.target = target;

    // Reused for each clickable view. findRequiredView and then castView let the same view be
    // stored in a field and be given a click handler.
    View view;
    // Fails with an error naming the quoted field if the id is missing from the layout or the view
    // has another type.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvChapters = Utils.findRequiredViewAsType(source, R.id.tv_chapters, "field 'tvChapters'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_manage, "field 'tvManage' and method 'manage'");
    target.tvManage = Utils.castView(view, R.id.tv_manage, "field 'tvManage'", TextView.class);
    manageView = view;
    // The debouncing listener drops a click that comes right after another one, so a quick double
    // tap calls manage once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.manage();
      }
    });
    target.lvChapters = Utils.findRequiredViewAsType(source, R.id.lv_chapters, "field 'lvChapters'", ListView.class);
    target.llController = Utils.findRequiredViewAsType(source, R.id.ll_controller, "field 'llController'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_start_all, "field 'tvStartAll' and method 'startAll'");
    target.tvStartAll = Utils.castView(view, R.id.tv_start_all, "field 'tvStartAll'", TextView.class);
    startAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pause_all, "field 'tvPauseAll' and method 'pauseAll'");
    target.tvPauseAll = Utils.castView(view, R.id.tv_pause_all, "field 'tvPauseAll'", TextView.class);
    pauseAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pauseAll();
      }
    });
    target.llManage = Utils.findRequiredViewAsType(source, R.id.ll_manage, "field 'llManage'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_select_all, "field 'tvSelectAll' and method 'selectOrCancelAll'");
    target.tvSelectAll = Utils.castView(view, R.id.tv_select_all, "field 'tvSelectAll'", TextView.class);
    selectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectOrCancelAll();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'delete'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.delete();
      }
    });
    // Back and detail get only a click handler; the activity has no field for them.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_detail, "method 'turnToDetail'");
    detailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToDetail();
      }
    });
  }

  @Override
  public void unbind() {
    DownLoadDetailActivity target = this.target;
    // A second unbind throws instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.tvChapters = null;
    target.tvManage = null;
    target.lvChapters = null;
    target.llController = null;
    target.tvStartAll = null;
    target.tvPauseAll = null;
    target.llManage = null;
    target.tvSelectAll = null;
    target.tvDelete = null;

    // Detaching the handlers matters because each anonymous handler holds the target activity.
    manageView.setOnClickListener(null);
    manageView = null;
    startAllView.setOnClickListener(null);
    startAllView = null;
    pauseAllView.setOnClickListener(null);
    pauseAllView = null;
    selectAllView.setOnClickListener(null);
    selectAllView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    backView.setOnClickListener(null);
    backView = null;
    detailView.setOnClickListener(null);
    detailView = null;
  }
}
