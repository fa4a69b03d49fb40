package com.norlerel.model.recharge;

import com.norlerel.model.BaseModel;

/**
 * One record of the transaction list: a recharge (order id, money, goods) or a purchase (the
 * manga and chapter in info, goods), with its status and time.
 */
public class ModelTransaction extends BaseModel {
    private String orderId;
    private float money;
    private float goods;
    private int status;
    private long timestamp;
    private Info info;

    public String getOrderId() {
        return orderId;
    }

    public float getMoney() {
        return money;
    }

    public float getGoods() {
        return goods;
    }

    public int getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Info getInfo() {
        return info;
    }

    /**
     * The manga and chapter a purchase was made for.
     */
    public static class Info extends BaseModel {
        private String mangaName;
        private String chapterName;

        public String getMangaName() {
            return mangaName;
        }

        public String getChapterName() {
            return chapterName;
        }
    }
}
