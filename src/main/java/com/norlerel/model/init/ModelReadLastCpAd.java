/*
 * Holds the on/off flag and ModelADType for one ad placement, apart from ModelAD's own type. When
 * unset, show defaults to false and type to null.
 */
package com.norlerel.model.init;

import com.norlerel.model.BaseModel;

/**
 * 阅读器最后一章广告
 */
public class ModelReadLastCpAd extends BaseModel {
    private boolean show;

    private ModelADType type;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public ModelADType getType() {
        return type;
    }

    public void setType(ModelADType type) {
        this.type = type;
    }
}
