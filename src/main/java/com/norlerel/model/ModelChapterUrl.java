/*
 * Wraps a single src string and makes it Parcelable, so a chapter's page list can be written and
 * read inside ModelChapterDetail.
 */
package com.norlerel.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ModelChapterUrl extends BaseModel implements Parcelable {
    public static final Creator<ModelChapterUrl> CREATOR = new Creator<ModelChapterUrl>() {
        @Override
        public ModelChapterUrl createFromParcel(Parcel source) {
            return createUrl(source);
        }

        @Override
        public ModelChapterUrl[] newArray(int size) {
            return createUrlArray(size);
        }

        public ModelChapterUrl createUrl(Parcel source) {
            return new ModelChapterUrl(source);
        }

        public ModelChapterUrl[] createUrlArray(int size) {
            return new ModelChapterUrl[size];
        }
    };
    private String src;

    /**
     * This is the only public constructor, so code that creates an entry must pass the string.
     */
    public ModelChapterUrl(String url) {
        this.src = url;
    }

    /**
     * Reads the single string that writeToParcel writes; the two must change together.
     */
    protected ModelChapterUrl(Parcel in) {
        this.src = in.readString();
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.src);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
