/*
 * Parcels one page image as src, w and h, in that order on both sides. w and h have no getters, so
 * outside the Parcel only src can be read, and the class has no no-argument constructor.
 */
package com.norlerel.model.reader;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlerel.model.BaseModel;

/**
 * One page image of a chapter: its address, width and height.
 */
public class ModelChapterUrl extends BaseModel implements Parcelable {
    public static final Creator<ModelChapterUrl> CREATOR = new Creator<ModelChapterUrl>() {
        @Override
        public ModelChapterUrl createFromParcel(Parcel source) {
            return new ModelChapterUrl(source);
        }

        @Override
        public ModelChapterUrl[] newArray(int size) {
            return new ModelChapterUrl[size];
        }
    };

    private String src;
    private int w;
    private int h;

    /**
     * Sets only src; w and h stay 0, and writeToParcel writes them out as 0.
     */
    public ModelChapterUrl(String url) {
        this.src = url;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ModelChapterUrl(Parcel in) {
        this.src = in.readString();
        this.w = in.readInt();
        this.h = in.readInt();
    }

    public String getSrc() {
        return src;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // src goes first because the Parcel constructor reads it first; moving a write without
        // moving its read would put the int values into the wrong fields.
        dest.writeString(this.src);
        dest.writeInt(this.w);
        dest.writeInt(this.h);
    }
}
