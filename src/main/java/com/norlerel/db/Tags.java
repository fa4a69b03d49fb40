/*
 * Holds one row of the tags table as seven boxed fields, each of which may be null, with a
 * no-argument constructor and an all-fields constructor. TagsDao copies it column by column,
 * following the field order of the full constructor.
 */
package com.norlerel.db;

/**
 * Entity mapped to table "tags".
 * A category tag of one source; also filled by Gson from the server.
 * updateTime is read by DBHelper only.
 */
public class Tags {

    /**
     * Null until the row is inserted. TagsDao.updateKeyAfterInsert then stores the new row id
     * here, and TagsDao.hasKey checks this field for null.
     */
    private Long id;
    private Integer sourceId;
    private String name;
    private String cover;
    private Integer type;
    private Integer count;
    private Long updateTime;

    public Tags() {
    }

    /**
     * The parameters follow the column order 0 to 6, and TagsDao.readEntity depends on this order
     * when it builds an entity from a cursor.
     */
    public Tags(Long id, Integer sourceId, String name, String cover, Integer type, Integer count, Long updateTime) {
        this.id = id;
        this.sourceId = sourceId;
        this.name = name;
        this.cover = cover;
        this.type = type;
        this.count = count;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSourceId() {
        return sourceId;
    }

    public void setSourceId(Integer sourceId) {
        this.sourceId = sourceId;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
