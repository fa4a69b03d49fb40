/*
 * Has the same five fields as ModelPopular but is a separate Serializable type; its fields are
 * only read, and category stays null when nothing sets it.
 */
package com.norlerel.model.featured;

import com.norlerel.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * One manga of a ranking list; Serializable because the list is cached.
 */
public class ModelFeaturedRank extends BaseModel implements Serializable {
    private String mangaId;
    private String name;
    private String author;
    private String cover;
    private List<String> category;

    public String getMangaId() {
        return mangaId;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCover() {
        return cover;
    }

    public List<String> getCategory() {
        return category;
    }
}
