/*
 * Holds a ranking title whose fields are only read, except lastUpdatTime, which has a setter so a
 * caller can store a time of its own.
 */
package com.norlerel.model;

import java.io.Serializable;

/**
 * One ranking list title; Serializable because the titles are cached.
 */
public class ModelRankTitle extends BaseModel implements Serializable {
    private String typeId;
    private String name;
    private String description;
    private long updateTime;
    /**
     * Kept apart from updateTime and settable, so a caller can keep a second time next to the one
     * received.
     */
    private long lastUpdatTime;

    public String getTypeId() {
        return typeId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public long getLastUpdatTime() {
        return lastUpdatTime;
    }

    public void setLastUpdatTime(long lastUpdatTime) {
        this.lastUpdatTime = lastUpdatTime;
    }
}
