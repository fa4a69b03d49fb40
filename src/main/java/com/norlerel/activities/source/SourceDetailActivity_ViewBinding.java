/*
 * Binds SourceDetailActivity's four text views from the given root view and routes clicks on the
 * title-bar left view to back(). Each required lookup throws if its id is missing or of the wrong
 * type. unbind clears the fields and the click listener, and may run only once.
 */
package com.norlerel.activities.source;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class SourceDetailActivity_ViewBinding implements Unbinder {

    private SourceDetailActivity target;

    /**
     * Kept so unbind can remove the click listener it set.
     */
    private View titleLeftView;

    public SourceDetailActivity_ViewBinding(final SourceDetailActivity target, View source) {

        this.target = target;

        target.tvSourceDetailDescription = Utils.findRequiredViewAsType(source, R.id.tvSourceDetailDescription, "field 'tvSourceDetailDescription'", TextView.class);
        target.tvSourceDetailWebsite = Utils.findRequiredViewAsType(source, R.id.tvSourceDetailWebsite, "field 'tvSourceDetailWebsite'", TextView.class);
        target.tvSourceDetailRemark = Utils.findRequiredViewAsType(source, R.id.tvSourceDetailRemark, "field 'tvSourceDetailRemark'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
        titleLeftView = view;
        // The debouncing listener drops rapid repeat clicks, so back() runs once per burst.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        SourceDetailActivity target = this.target;
        // A null target means unbind already ran; a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvSourceDetailDescription = null;
        target.tvSourceDetailWebsite = null;
        target.tvSourceDetailRemark = null;
        target.tvTitle = null;

        titleLeftView.setOnClickListener(null);
        titleLeftView = null;
    }
}
