package com.norlerel.db;

/**
 * Entity mapped to table "cache".
 * DBHelper's cached bytes under a name; no DAO in the tree is typed on it (DBHelper names CacheDao).
 */
public class CacheRecord {

    private Long id;
    private String name;
    private byte[] data;

    public CacheRecord() {
    }

    public CacheRecord(Long id, String name, byte[] data) {
        this.id = id;
        this.name = name;
        this.data = data;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
