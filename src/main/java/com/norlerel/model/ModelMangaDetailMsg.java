/*
 * Carries the two strings of a detail-page notice, and ModelMangaDetail parcels it with
 * writeParcelable and reads it back through this class's loader. Either string may be null, and
 * writeString and readString carry a null through unchanged.
 */
package com.norlerel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Notice shown on a manga's detail page: a title and a text.
 */
public class ModelMangaDetailMsg extends BaseModel implements Parcelable {
    public static final Creator<ModelMangaDetailMsg> CREATOR = new Creator<ModelMangaDetailMsg>() {
        @Override
        public ModelMangaDetailMsg createFromParcel(Parcel source) {
            return new ModelMangaDetailMsg(source);
        }

        @Override
        public ModelMangaDetailMsg[] newArray(int size) {
            return new ModelMangaDetailMsg[size];
        }
    };

    private String title;
    private String content;

    public ModelMangaDetailMsg() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ModelMangaDetailMsg(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If these two writes were swapped without swapping the reads in the Parcel constructor,
        // title and content would come back exchanged.
        dest.writeString(this.title);
        dest.writeString(this.content);
    }
}
