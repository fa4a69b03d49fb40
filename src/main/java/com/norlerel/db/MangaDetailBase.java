/*
 * Holds one record of the detailBase table: identifying and descriptive fields for a manga, a
 * favorites flag, and the download bookkeeping in downloadState, successNumber, taskDetailNumber
 * and taskTime. Every field the constructor takes is boxed, so each can be null, while storage is
 * a primitive long that the constructor never sets.
 */
package com.norlerel.db;

/**
 * Entity mapped to table "detailBase".
 * The download record of one manga (state codes as in Chapter).
 */
public class MangaDetailBase {

    /**
     * Null until the record is inserted and given a row id.
     */
    private Long id;
    private String mangaId;
    private String name;
    private String cover;
    private String author;
    private String category;
    private String description;
    /**
     * A Boolean rather than a boolean, so null is a possible third value alongside true and false.
     */
    private Boolean favorites;
    private String state;
    private Integer readSpeed;
    /**
     * A new record starts at -1 (not queued): MangaDbManager.updateTaskCount unboxes it before the
     * first state is stored.
     */
    private Integer downloadState = -1;
    private Integer successNumber;
    private Integer taskDetailNumber;
    private Long taskTime;
    /** Size in bytes of the downloaded files, filled in by the downloads screen; not stored. */
    private long storage;

    /**
     * Leaves downloadState at -1 and storage at 0, with every other field null.
     */
    public MangaDetailBase() {
    }

    /**
     * Takes a value for every field except storage, which therefore stays 0 on objects built here.
     */
    public MangaDetailBase(Long id, String mangaId, String name, String cover, String author, String category, String description, Boolean favorites, String state, Integer readSpeed, Integer downloadState, Integer successNumber, Integer taskDetailNumber, Long taskTime) {
        this.id = id;
        this.mangaId = mangaId;
        this.name = name;
        this.cover = cover;
        this.author = author;
        this.category = category;
        this.description = description;
        this.favorites = favorites;
        this.state = state;
        this.readSpeed = readSpeed;
        // This replaces the -1 default with whatever is passed, including null.
        this.downloadState = downloadState;
        this.successNumber = successNumber;
        this.taskDetailNumber = taskDetailNumber;
        this.taskTime = taskTime;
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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getFavorites() {
        return favorites;
    }

    public void setFavorites(Boolean favorites) {
        this.favorites = favorites;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Integer getReadSpeed() {
        return readSpeed;
    }

    public void setReadSpeed(Integer readSpeed) {
        this.readSpeed = readSpeed;
    }

    /**
     * Can return null when the record came from the full constructor with a null argument, and
     * unboxing that null throws NullPointerException.
     */
    public Integer getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(Integer downloadState) {
        this.downloadState = downloadState;
    }

    public Integer getSuccessNumber() {
        return successNumber;
    }

    public void setSuccessNumber(Integer successNumber) {
        this.successNumber = successNumber;
    }

    public Integer getTaskDetailNumber() {
        return taskDetailNumber;
    }

    public void setTaskDetailNumber(Integer taskDetailNumber) {
        this.taskDetailNumber = taskDetailNumber;
    }

    public Long getTaskTime() {
        return taskTime;
    }

    public void setTaskTime(Long taskTime) {
        this.taskTime = taskTime;
    }

    /**
     * Defaults to 0 until setStorage is called.
     */
    public long getStorage() {
        return storage;
    }

    public void setStorage(long storage) {
        this.storage = storage;
    }

}
