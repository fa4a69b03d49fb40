/*
 * Holds a list of cover strings and a count, and is Serializable so it can go through Java
 * serialization. Count is set apart from the list, and nothing keeps it equal to
 * userCovers.size().
 */
package com.norlerel.model.featured;

import com.norlerel.model.BaseModel;

import java.io.Serializable;
import java.util.List;

public class ModelFeaturedHeaderBannerInfo extends BaseModel implements Serializable {
    private List<String> userCovers;
    private int count;

    public List<String> getUserCovers() {
        return userCovers;
    }

    public void setUserCovers(List<String> userCovers) {
        this.userCovers = userCovers;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
