/*
 * Holds one row of the favorite table as nullable wrapper fields. FavoriteDao fills it through the
 * fifteen-argument constructor when reading and reads the getters when writing, storing each null
 * field as SQL NULL.
 */
package com.norlerel.db;

/**
 * Entity mapped to table "favorite".
 * Also filled by Gson from the favourites list of the server.
 * isFavorite is the column DBHelper filters on where MangaDbManager uses isLocal.
 */
public class Favorite {

    /**
     * Row key, null until FavoriteDao.updateKeyAfterInsert sets it after an insert. mangaId is a
     * separate column with no UNIQUE constraint in the table, so the table itself allows two rows
     * with the same mangaId.
     */
    private Long id;
    private String mangaId;
    private String name;
    private String author;
    private String cover;
    private Integer chapterCount;
    private Integer lastChapterCount;
    private Integer readSpeed;
    private Integer readSpeedPosition;
    /**
     * FavoriteDao stores this field as INTEGER through bindLong and reads it back with getLong, so
     * the full long range round-trips; timestamp is handled the same way.
     */
    private Long readTime;
    private Long timestamp;
    private String token;
    /**
     * This field and isFavorite are stored as INTEGER 1 or 0 and read back as true for any
     * non-zero value. A null stays null, so code that checks them must handle three states.
     */
    private Boolean isLocal;
    private Boolean isFavorite;
    private Integer sourceId;

    public Favorite() {
    }

    /**
     * The parameter order is the table's column order 0 to 14, as read by FavoriteDao.readEntity;
     * any reordering here must be mirrored there.
     */
    public Favorite(Long id, String mangaId, String name, String author, String cover, Integer chapterCount, Integer lastChapterCount, Integer readSpeed, Integer readSpeedPosition, Long readTime, Long timestamp, String token, Boolean isLocal, Boolean isFavorite, Integer sourceId) {
        this.id = id;
        this.mangaId = mangaId;
        this.name = name;
        this.author = author;
        this.cover = cover;
        this.chapterCount = chapterCount;
        this.lastChapterCount = lastChapterCount;
        this.readSpeed = readSpeed;
        this.readSpeedPosition = readSpeedPosition;
        this.readTime = readTime;
        this.timestamp = timestamp;
        this.token = token;
        this.isLocal = isLocal;
        this.isFavorite = isFavorite;
        this.sourceId = sourceId;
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

    public Integer getLastChapterCount() {
        return lastChapterCount;
    }

    public void setLastChapterCount(Integer lastChapterCount) {
        this.lastChapterCount = lastChapterCount;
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

    public Long getReadTime() {
        return readTime;
    }

    public void setReadTime(Long readTime) {
        this.readTime = readTime;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the wrapper, so unboxing it in a condition throws when the row's IS_LOCAL column was
     * NULL.
     */
    public Boolean getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(Boolean isLocal) {
        this.isLocal = isLocal;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Integer getSourceId() {
        return sourceId;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

}
