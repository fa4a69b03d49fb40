package com.norlerel.model;

import com.norlerel.db.Tags;

import java.util.List;

/**
 * Reply of the category list: the tags of one source.
 */
public class ModelCategory extends BaseModel {
    private List<Tags> list;

    public List<Tags> getList() {
        return list;
    }
}
