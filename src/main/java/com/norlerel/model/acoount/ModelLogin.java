/*
 * Holds a token string and a long server time, readable through getters only.
 */
package com.norlerel.model.acoount;

import com.norlerel.model.BaseModel;

public class ModelLogin extends BaseModel {
    private String token;
    private long serverTime;

    public String getToken() {
        return token;
    }

    public long getServerTime() {
        return serverTime;
    }

}
