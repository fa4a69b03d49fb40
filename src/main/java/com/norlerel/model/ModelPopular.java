/*
 * Holds a read-only entry of a popular list: nothing in the class sets its fields, the getters
 * return them as stored, and category holds several names as one list.
 */
package com.norlerel.model;

import java.util.List;

/**
 * One manga of a popular list.
 */
public class ModelPopular extends BaseModel {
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
