/*
 * Connects BookrackFragment's view fields to views found by id under the given root. Clicks on the
 * SAQ container go through a debouncing listener to turnToSAQ. unbind clears every bound field and
 * that listener, and may run only once per binding.
 */
package com.norlerel.fragments.bookrack;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.CustomTextView;
import com.norlerel.view.CustomViewPager;
import com.norlerel.view.util.PagerSlidingTabStrip;

public class BookrackFragment_ViewBinding implements Unbinder {
  private BookrackFragment target;

  private View saqView;

  /**
   * Each findRequired lookup throws if its id is missing from the layout, so a mismatched layout
   * fails here at bind time.
   */
  public BookrackFragment_ViewBinding(final BookrackFragment target, View source) {
    this.target = target;

    target.vpBook = Utils.findRequiredViewAsType(source, R.id.vpBook, "field 'vpBook'", CustomViewPager.class);
    target.tbTop = Utils.findRequiredViewAsType(source, R.id.tbTop, "field 'tbTop'", PagerSlidingTabStrip.class);
    View view = Utils.findRequiredView(source, R.id.fl_saq, "field 'flSAQ' and method 'turnToSAQ'");
    target.flSAQ = view;
    // The clickable view is kept separately, so unbind can still remove its listener after the
    // target's field has been cleared.
    saqView = view;
    // The debouncing listener drops rapid repeated taps, so a double tap opens the SAQ page once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.turnToSAQ();
      }
    });
    target.ivSAQMark = Utils.findRequiredView(source, R.id.iv_saq_mark, "field 'ivSAQMark'");
    target.tvManageTitle = Utils.findRequiredViewAsType(source, R.id.tv_manage_title, "field 'tvManageTitle'", CustomTextView.class);
  }

  @Override
  public void unbind() {
    BookrackFragment target = this.target;
    // A second unbind throws, because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpBook = null;
    target.tbTop = null;
    target.flSAQ = null;
    target.ivSAQMark = null;
    target.tvManageTitle = null;

    saqView.setOnClickListener(null);
    saqView = null;
  }
}
