/*
 * Holds one manga found on another source and exposes its values through getters. Nothing in the
 * class sets its fields except setCountry, so country is the one value a caller can replace after
 * the item exists.
 */
package com.norlerel.model;

/**
 * One manga of another source, as listed by the source finder.
 */
public class ModelDetailSourceItem extends BaseModel {
    private String mangaId;
    private String name;
    private String author;
    private String cover;
    private int chapterCount;
    private String sourceName;
    private String country;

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

    public int getChapterCount() {
        return chapterCount;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Country is the only field with a setter, so it is the one value a caller can overwrite after
     * the item is built.
     */
    public void setCountry(String country) {
        this.country = country;
    }
}
