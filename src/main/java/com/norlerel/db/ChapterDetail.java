/*
 * Holds one row of the chapterDetail table as plain fields with getters and setters.
 * ChapterDetailDao builds it through the seven-argument constructor when it reads rows, and reads
 * the getters back when it writes them. Every field is a wrapper type, so any of them can be null,
 * and a null field is stored as SQL NULL.
 */
package com.norlerel.db;

/**
 * Entity mapped to table "chapterDetail".
 * One page of a chapter to download.
 * url is DBHelper's column for the page address MangaDbManager keeps in contentUrl.
 */
public class ChapterDetail {

    /**
     * Row key. It stays null until ChapterDetailDao.updateKeyAfterInsert copies in the row ID
     * after an insert, and the DAO treats a null id as an entity that has no key yet.
     */
    private Long id;
    private String mangaId;
    private Integer chapterIndex;
    private Integer contentIndex;
    private String contentUrl;
    private Integer downloadState;
    private String url;

    public ChapterDetail() {
    }

    /**
     * The argument order matches the column order 0 to 6 that ChapterDetailDao.readEntity reads,
     * so any reordering here must be mirrored there.
     */
    public ChapterDetail(Long id, String mangaId, Integer chapterIndex, Integer contentIndex, String contentUrl, Integer downloadState, String url) {
        this.id = id;
        this.mangaId = mangaId;
        this.chapterIndex = chapterIndex;
        this.contentIndex = contentIndex;
        this.contentUrl = contentUrl;
        this.downloadState = downloadState;
        this.url = url;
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

    public Integer getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(Integer chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public Integer getContentIndex() {
        return contentIndex;
    }

    public void setContentIndex(Integer contentIndex) {
        this.contentIndex = contentIndex;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(Integer downloadState) {
        this.downloadState = downloadState;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
