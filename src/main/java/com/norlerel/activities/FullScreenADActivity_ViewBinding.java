/*
 * Assigns FullScreenADActivity's ten annotated view fields from the given root view and routes
 * clicks to its two handlers, clickRandom and closeAd. unbind clears those fields and the
 * listeners, so that neither the activity nor the views keep references to each other. The
 * iv_random_manga view is both a field and a click target, so it is looked up once and then cast.
 */
package com.norlerel.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.ads.MediaView;
import com.norlerel.R;

public class FullScreenADActivity_ViewBinding implements Unbinder {
    private FullScreenADActivity target;

    /**
     * These views are kept only so that unbind can remove the listeners set on them.
     */
    private View randomMangaView;
    private View closeAdView;

    public FullScreenADActivity_ViewBinding(final FullScreenADActivity target, View source) {
        this.target = target;

        View view;
        target.rlAdFullScreen = Utils.findRequiredViewAsType(source, R.id.rl_ad_full_screen, "field 'rlAdFullScreen'", RelativeLayout.class);
        target.ivAdIcon = Utils.findRequiredViewAsType(source, R.id.iv_ad_icon, "field 'ivAdIcon'", ImageView.class);
        target.mvFullScreen = Utils.findRequiredViewAsType(source, R.id.mv_full_screen, "field 'mvFullScreen'", MediaView.class);
        target.tvAdTitle = Utils.findRequiredViewAsType(source, R.id.tv_ad_title, "field 'tvAdTitle'", TextView.class);
        target.tvAdDesc = Utils.findRequiredViewAsType(source, R.id.tv_ad_desc, "field 'tvAdDesc'", TextView.class);
        target.tvAdPlay = Utils.findRequiredViewAsType(source, R.id.tv_ad_play, "field 'tvAdPlay'", TextView.class);
        target.llAdChoice = Utils.findRequiredViewAsType(source, R.id.ll_ad_choice, "field 'llAdChoice'", LinearLayout.class);
        // The description names both uses of the view and appears in the exception if the id is
        // missing.
        view = Utils.findRequiredView(source, R.id.iv_random_manga, "field 'ivRandomManga' and method 'clickRandom'");
        target.ivRandomManga = Utils.castView(view, R.id.iv_random_manga, "field 'ivRandomManga'", ImageView.class);
        randomMangaView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRandom();
            }
        });
        target.ivRandomMangaEgg = Utils.findRequiredViewAsType(source, R.id.iv_random_manga_egg, "field 'ivRandomMangaEgg'", ImageView.class);
        target.ivRandomColoured = Utils.findRequiredViewAsType(source, R.id.iv_random_coloured, "field 'ivRandomColoured'", ImageView.class);
        // The close button has no field; only its listener is tracked, through closeAdView.
        view = Utils.findRequiredView(source, R.id.iv_close_full_screen_ad, "method 'closeAd'");
        closeAdView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeAd();
            }
        });
    }

    @Override
    public void unbind() {
        FullScreenADActivity target = this.target;
        // A second unbind throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rlAdFullScreen = null;
        target.ivAdIcon = null;
        target.mvFullScreen = null;
        target.tvAdTitle = null;
        target.tvAdDesc = null;
        target.tvAdPlay = null;
        target.llAdChoice = null;
        target.ivRandomManga = null;
        target.ivRandomMangaEgg = null;
        target.ivRandomColoured = null;

        // Removing the listeners stops the views from holding the activity through the anonymous
        // listeners.
        randomMangaView.setOnClickListener(null);
        randomMangaView = null;
        closeAdView.setOnClickListener(null);
        closeAdView = null;
    }
}
