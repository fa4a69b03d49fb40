/*
 * Holds one row of the history table as a mutable bean. HistoryDao builds instances from cursor
 * rows through the full constructor, fills existing ones through the setters, and reads the
 * getters back when it binds insert and update statements. Every field is a boxed type, so a SQL
 * NULL column arrives as null rather than zero.
 */
package com.norlerel.db;

/**
 * Entity mapped to table "history".
 * One row per manga read; a higher id is a later read.
 */
public class History {

    /**
     * Stays null until the row is inserted; HistoryDao.updateKeyAfterInsert then stores the
     * generated row id here. HistoryDao.hasKey treats null as having no key.
     */
    private Long id;
    private String mangaId;
    private String name;
    private String author;
    private String cover;
    private Integer chapterCount;
    private Integer readSpeed;
    private Integer readSpeedPosition;

    public History() {
    }

    /**
     * The argument order is the column order 0 to 7 used by HistoryDao.readEntity, so a reordered
     * parameter list would silently swap values of the same type, such as name and author.
     */
    public History(Long id, String mangaId, String name, String author, String cover, Integer chapterCount, Integer readSpeed, Integer readSpeedPosition) {
        this.id = id;
        this.mangaId = mangaId;
        this.name = name;
        this.author = author;
        this.cover = cover;
        this.chapterCount = chapterCount;
        this.readSpeed = readSpeed;
        this.readSpeedPosition = readSpeedPosition;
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

    public Integer getReadSpeed() {
        return readSpeed;
    }

    public void setReadSpeed(Integer readSpeed) {
        this.readSpeed = readSpeed;
    }

    public Integer getReadSpeedPosition() {
        return readSpeedPosition;
    }

    public void setReadSpeedPosition(Integer readSpeedPosition) {
        this.readSpeedPosition = readSpeedPosition;
    }

}
