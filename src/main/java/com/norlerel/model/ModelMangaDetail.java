/*
 * Keeps a manga's full detail and turns it into a Parcel and back. The Parcel constructor and
 * writeToParcel handle the same eighteen fields in one fixed order, with nested values going
 * through the CREATOR of ModelComment, ModelMangaDetailMsg and details.ModelChapter. Chapters are
 * stored as details.ModelChapter and handed out through getChapters and setChapters with unchecked
 * casts, so each caller picks the element type it reads.
 */
package com.norlerel.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlerel.model.comment.ModelComment;

import java.util.List;

/**
 * Detail of one manga as the server sends it: its info, chapters, comments, tags, source and
 * notice. It is Parcelable so the detail screen can hand it to the reader and download screens;
 * details.ModelMangaDetail is the same shape under the name the details screens import.
 */
public class ModelMangaDetail extends BaseModel implements Parcelable {
    /**
     * Android looks this field up by name when it rebuilds the object from a Parcel;
     * details.ModelMangaDetail declares its own, so an object written as that subclass comes back
     * as that subclass.
     */
    public static final Creator<ModelMangaDetail> CREATOR = new Creator<ModelMangaDetail>() {
        @Override
        public ModelMangaDetail createFromParcel(Parcel source) {
            return new ModelMangaDetail(source);
        }

        @Override
        public ModelMangaDetail[] newArray(int size) {
            return new ModelMangaDetail[size];
        }
    };

    private String mangaId;
    private String name;
    private String author;
    private String cover;
    private String category;
    private String description;
    private String state;
    private int readSpeed;
    private boolean isFavorites;
    private boolean isComics;
    private int sourceId;
    private String sourceName;
    private String timestamp;
    private String contributor;
    private List<String> tags;
    private List<ModelComment> comments;
    private ModelMangaDetailMsg msg;
    /**
     * Declared with the subclass element type because unparcelling fills it through
     * details.ModelChapter.CREATOR; getChapters and setChapters cast around this declared type.
     */
    private List<com.norlerel.model.details.ModelChapter> chapters;

    public ModelMangaDetail() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ModelMangaDetail(Parcel in) {
        // Reads must match writeToParcel one for one: a field added, removed or moved on one side
        // shifts every later read, so later values are read from the wrong place in the Parcel.
        this.mangaId = in.readString();
        this.name = in.readString();
        this.author = in.readString();
        this.cover = in.readString();
        this.category = in.readString();
        this.description = in.readString();
        this.state = in.readString();
        this.readSpeed = in.readInt();
        // Booleans travel as one byte each; any nonzero byte reads as true, and writeToParcel only
        // writes 1 or 0.
        this.isFavorites = in.readByte() != 0;
        this.isComics = in.readByte() != 0;
        this.sourceId = in.readInt();
        this.sourceName = in.readString();
        this.timestamp = in.readString();
        this.contributor = in.readString();
        // A list written as null comes back as null, not empty, since writeStringList and
        // writeTypedList mark null with a length of -1.
        this.tags = in.createStringArrayList();
        this.comments = in.createTypedArrayList(ModelComment.CREATOR);
        // msg is written together with its class name, so it comes back as the class that was
        // written, found through this loader; a null msg comes back null.
        this.msg = in.readParcelable(ModelMangaDetailMsg.class.getClassLoader());
        this.chapters = in.createTypedArrayList(com.norlerel.model.details.ModelChapter.CREATOR);
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getReadSpeed() {
        return readSpeed;
    }

    public void setReadSpeed(int readSpeed) {
        this.readSpeed = readSpeed;
    }

    public boolean isFavorites() {
        return isFavorites;
    }

    /**
     * isFavorites is the only boolean with a setter, so it can change after the detail is built,
     * while isComics keeps the value it was built with.
     */
    public void setFavorites(boolean Favorites) {
        this.isFavorites = Favorites;
    }

    public boolean isComics() {
        return isComics;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public List<String> getTags() {
        return tags;
    }

    public List<ModelComment> getComments() {
        return comments;
    }

    public ModelMangaDetailMsg getMsg() {
        return msg;
    }

    /**
     * The list is typed by the caller: the detail and download screens read it as ModelChapter,
     * the details and reader screens of comments and paid chapters as details.ModelChapter. Parsed
     * or unparcelled chapters are details.ModelChapter, which is both.
     */
    @SuppressWarnings("unchecked")
    public <T extends ModelChapter> List<T> getChapters() {
        // There is no copy and no check here: T is fixed by the caller's assignment, and the
        // caller gets the stored list itself, so adding to it changes this detail.
        return (List<T>) chapters;
    }

    @SuppressWarnings("unchecked")
    public void setChapters(List<? extends ModelChapter> chapters) {
        // The list is stored as given without a check, so its elements keep their runtime class
        // until a Parcel round trip rebuilds each one as details.ModelChapter.
        this.chapters = (List<com.norlerel.model.details.ModelChapter>) chapters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mangaId);
        dest.writeString(this.name);
        dest.writeString(this.author);
        dest.writeString(this.cover);
        dest.writeString(this.category);
        dest.writeString(this.description);
        dest.writeString(this.state);
        dest.writeInt(this.readSpeed);
        dest.writeByte(this.isFavorites ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isComics ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sourceId);
        dest.writeString(this.sourceName);
        dest.writeString(this.timestamp);
        dest.writeString(this.contributor);
        dest.writeStringList(this.tags);
        dest.writeTypedList(this.comments);
        // The flags are passed on, so the nested notice is written under the same flags as this
        // detail.
        dest.writeParcelable(this.msg, flags);
        dest.writeTypedList(this.chapters);
    }
}
