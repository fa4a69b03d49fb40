/*
 * Section-header data for the result grid: a source name and how many results belong to it,
 * defaulting to an empty name and zero.
 */
package com.norlerel.activities.search;

public class SearchResultGroup {
    private String sourceName = "";
    private int count = 0;

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
