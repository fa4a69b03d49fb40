package com.norlerel.model.details;

import android.os.Parcel;

/**
 * The chapter under the name the details and reader (comments, paid chapters) screens import. It
 * is the one chapter shape, com.norlerel.model.ModelChapter, with a CREATOR of its own so that a
 * chapter list read back from a Parcel holds this class.
 */
public class ModelChapter extends com.norlerel.model.ModelChapter {
    public static final Creator<ModelChapter> CREATOR = new Creator<ModelChapter>() {
        @Override
        public ModelChapter createFromParcel(Parcel source) {
            return new ModelChapter(source);
        }

        @Override
        public ModelChapter[] newArray(int size) {
            return new ModelChapter[size];
        }
    };

    public ModelChapter() {
    }

    protected ModelChapter(Parcel in) {
        super(in);
    }
}
