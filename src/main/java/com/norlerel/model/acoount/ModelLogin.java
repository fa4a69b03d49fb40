package com.norlerel.model.acoount;

import com.norlerel.model.BaseModel;

import java.util.List;

/**
 * Login result with a token, the server time, the user's goods and the mangas set to auto-pay. No
 * setters exist.
 */
public class ModelLogin extends BaseModel {
    private String token;
    private long serverTime;
    private float goods;
    private float giftGoods;
    private List<ModelMangaAutoPay> scheduleList;

    public String getToken() {
        return token;
    }

    public long getServerTime() {
        return serverTime;
    }

    public float getGoods() {
        return goods;
    }

    public float getGiftGoods() {
        return giftGoods;
    }

    public List<ModelMangaAutoPay> getScheduleList() {
        return scheduleList;
    }

}
