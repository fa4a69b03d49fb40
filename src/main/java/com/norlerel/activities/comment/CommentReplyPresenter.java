/*
 * Operations the reply screen asks of its presenter: paged reply loading, posting, like toggles
 * and dropping queued UI updates.
 */
package com.norlerel.activities.comment;

public interface CommentReplyPresenter {
    void loadReplies(String commentId);

    void loadMoreReplies(String commentId);

    void postReply(String commentId, String content, int userId);

    void likeComment(int position, String commentId, boolean isPraise);

    void cancelPending();

    boolean hasMoreReplies();
}
