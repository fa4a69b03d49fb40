/*
 * Holds the lead manga of a ModelFeaturedSecond section and is serialized with it. Unlike
 * ModelFeaturedRecommend it carries no mangaId, but it adds category and linkContent; every field
 * is read-only.
 */
package com.norlerel.model.featured;

import com.norlerel.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * The banner manga of a recommend section; Serializable because sections are cached.
 */
public class ModelFeaturedRecommendBanner extends BaseModel implements Serializable {
    private String name;
    private String author;
    private String cover;
    private int lastChaptersCount;
    private List<String> category;
    private String linkContent;

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getCover() {
        return cover;
    }

    public int getLastChaptersCount() {
        return lastChaptersCount;
    }

    public List<String> getCategory() {
        return category;
    }

    public String getLinkContent() {
        return linkContent;
    }
}
