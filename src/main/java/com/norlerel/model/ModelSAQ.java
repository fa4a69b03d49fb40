package com.norlerel.model;

/**
 * Whether the SAQ page is offered, and its address.
 */
public class ModelSAQ extends BaseModel {
    private boolean show;
    private String url;

    public boolean isShow() {
        return show;
    }

    public String getUrl() {
        return url;
    }
}
