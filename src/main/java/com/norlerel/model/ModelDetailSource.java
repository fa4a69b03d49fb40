/*
 * Groups a list of ModelDetailSourceItem entries with a book count and a country string.
 */
package com.norlerel.model;

import java.util.List;

public class ModelDetailSource extends BaseModel {
    /**
     * Stored separately from list; nothing here checks it against the list's size.
     */
    private int bookCount;
    private String country;
    private List<ModelDetailSourceItem> list;

    public int getBookCount() {
        return bookCount;
    }

    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public List<ModelDetailSourceItem> getList() {
        return list;
    }

    public void setList(List<ModelDetailSourceItem> list) {
        this.list = list;
    }
}
