package com.norlerel.model.acoount;

import com.norlerel.model.BaseModel;

import java.io.Serializable;

/**
 * What tapping a system message does: its type and value.
 */
public class ModelMsgAction extends BaseModel implements Serializable {
    private int type;
    private String val;

    public int getType() {
        return type;
    }

    public String getVal() {
        return val;
    }
}
