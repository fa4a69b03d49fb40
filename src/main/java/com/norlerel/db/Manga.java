package com.norlerel.db;

/**
 * Entity mapped to table "detailBase".
 * DBHelper's download record of one manga; no DAO in the tree is typed on it (DBHelper names MangaDetailBaseDao).
 */
public class Manga {

    private Long id;
    private String mangaId;
    private String name;
    private String cover;
    private String author;
    private String category;
    private String description;
    private Boolean favorites;
    private String statusText;
    private Integer readSpeed;
    private Integer state;
    private Integer chapterCount;
    private Integer downloadedCount;
    private Long timestamp;

    public Manga() {
    }

    public Manga(Long id, String mangaId, String name, String cover, String author, String category, String description, Boolean favorites, String statusText, Integer readSpeed, Integer state, Integer chapterCount, Integer downloadedCount, Long timestamp) {
        this.id = id;
        this.mangaId = mangaId;
        this.name = name;
        this.cover = cover;
        this.author = author;
        this.category = category;
        this.description = description;
        this.favorites = favorites;
        this.statusText = statusText;
        this.readSpeed = readSpeed;
        this.state = state;
        this.chapterCount = chapterCount;
        this.downloadedCount = downloadedCount;
        this.timestamp = timestamp;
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

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public Integer getReadSpeed() {
        return readSpeed;
    }

    public void setReadSpeed(Integer readSpeed) {
        this.readSpeed = readSpeed;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(Integer chapterCount) {
        this.chapterCount = chapterCount;
    }

    public Integer getDownloadedCount() {
        return downloadedCount;
    }

    public void setDownloadedCount(Integer downloadedCount) {
        this.downloadedCount = downloadedCount;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}
