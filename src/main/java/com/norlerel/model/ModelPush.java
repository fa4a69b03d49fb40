/*
 * Holds a cover string, a ModelPushContent action and an array of manga ids, each with a getter
 * and setter.
 */
package com.norlerel.model;

public class ModelPush extends BaseModel {
    private String cover;
    private ModelPushContent action;
    /**
     * The getter returns the stored array itself, so a caller that changes its elements changes
     * this object.
     */
    private String[] mangaIds;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public ModelPushContent getAction() {
        return action;
    }

    public void setAction(ModelPushContent action) {
        this.action = action;
    }

    public String[] getMangaIds() {
        return mangaIds;
    }

    public void setMangaIds(String[] mangaIds) {
        this.mangaIds = mangaIds;
    }
}
