/*
 * Header data for one result section: a source name and how many results fall in that section.
 */
package com.norlerel.activities.search;

public class SearchGroup {
    private String name = "";
    private int count = 0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
