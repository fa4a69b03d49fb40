/*
 * Fills the favorites fragment's three bound view fields from the inflated layout and connects the
 * random-manga button to randomMangaDetail; unbind reverses both steps and may run only once.
 */
package com.norlerel.fragments.bookrack;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshFooterGridView;

public class FavoritesFragment_ViewBinding implements Unbinder {
  private FavoritesFragment target;

  private View randomMangaView;

  public FavoritesFragment_ViewBinding(final FavoritesFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequired call fails with the quoted field or method name when the id is missing
    // from the layout.
    target.gvFavorites = Utils.findRequiredViewAsType(source, R.id.gvFavorites, "field 'gvFavorites'", PullToRefreshFooterGridView.class);
    target.vEmptyView = Utils.findRequiredView(source, R.id.v_empty, "field 'vEmptyView'");
    target.ivRandomMangaEgg = Utils.findRequiredViewAsType(source, R.id.iv_random_manga_egg, "field 'ivRandomMangaEgg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_random_manga, "method 'randomMangaDetail'");
    randomMangaView = view;
    // The debouncing listener drops rapid repeat taps, so one quick double tap starts only one
    // random launch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.randomMangaDetail();
      }
    });
  }

  @Override
  public void unbind() {
    FavoritesFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gvFavorites = null;
    target.vEmptyView = null;
    target.ivRandomMangaEgg = null;

    // Removing the listener stops the button view from keeping a reference to the fragment.
    randomMangaView.setOnClickListener(null);
    randomMangaView = null;
  }
}
