/*
 * Connects CommentReplyActivity's layout to its view fields and click handlers. The constructor
 * looks up six required views into the activity's fields. It sets debounced listeners on the error
 * view, the back button and the send button, which call reload(), back() and comment(). It keeps
 * the clicked views so that unbind can detach their listeners and null the activity's fields.
 * unbind may run only once.
 */
package com.norlerel.activities.comment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norlerel.R;
import com.norlerel.view.pulltorefresh.PullToRefreshRecyclerView;

public class CommentReplyActivity_ViewBinding implements Unbinder {
    private CommentReplyActivity target;
    private View viewBack;
    private View viewComment;
    private View viewReload;

    public CommentReplyActivity_ViewBinding(final CommentReplyActivity target, View source) {
        this.target = target;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.rvReply = Utils.findRequiredViewAsType(source, R.id.rv_reply, "field 'rvReply'", PullToRefreshRecyclerView.class);
        target.etComment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'etComment'", EditText.class);
        target.llComment = Utils.findRequiredViewAsType(source, R.id.ll_comment, "field 'llComment'", LinearLayout.class);
        // ll_empty_view is used twice: it is the activity's vEmpty field and the reload target, so
        // tapping the error view retries the load. The same object is kept as viewReload.
        View emptyView = Utils.findRequiredView(source, R.id.ll_empty_view, "field 'vEmpty' and method 'reload'");
        target.vEmpty = emptyView;
        this.viewReload = emptyView;
        emptyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.reload();
            }
        });
        // No type is given because the activity stores vData as a plain View.
        target.vData = Utils.findRequiredView(source, R.id.ll_data, "field 'vData'");
        View view = Utils.findRequiredView(source, R.id.ivTitleLeft, "method 'back'");
        this.viewBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_submit, "method 'comment'");
        this.viewComment = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.comment();
            }
        });
    }

    @Override
    public void unbind() {
        // target is nulled first, so any later unbind sees null and throws instead of clearing
        // twice.
        CommentReplyActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tvTitle = null;
        target.rvReply = null;
        target.etComment = null;
        target.llComment = null;
        target.vEmpty = null;
        target.vData = null;
        // Listeners are removed before the references are dropped, so these views no longer call
        // into the activity.
        this.viewReload.setOnClickListener(null);
        this.viewReload = null;
        this.viewBack.setOnClickListener(null);
        this.viewBack = null;
        this.viewComment.setOnClickListener(null);
        this.viewComment = null;
    }
}
