/*
 * Wraps one page of Latest records and a nextPage flag, and offers getters only.
 */
package com.norlerel.model;

import com.norlerel.db.Latest;

import java.util.List;

public class ModelLatest extends BaseModel {
    private boolean nextPage;
    private List<Latest> list;

    public boolean isNextPage() {
        return nextPage;
    }

    public List<Latest> getList() {
        return list;
    }
}
