/*
 * Read-only record of one entry in the user's comment list. Its eighteen fields have getters but
 * no setters or constructor that fill them, so the values stay as they were when the object was
 * filled. Reference fields left unset read as null and numeric ones as 0.
 */
package com.norlerel.model.comment;

import com.norlerel.model.BaseModel;

import java.util.List;

/**
 * One comment of the user, or a reply to the user, in the my-comments list.
 */
public class ModelUserComment extends BaseModel {
    private String id;
    private String mangaId;
    private String mangaName;
    private String mangaCover;
    private String chapterId;
    /**
     * chapterIndex is kept as a String here, unlike the int index of ModelChapter, so comparing
     * the two needs a conversion.
     */
    private String chapterIndex;
    private String chapterName;
    private String author;
    private String userNickName;
    private String userCover;
    private int userType;
    private String content;
    private int replyType;
    private String sourceCommentId;
    /**
     * questionUsers stays null if never set, so callers must check it before iterating; the getter
     * hands back the stored list itself.
     */
    private List<ModelQuestionUser> questionUsers;
    private String questionContent;
    private int hotCount;
    /**
     * timestamp is a long here, while ModelMangaDetail keeps its timestamp as a String.
     */
    private long timestamp;

    public String getId() {
        return id;
    }

    public String getMangaId() {
        return mangaId;
    }

    public String getMangaName() {
        return mangaName;
    }

    public String getMangaCover() {
        return mangaCover;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getChapterIndex() {
        return chapterIndex;
    }

    public String getChapterName() {
        return chapterName;
    }

    public String getAuthor() {
        return author;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getUserCover() {
        return userCover;
    }

    public int getUserType() {
        return userType;
    }

    public String getContent() {
        return content;
    }

    public int getReplyType() {
        return replyType;
    }

    public String getSourceCommentId() {
        return sourceCommentId;
    }

    public List<ModelQuestionUser> getQuestionUsers() {
        return questionUsers;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public int getHotCount() {
        return hotCount;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
