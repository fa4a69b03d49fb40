/*
 * Holds one row of the latest table in boxed fields, so a NULL column comes back as null rather
 * than 0. LatestDao builds instances through the eight-argument constructor in column order and
 * writes them back through the getters.
 */
package com.norlerel.db;

/**
 * Entity mapped to table "latest".
 * A row of the latest updates; also filled by Gson from the server.
 */
public class Latest {

    /**
     * Null until the row is inserted; LatestDao then sets it to the new row id.
     */
    private Long id;
    private String mangaId;
    private String name;
    private String author;
    private String cover;
    private Integer chapterCount;
    private Long timestamp;
    private Long updateTime;

    /**
     * Leaves every field null, for code that creates a Latest and fills it through setters.
     */
    public Latest() {
    }

    /**
     * Argument order must match the column order LatestDao.readEntity passes, id first and
     * updateTime last.
     */
    public Latest(Long id, String mangaId, String name, String author, String cover, Integer chapterCount, Long timestamp, Long updateTime) {
        this.id = id;
        this.mangaId = mangaId;
        this.name = name;
        this.author = author;
        this.cover = cover;
        this.chapterCount = chapterCount;
        this.timestamp = timestamp;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Integer getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(Integer chapterCount) {
        this.chapterCount = chapterCount;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
