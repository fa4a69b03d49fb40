/*
 * A featured-page banner entry. Of its eight fields only type and cover have setters, so those two
 * can be changed after the banner exists while the rest are read-only.
 */
package com.norlerel.model.featured;

import com.norlerel.model.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * One banner at the top of the featured page; Serializable because banners are cached.
 */
public class ModelFeaturedHeaderBanner extends BaseModel implements Serializable {
    private int type;
    private String cover;
    private String title;
    private String name;
    private List<String> tags;
    private int bannerType;
    /**
     * info is a nested object, so ModelFeaturedHeaderBannerInfo must be Serializable too, or
     * serializing a banner with a non-null info throws NotSerializableException.
     */
    private ModelFeaturedHeaderBannerInfo info;
    private String linkContent;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public List<String> getTags() {
        return tags;
    }

    public ModelFeaturedHeaderBannerInfo getInfo() {
        return info;
    }

    public String getLinkContent() {
        return linkContent;
    }
}
