/*
 * A comment on a manga chapter, with the commenter's nickname, avatar and user type, a like flag,
 * a hot count, a time and its replies. It is Parcelable so it can be passed between Android
 * components. writeToParcel and the Parcel constructor must handle the fields in the same order
 * and with the same types, and CREATOR connects the two for the framework. The only constructor is
 * protected and takes a Parcel, so outside this package and subclasses new instances come through
 * CREATOR.
 */
package com.norlerel.model.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlerel.model.BaseModel;

import java.util.List;

public class ModelComment extends BaseModel implements Parcelable {
    /**
     * Codes compared with userType. Any other value marks neither an author nor an editor.
     */
    public static final int TYPE_AUTHOR = 3;
    public static final int TYPE_EDITOR = 4;

    private String id;
    private String mangaId;
    private String mangaName;
    private String mangaCover;
    private String mangaChapterIndex;
    private String mangaChapterName;
    private String author;
    private String userNickName;
    private String userCover;
    /**
     * 用户类型 3=作者 4=编辑
     */
    private int userType;
    private String content;
    private boolean isLike;
    private int hotCount;
    private long timestamp;
    private List<ModelCommentReply> replyList;
    private int replyCount;

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added in one place but
     * not the other shifts every later read, so values land in the wrong fields or reading fails.
     */
    protected ModelComment(Parcel in) {
        id = in.readString();
        mangaId = in.readString();
        mangaName = in.readString();
        mangaCover = in.readString();
        mangaChapterIndex = in.readString();
        mangaChapterName = in.readString();
        author = in.readString();
        userNickName = in.readString();
        userCover = in.readString();
        userType = in.readInt();
        content = in.readString();
        // The boolean travels as one byte, and any nonzero byte reads back as true, which matches
        // the 1 or 0 written.
        isLike = in.readByte() != 0;
        hotCount = in.readInt();
        timestamp = in.readLong();
        // Rebuilds the replies with ModelCommentReply.CREATOR. Paired with writeTypedList, a null
        // reply list comes back as null rather than an empty list.
        replyList = in.createTypedArrayList(ModelCommentReply.CREATOR);
        // replyCount travels separately from replyList, so it is not tied to the list's size.
        replyCount = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public String getMangaName() {
        return mangaName;
    }

    public void setMangaName(String mangaName) {
        this.mangaName = mangaName;
    }

    public String getMangaCover() {
        return mangaCover;
    }

    public void setMangaCover(String mangaCover) {
        this.mangaCover = mangaCover;
    }

    public String getMangaChapterIndex() {
        return mangaChapterIndex;
    }

    public void setMangaChapterIndex(String mangaChapterIndex) {
        this.mangaChapterIndex = mangaChapterIndex;
    }

    public String getMangaChapterName() {
        return mangaChapterName;
    }

    public void setMangaChapterName(String mangaChapterName) {
        this.mangaChapterName = mangaChapterName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getUserCover() {
        return userCover;
    }

    public void setUserCover(String userCover) {
        this.userCover = userCover;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<ModelCommentReply> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<ModelCommentReply> replyList) {
        this.replyList = replyList;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(mangaId);
        dest.writeString(mangaName);
        dest.writeString(mangaCover);
        dest.writeString(mangaChapterIndex);
        dest.writeString(mangaChapterName);
        dest.writeString(author);
        dest.writeString(userNickName);
        dest.writeString(userCover);
        dest.writeInt(userType);
        dest.writeString(content);
        dest.writeByte((byte) (isLike ? 1 : 0));
        dest.writeInt(hotCount);
        dest.writeLong(timestamp);
        // Each reply is written by its own writeToParcel, so ModelCommentReply's format must stay
        // in step with its CREATOR.
        dest.writeTypedList(replyList);
        dest.writeInt(replyCount);
    }

    /**
     * The Parcelable contract requires this public static field named CREATOR. newArray lets the
     * framework build typed arrays of this class.
     */
    public static final Parcelable.Creator<ModelComment> CREATOR = new Parcelable.Creator<ModelComment>() {
        @Override
        public ModelComment createFromParcel(Parcel in) {
            return new ModelComment(in);
        }

        @Override
        public ModelComment[] newArray(int size) {
            return new ModelComment[size];
        }
    };
}
