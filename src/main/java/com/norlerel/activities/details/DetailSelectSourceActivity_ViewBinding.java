/*
 * Connects DetailSelectSourceActivity's annotated fields to views found in the given root view and
 * wires three views to its click methods. The constructor fills lvSource, tvTitle, flEmpty,
 * vCurrentChapter and tvCurrentChapter, and routes clicks on the empty view, the title's left icon
 * and the chapter-close icon to refresh, back and closeCurrentChapterView. unbind reverses all of
 * this exactly once.
 */
package com.norlerel.activities.details;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.CustomTextView;
import com.norlerel.view.stickylistheaders.StickyListHeadersListView;

public class DetailSelectSourceActivity_ViewBinding implements Unbinder {

    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    private DetailSelectSourceActivity target;
    /**
     * The clickable views are kept so unbind can detach their listeners.
     */
    private View flEmptyView;
    private View backButtonView;
    private View closeChapterButton;

    public DetailSelectSourceActivity_ViewBinding(final DetailSelectSourceActivity target, View source) {
        this.target = target;
        // A required lookup throws if the view is missing or has the wrong type, so a layout
        // change breaks at bind time, not at first use.
        target.lvSource = Utils.findRequiredViewAsType(source, R.id.lv_source, "field 'lvSource'", StickyListHeadersListView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'"
                , CustomTextView.class);
        View view;
        // fl_empty serves both as a field and as the retry button, so it is found once, cast, and
        // then given a listener.
        view = Utils.findRequiredView(source, R.id.fl_empty, "field 'flEmpty' and method 'refresh'");
        target.flEmpty = Utils.castView(view, R.id.fl_empty, "field 'flEmpty'", FrameLayout.class);
        flEmptyView = view;
        // The debouncing listener ignores rapid repeat taps, so one tap on the empty view starts
        // one reload.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.refresh();
            }

        });
        target.vCurrentChapter = Utils.findRequiredView(source, R.id.v_current_chapter, "field 'vCurrentChapter'");
        target.tvCurrentChapter = Utils.findRequiredViewAsType(source, R.id.tv_current_chapter, "field 'tvCurrentChapter'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
        backButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }

        });
        view = Utils.findRequiredView(source, R.id.iv_current_chapter_close, "method 'closeCurrentChapterView'");
        closeChapterButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.closeCurrentChapterView();
            }

        });
    }

    @Override
    public void unbind() {
        DetailSelectSourceActivity target = this.target;
        // Calling unbind twice throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.lvSource = null;
        target.tvTitle = null;
        target.flEmpty = null;
        target.vCurrentChapter = null;
        target.tvCurrentChapter = null;
        // Listeners are removed so the views no longer reference the activity through these
        // callbacks.
        flEmptyView.setOnClickListener(null);
        flEmptyView = null;
        backButtonView.setOnClickListener(null);
        backButtonView = null;
        closeChapterButton.setOnClickListener(null);
        closeChapterButton = null;
    }
}
