/*
 * Holds one row of the hotSearch table, a generated id and a keyword name, both nullable;
 * HotSearchDao maps them to columns 0 and 1.
 */
package com.norlerel.db;

/**
 * Entity mapped to table "hotSearch".
 * A hot search keyword.
 */
public class HotSearch {

    private Long id;
    private String name;

    public HotSearch() {
    }

    public HotSearch(Long id, String name) {
        this.id = id;
        this.name = name;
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

}
