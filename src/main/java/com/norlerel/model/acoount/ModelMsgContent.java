package com.norlerel.model.acoount;

import com.norlerel.model.BaseModel;

import java.io.Serializable;

/**
 * Body of a system message: its type (1 = picture) and value.
 */
public class ModelMsgContent extends BaseModel implements Serializable {
    private int type;
    private String val;

    public int getType() {
        return type;
    }

    public String getVal() {
        return val;
    }
}
