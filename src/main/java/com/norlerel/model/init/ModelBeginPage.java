/*
 * Pairs a link content string with a ModelBeginPageAction. Both are stored as given with no
 * checks, so either can be null, and nothing keeps the two in step.
 */
package com.norlerel.model.init;

import com.norlerel.model.BaseModel;

public class ModelBeginPage extends BaseModel {
    private String linkContent;
    private ModelBeginPageAction action;

    public String getLinkContent() {
        return linkContent;
    }

    public void setLinkContent(String linkContent) {
        this.linkContent = linkContent;
    }

    public ModelBeginPageAction getAction() {
        return action;
    }

    public void setAction(ModelBeginPageAction action) {
        this.action = action;
    }
}
