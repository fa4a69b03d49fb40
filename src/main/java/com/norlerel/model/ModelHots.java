/*
 * Wraps one page of Hots records and a nextPage flag, and offers getters only.
 */
package com.norlerel.model;

import com.norlerel.db.Hots;

import java.util.List;

public class ModelHots extends BaseModel {
    private boolean nextPage;
    private List<Hots> list;

    public boolean isNextPage() {
        return nextPage;
    }

    public List<Hots> getList() {
        return list;
    }
}
