package com.norlerel.model;

/**
 * Action of a push message: its type and the value it acts on.
 */
public class ModelPushContent extends BaseModel {
    private int type;
    private String val;

    public int getType() {
        return type;
    }

    public String getVal() {
        return val;
    }
}
