/*
 * Holds a read-only recommend entry; it is the element type of ModelFeaturedSecond's
 * recommendList, so it is serialized along with each section that holds it.
 */
package com.norlerel.model.featured;

import com.norlerel.model.BaseModel;

import java.io.Serializable;

/**
 * One recommended manga; Serializable because recommend lists are cached.
 */
public class ModelFeaturedRecommend extends BaseModel implements Serializable {
    private String mangaId;
    private String name;
    private String author;
    private String cover;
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

    public int getLastChaptersCount() {
        return lastChaptersCount;
    }
}
