package com.norlerel.model.webcomics;

import com.norlerel.model.BaseModel;

/**
 * One filter of the web-comics category page.
 */
public class ModelWebComicsFilter extends BaseModel {
    private String name;

    public String getName() {
        return name;
    }
}
