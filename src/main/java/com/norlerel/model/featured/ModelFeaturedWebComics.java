package com.norlerel.model.featured;

import com.norlerel.model.BaseModel;

import java.io.Serializable;

/**
 * One web comic of the featured page; Serializable because the list is cached.
 */
public class ModelFeaturedWebComics extends BaseModel implements Serializable {
    private String mangaId;
    private String name;
    private String cover;
    private String title;

    public String getMangaId() {
        return mangaId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getTitle() {
        return title;
    }
}
