/*
 * Holds a recommendation type code and a list of detail entries. It is Parcelable so
 * ModelChapterDetail can carry it inside its own Parcel. writeToParcel writes type then list, and
 * the Parcel constructor reads them in that same order.
 */
package com.norlerel.model.reader;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlerel.model.BaseModel;

import java.util.List;

public class ModelReaderRecommend extends BaseModel implements Parcelable {

    /**
     * Two named values for type. Nothing here limits type to them, so any int that is set or read
     * from a Parcel is kept.
     */
    public static final int TYPE_MACHINE_RECOMMEND = 0;
    public static final int TYPE_EXPLOSION_RECOMMEND = 1;

    private int type;
    private List<ModelReaderRecommendDetail> list;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<ModelReaderRecommendDetail> getList() {
        return list;
    }

    public void setList(List<ModelReaderRecommendDetail> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeTypedList(this.list);
    }

    /**
     * As the only declared constructor, it removes the implicit no-argument one, so outside this
     * package and its subclasses instances come from CREATOR.
     */
    protected ModelReaderRecommend(Parcel in) {
        this.type = in.readInt();
        this.list = in.createTypedArrayList(ModelReaderRecommendDetail.CREATOR);
    }

    public static final Parcelable.Creator<ModelReaderRecommend> CREATOR = new Parcelable.Creator<ModelReaderRecommend>() {
        @Override
        public ModelReaderRecommend createFromParcel(Parcel source) {
            return new ModelReaderRecommend(source);
        }

        @Override
        public ModelReaderRecommend[] newArray(int size) {
            return new ModelReaderRecommend[size];
        }
    };
}
