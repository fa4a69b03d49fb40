/*
 * Represents one row of an updated-comics listing. Each row is tagged with a type constant
 * (content, title or bottom) and a position index, and may carry a detail payload. The constructor
 * fixes the type and index, and data stays null until setData is called.
 */
package com.norlerel.model.webcomics;

import com.norlerel.model.BaseModel;

public class ModelWebComicsUpdated extends BaseModel {

    /**
     * Type tags compared against getType; the static getters below just return these same values.
     */
    public static final int TYPE_CONTENT = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_BOTTOM = 2;


    private int type = TYPE_CONTENT;
    private ModelWebComicsUpdatedDetail data;
    private int index = 0;


    public ModelWebComicsUpdated(int type, int index) {
        this.type = type;
        this.index = index;
    }

    public static int getTypeContent() {
        return TYPE_CONTENT;
    }

    public static int getTypeTitle() {
        return TYPE_TITLE;
    }

    public static int getTypeBottom() {
        return TYPE_BOTTOM;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ModelWebComicsUpdatedDetail getData() {
        return data;
    }

    public void setData(ModelWebComicsUpdatedDetail data) {
        this.data = data;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
