package com.norlerel.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chapter of a manga: its index, name, update time and pay state. It is Parcelable so a chapter
 * list can travel in an Intent; details.ModelChapter is the same shape under the name the
 * details screens import.
 */
public class ModelChapter extends BaseModel implements Parcelable {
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

    private int index;
    private String name;
    private long updateTime;
    private boolean isPay;
    private boolean isPaid;

    public ModelChapter() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ModelChapter(Parcel in) {
        this.index = in.readInt();
        this.name = in.readString();
        this.updateTime = in.readLong();
        this.isPay = in.readByte() != 0;
        this.isPaid = in.readByte() != 0;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isPay() {
        return isPay;
    }

    public boolean isPaid() {
        return isPaid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.name);
        dest.writeLong(this.updateTime);
        dest.writeByte(this.isPay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isPaid ? (byte) 1 : (byte) 0);
    }
}
