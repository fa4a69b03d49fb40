/*
 * Binds MainActivity's views for Butter Knife. The constructor looks up each required view under
 * source, assigns it to the activity's fields and attaches debounced click listeners that call
 * mangaDelete and mangaSelectAllToggle. unbind undoes this exactly once, clearing the fields and
 * detaching the listeners. A second call throws IllegalStateException.
 */
package com.norlerel.activities.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.norlerel.R;
import com.norlerel.view.CustomTextView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * These views are kept apart from the target fields so unbind can still detach their listeners
   * after the fields are nulled.
   */
  private View viewMangaDelete;

  private View viewMangaSelectAllToggle;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail with an exception when the layout lacks the id, so the layout and
    // these ids must stay in step.
    target.rlAccount = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.rlAccount, "field 'rlAccount'", RelativeLayout.class);
    target.llMangaEdit = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ll_manga_edit, "field 'llMangaEdit'", LinearLayout.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_manga_delete, "field 'tvMangaDelete' and method 'mangaDelete'");
    target.tvMangaDelete = butterknife.internal.Utils.castView(view, R.id.tv_manga_delete, "field 'tvMangaDelete'", CustomTextView.class);
    viewMangaDelete = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mangaDelete();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.tv_manga_select_all_toggle, "field 'tvMangaSelectAllToggle' and method 'mangaSelectAllToggle'");
    target.tvMangaSelectAllToggle = butterknife.internal.Utils.castView(view, R.id.tv_manga_select_all_toggle, "field 'tvMangaSelectAllToggle'", CustomTextView.class);
    viewMangaSelectAllToggle = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mangaSelectAllToggle();
      }
    });
    // The list is built in bookrack, mall, account order, which is what the activity's tab indices
    // rely on.
    target.ivBottoms = butterknife.internal.Utils.listOf(new ImageView[]{butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivBookrack, "field 'ivBottoms'", ImageView.class), butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivMall, "field 'ivBottoms'", ImageView.class), butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivAccount, "field 'ivBottoms'", ImageView.class)});
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // The target reference doubles as the bound flag, so nulling it next makes any later call
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlAccount = null;
    target.llMangaEdit = null;
    target.tvMangaDelete = null;
    target.tvMangaSelectAllToggle = null;
    target.ivBottoms = null;

    viewMangaDelete.setOnClickListener(null);
    viewMangaDelete = null;
    viewMangaSelectAllToggle.setOnClickListener(null);
    viewMangaSelectAllToggle = null;
  }
}
