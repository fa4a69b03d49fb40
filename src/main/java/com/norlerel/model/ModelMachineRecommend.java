package com.norlerel.model;

import java.util.List;

/**
 * A recommended manga shown in the popular grid.
 */
public class ModelMachineRecommend extends BaseModel {
    private String mangaId;
    private String name;
    private String cover;
    private List<String> category;

    public String getMangaId() {
        return mangaId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public List<String> getCategory() {
        return category;
    }
}
