/*
 * Holds one row of the issue table as a mutable bean, with an id, an Integer index and the issue
 * text. Every field is boxed and may be null.
 */
package com.norlerel.db;

/**
 * Entity mapped to table "issue".
 * A preset problem a reader can report.
 */
public class Issue {

    private Long id;
    private Integer index;
    private String content;

    public Issue() {
    }

    /**
     * Arguments follow the order id, index, content.
     */
    public Issue(Long id, Integer index, String content) {
        this.id = id;
        this.index = index;
        this.content = content;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
