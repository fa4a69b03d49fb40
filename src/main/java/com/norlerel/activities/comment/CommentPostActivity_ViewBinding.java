/*
 * Connects CommentPostActivity's layout to its input field and click handlers. The constructor
 * looks up the required views and sets debounced listeners that call back() and submit(). It keeps
 * the clicked views so that unbind can detach their listeners and clear the activity's field.
 * unbind may run only once.
 */
package com.norlerel.activities.comment;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;

public class CommentPostActivity_ViewBinding implements Unbinder {
    private CommentPostActivity target;
    private View viewBack;
    private View viewSubmit;

    public CommentPostActivity_ViewBinding(final CommentPostActivity target, View source) {
        this.target = target;
        // A required lookup throws if the id is absent, using the quoted text to name the field or
        // method.
        target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
        this.viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_submit, "method 'submit'");
        this.viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.submit();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target means unbind already ran, so the second call throws.
        CommentPostActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.etInput = null;
        this.viewBack.setOnClickListener(null);
        this.viewBack = null;
        this.viewSubmit.setOnClickListener(null);
        this.viewSubmit = null;
    }
}
