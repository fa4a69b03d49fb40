package com.norlerel.model.webcomics;

import com.norlerel.model.BaseModel;

/**
 * One banner of the web-comics page; type 1 is the "more" page.
 */
public class ModelWebComicsBanner extends BaseModel {
    private int type;
    private String cover;

    public ModelWebComicsBanner(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getCover() {
        return cover;
    }
}
