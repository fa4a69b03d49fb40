package com.norlerel.db;

/**
 * Entity mapped to table "cache".
 * A serialized object (cached server reply) stored under a name.
 */
public class Cache {

    private Long id;
    private String name;
    private byte[] object;

    public Cache() {
    }

    public Cache(Long id, String name, byte[] object) {
        this.id = id;
        this.name = name;
        this.object = object;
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

    public byte[] getObject() {
        return object;
    }

    public void setObject(byte[] object) {
        this.object = object;
    }

}
