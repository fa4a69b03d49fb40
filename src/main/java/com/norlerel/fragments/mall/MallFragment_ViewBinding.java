/*
 * Binds the mall fragment to its layout: the pager and tab-strip views go into the fragment's
 * fields, and the search text and the source icon forward their clicks to the fragment. Both click
 * views are kept so unbind can detach their listeners. unbind may run only once; a second call
 * throws.
 */
package com.norlerel.fragments.mall;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.util.PagerSlidingTabStrip;

public class MallFragment_ViewBinding implements Unbinder {
  private MallFragment target;

  private View searchView;

  private View sourceView;

  public MallFragment_ViewBinding(final MallFragment target, View source) {
    this.target = target;

    View view;
    target.vpMall = Utils.findRequiredViewAsType(source, R.id.vpMall, "field 'vpMall'", ViewPager.class);
    target.tbMallTop = Utils.findRequiredViewAsType(source, R.id.tbMallTop, "field 'tbMallTop'", PagerSlidingTabStrip.class);
    // This lookup is required: a layout without this view fails here, naming the method it was
    // meant for.
    view = Utils.findRequiredView(source, R.id.tvMallSearch, "method 'turnToSearch'");
    searchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToSearch();
      }
    });
    view = Utils.findRequiredView(source, R.id.ivSource, "method 'turnToSelectSource'");
    sourceView = view;
    // Debounced like the search click, so a quick double tap opens the source picker only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.turnToSelectSource();
      }
    });
  }

  @Override
  public void unbind() {
    MallFragment target = this.target;
    if (target == null) { throw new IllegalStateException("Bindings already cleared."); }
    this.target = null;

    target.vpMall = null;
    target.tbMallTop = null;

    searchView.setOnClickListener(null);
    searchView = null;
    // Detaching the listeners drops the views' references to the fragment.
    sourceView.setOnClickListener(null);
    sourceView = null;
  }
}
