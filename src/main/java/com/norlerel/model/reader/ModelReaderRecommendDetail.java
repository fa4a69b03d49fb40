/*
 * Parcels a recommended manga as three strings, mangaId, name and cover, written and read back in
 * that same order so that CREATOR can rebuild it. The fields have getters only and no setters.
 */
package com.norlerel.model.reader;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlerel.model.BaseModel;

/**
 * One manga recommended at the end of a chapter.
 */
public class ModelReaderRecommendDetail extends BaseModel implements Parcelable {
    public static final Creator<ModelReaderRecommendDetail> CREATOR = new Creator<ModelReaderRecommendDetail>() {
        @Override
        public ModelReaderRecommendDetail createFromParcel(Parcel source) {
            return new ModelReaderRecommendDetail(source);
        }

        @Override
        public ModelReaderRecommendDetail[] newArray(int size) {
            return new ModelReaderRecommendDetail[size];
        }
    };

    private String mangaId;
    private String name;
    private String cover;

    /**
     * Leaves all three fields null, and with no setters such an instance returns null from every
     * getter unless its fields are written by reflection.
     */
    public ModelReaderRecommendDetail() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ModelReaderRecommendDetail(Parcel in) {
        this.mangaId = in.readString();
        this.name = in.readString();
        this.cover = in.readString();
    }

    public String getMangaId() {
        return mangaId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mangaId goes first and the Parcel constructor reads it first; a field added here must go
        // in the same place in that constructor, or every later field is read out of step.
        dest.writeString(this.mangaId);
        dest.writeString(this.name);
        dest.writeString(this.cover);
    }
}
