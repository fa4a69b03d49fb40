package com.norlerel.model;

/**
 * Whether the invitation banner is offered, and its address.
 */
public class ModelInvitation extends BaseModel {
    private boolean show;
    private String url;

    public boolean isShow() {
        return show;
    }

    public String getUrl() {
        return url;
    }
}
