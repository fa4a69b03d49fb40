/*
 * Holds one chapter's data: its page list, pay and price values, comments and a nested
 * recommendation object. It can be written to an Android Parcel and rebuilt from one.
 * writeToParcel and the Parcel constructor must handle the fields in exactly the same order and
 * with matching types, since a Parcel is read back position by position. CREATOR is the entry
 * point that runs that constructor, while other code fills instances through the public
 * no-argument constructor and setters.
 */
package com.norlerel.model.reader;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlerel.model.BaseModel;
import com.norlerel.model.comment.ModelComment;

import java.util.List;

public class ModelChapterDetail extends BaseModel implements Parcelable {

    private String id;
    private String name;
    private String refers;

    private String sourceId;
    private String mangaId;

    private List<ModelChapterUrl> pages;
    /**
     * These defaults hold for instances built with the no-argument constructor. A Parcel rebuild
     * overwrites each of them with the written value.
     */
    private boolean isComics = false;
    private boolean isPay = false;

    private float price = 0;

    private float goods;
    private float giftGoods;

    /**
     * Starts at 1, not 0, so a chapter whose type is never set reads as 1.
     */
    private int type = 1;
    private int commentCount;
    private List<ModelComment> comments;
    private ModelReaderRecommend likeList;
    private String timestamp;

    /**
     * Needed beside the Parcel constructor, because declaring any constructor removes Java's
     * implicit no-argument one.
     */
    public ModelChapterDetail(){}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRefers() {
        return refers;
    }

    public void setRefers(String refers) {
        this.refers = refers;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public List<ModelChapterUrl> getPages() {
        return pages;
    }

    public void setPages(List<ModelChapterUrl> pages) {
        this.pages = pages;
    }

    public boolean isComics() {
        return isComics;
    }

    /**
     * The field is named isComics, so the setter drops the prefix and assigns the field without
     * this.
     */
    public void setComics(boolean comics) {
        isComics = comics;
    }

    public boolean isPay() {
        return isPay;
    }

    public void setPay(boolean pay) {
        isPay = pay;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getGoods() {
        return goods;
    }

    public void setGoods(float goods) {
        this.goods = goods;
    }

    public float getGiftGoods() {
        return giftGoods;
    }

    public void setGiftGoods(float giftGoods) {
        this.giftGoods = giftGoods;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<ModelComment> getComments() {
        return comments;
    }

    public void setComments(List<ModelComment> comments) {
        this.comments = comments;
    }

    public ModelReaderRecommend getLikeList() {
        return likeList;
    }

    public void setLikeList(ModelReaderRecommend likeList) {
        this.likeList = likeList;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire layout. Adding a field means writing and reading it at the
        // same position in both methods; otherwise every later value is read from the wrong bytes.
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.refers);
        dest.writeString(this.sourceId);
        dest.writeString(this.mangaId);
        // writeTypedList writes each element through its own writeToParcel. A null list is written
        // as a length of -1, which createTypedArrayList reads back as null.
        dest.writeTypedList(this.pages);
        // Booleans go out as one byte each, true as 1 and false as 0, and the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isComics ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPay ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.price);
        dest.writeFloat(this.goods);
        dest.writeFloat(this.giftGoods);
        dest.writeInt(this.type);
        dest.writeInt(this.commentCount);
        dest.writeTypedList(this.comments);
        // writeParcelable also records the class name, so the reader needs a class loader that can
        // find ModelReaderRecommend.
        dest.writeParcelable(this.likeList, flags);
        dest.writeString(this.timestamp);
    }

    protected ModelChapterDetail(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.refers = in.readString();
        this.sourceId = in.readString();
        this.mangaId = in.readString();
        this.pages = in.createTypedArrayList(ModelChapterUrl.CREATOR);
        this.isComics = in.readByte() != 0;
        this.isPay = in.readByte() != 0;
        this.price = in.readFloat();
        this.goods = in.readFloat();
        this.giftGoods = in.readFloat();
        this.type = in.readInt();
        this.commentCount = in.readInt();
        this.comments = in.createTypedArrayList(ModelComment.CREATOR);
        // Uses ModelReaderRecommend's class loader so the recorded class name resolves. A null
        // likeList written above comes back as null.
        this.likeList = in.readParcelable(ModelReaderRecommend.class.getClassLoader());
        this.timestamp = in.readString();
    }

    public static final Creator<ModelChapterDetail> CREATOR = new Creator<ModelChapterDetail>() {
        @Override
        public ModelChapterDetail createFromParcel(Parcel source) {
            return new ModelChapterDetail(source);
        }

        @Override
        public ModelChapterDetail[] newArray(int size) {
            return new ModelChapterDetail[size];
        }
    };
}
