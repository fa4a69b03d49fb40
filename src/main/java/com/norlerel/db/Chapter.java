/*
 * Plain entity for one row of the "chapter" table, read and written by ChapterDao. Every field is
 * a boxed type so that a NULL column can come back as null rather than a default value. The full
 * constructor takes its arguments in column order, which is how ChapterDao.readEntity builds an
 * entity from a cursor row.
 */
package com.norlerel.db;

/**
 * Entity mapped to table "chapter".
 * A chapter of a manga with its download state (-2 failed, -1 not queued, 0 waiting, 1 done, 2 downloading,
 * 3 queued, 4 paused).
 * index, name, state and flagged are the columns DBHelper uses for the same ideas.
 */
public class Chapter {

    /**
     * This stays null until an insert, when ChapterDao.updateKeyAfterInsert sets it to the new row
     * id.
     */
    private Long id;
    private String mangaId;
    private Integer chapterIndex;
    private String chapterName;
    private Integer downloadState;
    /**
     * This is stored as INTEGER 1 or 0 and read back as true for any non-zero value.
     */
    private Boolean isRead;
    private Integer index;
    private String name;
    private Integer state;
    private Boolean flagged;

    public Chapter() {
    }

    /**
     * The parameters follow the column order ChapterDao reads in. Swapping two parameters of the
     * same type, such as chapterIndex and downloadState, would compile and still mix up the
     * values.
     */
    public Chapter(Long id, String mangaId, Integer chapterIndex, String chapterName, Integer downloadState, Boolean isRead, Integer index, String name, Integer state, Boolean flagged) {
        this.id = id;
        this.mangaId = mangaId;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        this.downloadState = downloadState;
        this.isRead = isRead;
        this.index = index;
        this.name = name;
        this.state = state;
        this.flagged = flagged;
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

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(Integer downloadState) {
        this.downloadState = downloadState;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Boolean getFlagged() {
        return flagged;
    }

    public void setFlagged(Boolean flagged) {
        this.flagged = flagged;
    }

}
