package com.norlerel.model.acoount;

import com.norlerel.model.BaseModel;

/**
 * One row of the message list: a date header (type 1) or a message (type 0).
 */
public class ModelMsg extends BaseModel {
    private int type;
    private String date;
    private ModelMsgDetail detail;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public ModelMsgDetail getDetail() {
        return detail;
    }

    public void setDetail(ModelMsgDetail detail) {
        this.detail = detail;
    }
}
