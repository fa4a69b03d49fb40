/*
 * Carries only the nickname of a user on a question, as a BaseModel subtype. It stays null until
 * set.
 */
package com.norlerel.model.comment;

import com.norlerel.model.BaseModel;

public class ModelQuestionUser extends BaseModel {
    private String userNickName;

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }
}
