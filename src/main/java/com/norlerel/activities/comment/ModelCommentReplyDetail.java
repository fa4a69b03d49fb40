/*
 * One reply in a comment's reply list (api/comment/bookChapter/replyList "list"), read with Gson by
 * CommentReplyPresenterImpl and shown by CommentReplyAdapter. toUserNickName is set when the reply
 * answers another reply rather than the comment itself.
 */
package com.norlerel.activities.comment;

import com.norlerel.model.BaseModel;

public class ModelCommentReplyDetail extends BaseModel {
    private String id;
    private String userCover;
    private int userType;
    private String userNickName;
    private long timestamp;
    private String toUserNickName;
    private String content;
    private boolean isLike;
    private int hotCount;

    public String getId() {
        return id;
    }

    public String getUserCover() {
        return userCover;
    }

    public int getUserType() {
        return userType;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToUserNickName() {
        return toUserNickName;
    }

    public String getContent() {
        return content;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }

    public int getHotCount() {
        return hotCount;
    }

    public void setHotCount(int hotCount) {
        this.hotCount = hotCount;
    }
}
