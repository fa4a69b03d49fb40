/*
 * Holds one featured-page payload: a cover string, a popular-book count, a timestamp string, a
 * list of header banners and a list of most-popular entries, each exposed through a plain getter
 * and setter with no checks.
 */
package com.norlerel.model.featured;

import com.norlerel.model.BaseModel;

import java.util.List;

public class ModelFeaturedFirst extends BaseModel {
    private String popularCover;
    /**
     * MOST POPULAR BOOK COUNT
     */
    private int popularBookCount;
    private String timestamp;

    private List<ModelFeaturedHeaderBanner> banners;
    /**
     * The getter and setter hand out and store this same list reference, and nothing here copies
     * it or guards against null.
     */
    private List<ModelFeaturedMostPopular> list;

    public String getPopularCover() {
        return popularCover;
    }

    public void setPopularCover(String popularCover) {
        this.popularCover = popularCover;
    }

    public int getPopularBookCount() {
        return popularBookCount;
    }

    public void setPopularBookCount(int popularBookCount) {
        this.popularBookCount = popularBookCount;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public List<ModelFeaturedHeaderBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<ModelFeaturedHeaderBanner> banners) {
        this.banners = banners;
    }

    public List<ModelFeaturedMostPopular> getList() {
        return list;
    }

    public void setList(List<ModelFeaturedMostPopular> list) {
        this.list = list;
    }
}
