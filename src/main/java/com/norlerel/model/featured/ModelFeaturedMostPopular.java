/*
 * Holds a read-only most-popular entry: nothing in the class sets its fields, and getCategory
 * returns the stored list object itself.
 */
package com.norlerel.model.featured;

import com.norlerel.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * One manga of the most-popular list; Serializable because the list is cached.
 */
public class ModelFeaturedMostPopular extends BaseModel implements Serializable {
    private String mangaId;
    private String name;
    private String author;
    private String cover;
    private List<String> category;
    /**
     * lastChaptersCount is an int, so it reads 0 when nothing has set it.
     */
    private int lastChaptersCount;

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

    public int getLastChaptersCount() {
        return lastChaptersCount;
    }
}
