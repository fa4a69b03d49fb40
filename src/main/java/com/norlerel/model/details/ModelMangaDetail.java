package com.norlerel.model.details;

import android.os.Parcel;

/**
 * The manga detail under the name the details screens import. It is the one detail shape,
 * com.norlerel.model.ModelMangaDetail, so a detail these screens put under "manga_detail" is the
 * type the reader and download screens read; its own CREATOR keeps the class across a Parcel.
 */
public class ModelMangaDetail extends com.norlerel.model.ModelMangaDetail {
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

    public ModelMangaDetail() {
    }

    protected ModelMangaDetail(Parcel in) {
        super(in);
    }
}
