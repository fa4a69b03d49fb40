/*
 * Holds a show flag and a long time value for one ad placement. When unset, show defaults to false
 * and time to 0.
 */
package com.norlerel.model.init;

import com.norlerel.model.BaseModel;

public class ModelExitReaderPop extends BaseModel {
    private boolean show;
    private long time;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
