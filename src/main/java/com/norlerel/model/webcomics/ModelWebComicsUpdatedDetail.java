/*
 * Read-only holder of one updated comic: its id, name, cover, coloured category tags, plain tags
 * and a timestamp. No setter or constructor here assigns the fields, so each getter returns null
 * or 0 unless the fields were filled elsewhere.
 */
package com.norlerel.model.webcomics;

import com.norlerel.model.BaseModel;

import java.util.List;

/**
 * One recently updated web comic.
 */
public class ModelWebComicsUpdatedDetail extends BaseModel {
    private String mangaId;
    private String name;
    private String cover;
    private List<ModelWebComicsUpdatedCategory> category;
    private List<String> tags;
    private long timestamp;

    public String getMangaId() {
        return mangaId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public List<ModelWebComicsUpdatedCategory> getCategory() {
        return category;
    }

    public List<String> getTags() {
        return tags;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
