/*
 * Connects DetailsActivity's @BindView fields and @OnClick methods to its layout. The constructor
 * looks up each required view in source, stores it in the activity's field and, for views with a
 * click method, installs a DebouncingOnClickListener that calls that method. It keeps its own
 * references to the five clickable views so that unbind can remove their listeners after clearing
 * the activity's fields. Utils.findRequiredView fails when an id is absent, and its description
 * string names the field or method in the resulting message.
 */
package com.norlerel.activities.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.FitHeightGridView;

public class DetailsActivity_ViewBinding implements Unbinder {
    private DetailsActivity target;
    /**
     * The five clickable views kept for unbind, which removes their listeners; they are separate
     * because close and back have no field in the activity.
     */
    private View emptyView, shareView, randomView, closeView, backView;

    public DetailsActivity_ViewBinding(final DetailsActivity target, View source) {
        this.target = target;
        // The empty view is both a field and a click target, so a single lookup serves both.
        View view = Utils.findRequiredView(source, R.id.ll_empty_view, "field 'mEmptyView' and method 'refresh'");
        target.mEmptyView = view;
        emptyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.refresh();
            }
        });
        target.lvDetails = Utils.findRequiredViewAsType(source, R.id.lv_details, "field 'lvDetails'", FitHeightGridView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_share, "field 'ivShare' and method 'share'");
        target.ivShare = view;
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.share();
            }
        });
        target.vCurrentChapter = Utils.findRequiredView(source, R.id.v_current_chapter, "field 'vCurrentChapter'");
        target.tvCurrentChapter = Utils.findRequiredViewAsType(source, R.id.tv_current_chapter, "field 'tvCurrentChapter'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_random_manga, "field 'ivRandomManga' and method 'random'");
        // castView checks that the view found is an ImageView before storing it in the field.
        target.ivRandomManga = Utils.castView(view, R.id.iv_random_manga, "field 'ivRandomManga'", ImageView.class);
        randomView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.random();
            }
        });
        target.ivRandomMangaEgg = Utils.findRequiredViewAsType(source, R.id.iv_random_manga_egg, "field 'ivRandomMangaEgg'", ImageView.class);
        target.ivRandomColoured = Utils.findRequiredViewAsType(source, R.id.iv_random_coloured, "field 'ivRandomColoured'", ImageView.class);
        // Close and back are only click targets, so their views are held here and never stored in
        // the activity.
        view = Utils.findRequiredView(source, R.id.iv_current_chapter_close, "method 'closeCurrentChapterView'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeCurrentChapterView();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        DetailsActivity detailsActivity = target;
        // A second unbind finds target already null and throws, so unbind may be called only once.
        if (detailsActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is cleared first, so a failure in the steps below still leaves the binding marked
        // as used.
        target = null;
        detailsActivity.mEmptyView = null;
        detailsActivity.lvDetails = null;
        detailsActivity.tvTitle = null;
        detailsActivity.ivShare = null;
        detailsActivity.vCurrentChapter = null;
        detailsActivity.tvCurrentChapter = null;
        detailsActivity.ivRandomManga = null;
        detailsActivity.ivRandomMangaEgg = null;
        detailsActivity.ivRandomColoured = null;
        emptyView.setOnClickListener(null);
        emptyView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        randomView.setOnClickListener(null);
        randomView = null;
        closeView.setOnClickListener(null);
        closeView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
