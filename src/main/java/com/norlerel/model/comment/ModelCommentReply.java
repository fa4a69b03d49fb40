/*
 * Parcels a reply's nickname and text. The Parcel constructor reads userNickName and then content,
 * the order writeToParcel uses, and a null string in either field survives the round trip as null.
 */
package com.norlerel.model.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlerel.model.BaseModel;

/**
 * A reply shown under a comment.
 */
public class ModelCommentReply extends BaseModel implements Parcelable {
    public static final Creator<ModelCommentReply> CREATOR = new Creator<ModelCommentReply>() {
        @Override
        public ModelCommentReply createFromParcel(Parcel source) {
            return new ModelCommentReply(source);
        }

        @Override
        public ModelCommentReply[] newArray(int size) {
            return new ModelCommentReply[size];
        }
    };

    private String userNickName;
    private String content;

    /**
     * Leaves both fields null, and the class has no setters, so an instance built here keeps them
     * null unless its fields are written by reflection.
     */
    public ModelCommentReply() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ModelCommentReply(Parcel in) {
        this.userNickName = in.readString();
        this.content = in.readString();
    }

    public String getUserNickName() {
        return userNickName;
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
        // Nickname goes first because the Parcel constructor reads it first; changing one side
        // alone would swap the two values.
        dest.writeString(this.userNickName);
        dest.writeString(this.content);
    }
}
