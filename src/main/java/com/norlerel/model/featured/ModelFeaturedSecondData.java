package com.norlerel.model.featured;

import com.norlerel.model.BaseModel;

/**
 * One flattened row of a recommend section for the featured list.
 */
public class ModelFeaturedSecondData extends BaseModel {
    private int type;
    private String title;
    private String id;
    private ModelFeaturedRecommendBanner banner;
    private String cover;
    private int index;
    private ModelFeaturedRecommend recommend;

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBanner(ModelFeaturedRecommendBanner banner) {
        this.banner = banner;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setRecommend(ModelFeaturedRecommend recommend) {
        this.recommend = recommend;
    }
}
