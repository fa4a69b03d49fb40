package com.norlerel.model;

import com.norlerel.db.Source;

import java.util.List;

/**
 * Reply of the source list: its version and the sources.
 */
public class ModelSource extends BaseModel {
    private int version;
    private List<Source> list;

    public int getVersion() {
        return version;
    }

    public List<Source> getList() {
        return list;
    }
}
