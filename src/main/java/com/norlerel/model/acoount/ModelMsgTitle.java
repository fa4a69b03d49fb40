package com.norlerel.model.acoount;

import com.norlerel.model.BaseModel;

import java.io.Serializable;

/**
 * Title of a system message: an icon and a text.
 */
public class ModelMsgTitle extends BaseModel implements Serializable {
    private String icon;
    private String content;

    public String getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }
}
