/*
 * Carries one chapter's name, a refers string, source and manga ids and its list of
 * ModelChapterUrl page entries. It is Parcelable, so it can be passed between Android components.
 * writeToParcel writes the four strings and then the page list, and the Parcel constructor reads
 * them back in the same order; the two must stay in step, or values land in the wrong fields.
 */
package com.norlerel.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ModelChapterDetail extends BaseModel implements Parcelable {
    /**
     * createFromParcel and newArray only delegate: createDetail calls the Parcel constructor, and
     * createDetailArray allocates an array of the given size filled with nulls.
     */
    public static final Creator<ModelChapterDetail> CREATOR = new Creator<ModelChapterDetail>() {
        @Override
        public ModelChapterDetail createFromParcel(Parcel source) {
            return createDetail(source);
        }

        @Override
        public ModelChapterDetail[] newArray(int size) {
            return createDetailArray(size);
        }

        public ModelChapterDetail createDetail(Parcel source) {
            return new ModelChapterDetail(source);
        }

        public ModelChapterDetail[] createDetailArray(int size) {
            return new ModelChapterDetail[size];
        }
    };
    private String name;
    private String refers;
    private String sourceId;
    private String mangaId;
    private List<ModelChapterUrl> pages;

    public ModelChapterDetail() {
    }

    protected ModelChapterDetail(Parcel in) {
        this.name = in.readString();
        this.refers = in.readString();
        this.sourceId = in.readString();
        this.mangaId = in.readString();
        // Pages are rebuilt through ModelChapterUrl.CREATOR; a null list written by writeTypedList
        // comes back as null, not as an empty list.
        this.pages = in.createTypedArrayList(ModelChapterUrl.CREATOR);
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.refers);
        dest.writeString(this.sourceId);
        dest.writeString(this.mangaId);
        dest.writeTypedList(this.pages);
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }
}
