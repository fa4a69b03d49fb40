/*
 * Groups one source's matches under its name; each match is a db.Latest row, and the list stays
 * null if nothing sets it.
 */
package com.norlerel.model;

import com.norlerel.db.Latest;

import java.util.List;

/**
 * Search results of one source.
 */
public class ModelSearchResult extends BaseModel {
    private String sourceName;
    private List<Latest> list;

    public String getSourceName() {
        return sourceName;
    }

    public List<Latest> getList() {
        return list;
    }
}
