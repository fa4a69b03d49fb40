/*
 * Binds SourceSelectActivity's list, title, title-bar icon and empty view from the given root
 * view. Clicks on the icon call back() and clicks on the empty view call reload(). Each required
 * lookup throws if its id is missing or of the wrong type, and unbind clears fields and listeners
 * once.
 */
package com.norlerel.activities.source;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.stickylistheaders.StickyListHeadersListView;

public class SourceSelectActivity_ViewBinding implements Unbinder {

    private SourceSelectActivity target;

    /**
     * The clicked views are kept so unbind can remove their listeners.
     */
    private View titleLeftView;

    private View emptyView;

    public SourceSelectActivity_ViewBinding(final SourceSelectActivity target, View source) {

        this.target = target;

        target.lvSource = Utils.findRequiredViewAsType(source, R.id.lvSource, "field 'lvSource'", StickyListHeadersListView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);

        View view;

        // One lookup serves both the field and the click handler; castView checks the type before
        // assignment.
        view = Utils.findRequiredView(source, R.id.ivTitleLeft, "field 'ivTitleLeft' and method 'back'");
        target.ivTitleLeft = Utils.castView(view, R.id.ivTitleLeft, "field 'ivTitleLeft'", ImageView.class);
        titleLeftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.back();
            }
        });

        view = Utils.findRequiredView(source, R.id.rlEmpty, "field 'rlEmpty' and method 'reload'");
        target.rlEmpty = Utils.castView(view, R.id.rlEmpty, "field 'rlEmpty'", RelativeLayout.class);
        emptyView = view;
        // A tap on the empty view asks the activity to fetch the source list again.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.reload();
            }
        });
    }

    @Override
    public void unbind() {
        SourceSelectActivity target = this.target;
        // A null target means unbind already ran; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.lvSource = null;
        target.tvTitle = null;
        target.ivTitleLeft = null;
        target.rlEmpty = null;

        // The listeners are removed so the views no longer call into the activity.
        titleLeftView.setOnClickListener(null);
        titleLeftView = null;
        emptyView.setOnClickListener(null);
        emptyView = null;
    }
}
