/*
 * Assigns FAQDetailActivity's three annotated text fields from views found under the given root
 * view and routes taps on the back arrow to back(). unbind undoes all of this. Each findRequired
 * lookup throws when its id is absent from the layout, and the quoted description names the field
 * or method in that error.
 */
package com.norlerel.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class FAQDetailActivity_ViewBinding implements Unbinder {
    private FAQDetailActivity target;

    private View backView;

    public FAQDetailActivity_ViewBinding(final FAQDetailActivity target, View source) {
        this.target = target;

        View view;
        target.tvFAQTitle = Utils.findRequiredViewAsType(source, R.id.tv_faq_title, "field 'tvFAQTitle'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvFAQContent = Utils.findRequiredViewAsType(source, R.id.tv_faq_content, "field 'tvFAQContent'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
        backView = view;
        // The debouncing listener ignores quick repeat taps, so a double tap does not call back
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        FAQDetailActivity target = this.target;
        // unbind may run only once. The first call nulls target, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvFAQTitle = null;
        target.tvTitle = null;
        target.tvFAQContent = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
