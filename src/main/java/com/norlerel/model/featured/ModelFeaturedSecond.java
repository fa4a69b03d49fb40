/*
 * Ties one section's id, title and cover to a banner and a recommend list; serializing a section
 * also writes both nested types, which are Serializable themselves.
 */
package com.norlerel.model.featured;

import com.norlerel.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * One recommend section: title, cover, banner and its recommend list; Serializable because sections are cached.
 */
public class ModelFeaturedSecond extends BaseModel implements Serializable {
    private String id;
    private String title;
    private String cover;
    private ModelFeaturedRecommendBanner banner;
    /**
     * recommendList stays null if nothing sets it, and the getter returns the stored list itself,
     * not a copy.
     */
    private List<ModelFeaturedRecommend> recommendList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }

    public ModelFeaturedRecommendBanner getBanner() {
        return banner;
    }

    public List<ModelFeaturedRecommend> getRecommendList() {
        return recommendList;
    }
}
