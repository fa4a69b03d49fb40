/*
 * One message made of title, content and action objects and a timestamp. It implements
 * Serializable so it can be written whole. Writing succeeds only if the title, content and action
 * objects it holds are serializable too. Because BaseModel is not Serializable, deserialization
 * uses BaseModel's implicit no-argument constructor. With no serialVersionUID declared, the JVM
 * computes one from the class shape.
 */
package com.norlerel.model.acoount;

import com.norlerel.model.BaseModel;

import java.io.Serializable;

public class ModelMsgDetail extends BaseModel implements Serializable {
    private ModelMsgTitle title;
    private ModelMsgContent content;
    private long timestamp;
    private ModelMsgAction action;

    public ModelMsgTitle getTitle() {
        return title;
    }

    public void setTitle(ModelMsgTitle title) {
        this.title = title;
    }

    public ModelMsgContent getContent() {
        return content;
    }

    public void setContent(ModelMsgContent content) {
        this.content = content;
    }

    public ModelMsgAction getAction() {
        return action;
    }

    public void setAction(ModelMsgAction action) {
        this.action = action;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
