/*
 * Holds one row of the source table as plain boxed fields, so a NULL column reads back as null.
 * SourceDao builds instances through the ten-argument constructor in column order and writes them
 * through the getters.
 */
package com.norlerel.db;

/**
 * Entity mapped to table "source".
 * A content source; id is the source's own id from the server, so the table has no row key.
 * itemType and sourceId are the columns DBHelper queries.
 */
public class Source {

    /**
     * An Integer, not a Long, and not used as a key by SourceDao; it is written to the ID column
     * like any other value.
     */
    private Integer id;
    private String name;
    private String country;
    private Integer index;
    private Long bookCount;
    private Integer homeType;
    private String webSite;
    private String description;
    private String itemType;
    private Integer sourceId;

    /**
     * Leaves every field null, for code that creates a Source and fills it through setters.
     */
    public Source() {
    }

    /**
     * Argument order must match SourceDao.readEntity, id first and sourceId last.
     */
    public Source(Integer id, String name, String country, Integer index, Long bookCount, Integer homeType, String webSite, String description, String itemType, Integer sourceId) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.index = index;
        this.bookCount = bookCount;
        this.homeType = homeType;
        this.webSite = webSite;
        this.description = description;
        this.itemType = itemType;
        this.sourceId = sourceId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Long getBookCount() {
        return bookCount;
    }

    public void setBookCount(Long bookCount) {
        this.bookCount = bookCount;
    }

    public Integer getHomeType() {
        return homeType;
    }

    public void setHomeType(Integer homeType) {
        this.homeType = homeType;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public Integer getSourceId() {
        return sourceId;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
    }

}
