package com.norlerel.db;

/**
 * Entity mapped to table "searchHistory".
 * A search keyword entered by the user.
 * keyword is DBHelper's column for the text MangaDbManager keeps in name.
 */
public class SearchHistory {

    private Long id;
    private String name;
    private String keyword;

    public SearchHistory() {
    }

    public SearchHistory(Long id, String name, String keyword) {
        this.id = id;
        this.name = name;
        this.keyword = keyword;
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

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
