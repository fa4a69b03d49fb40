package com.norlerel.model;

/**
 * Review switch: status, and the version it applies to.
 */
public class ModelReview extends BaseModel {
    private boolean status;
    private int version;

    public boolean isStatus() {
        return status;
    }

    public int getVersion() {
        return version;
    }
}
