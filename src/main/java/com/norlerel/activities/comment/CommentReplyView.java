/*
 * The reply presenter calls these on its screen, mostly from posted Runnables after checking
 * isDestroyed(); onPostFinished follows every reply attempt, onReplyPosted only a successful one.
 */
package com.norlerel.activities.comment;

import com.norlerel.model.comment.ModelComment;

import java.util.List;

public interface CommentReplyView {
    void updateLikeState(int position, boolean isPraise);

    void showCommentDetail(ModelComment question, List<ModelCommentReplyDetail> replies, boolean hasNextPage);

    void appendReplies(List<ModelCommentReplyDetail> replies, boolean hasNextPage);

    boolean isDestroyed();

    void showLoadError();

    void onLoadMoreFailed();

    void onReplyPosted();

    void onPostFinished();
}
