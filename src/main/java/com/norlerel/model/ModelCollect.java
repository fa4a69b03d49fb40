/*
 * Pairs a manga id with a long timestamp; until they are set, the id is null and the timestamp is
 * zero.
 */
package com.norlerel.model;

public class ModelCollect extends BaseModel {
    private String mangaId;
    private long timestamp;

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
