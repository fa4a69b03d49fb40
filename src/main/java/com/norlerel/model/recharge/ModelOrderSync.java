/*
 * Holds the result of an order sync: a list of per-order results, a timestamp kept as text, three
 * float balances and a list of books. It only stores and returns values through paired getters and
 * setters with no validation, and every field starts as null or 0 until it is set.
 */
package com.norlerel.model.recharge;

import com.norlerel.model.BaseModel;

import java.util.List;

public class ModelOrderSync extends BaseModel {
    private List<ModelOrderSyncResult> list;
    /**
     * Stored as a String, so no parsing, format check or time zone handling happens here.
     */
    private String timestamp;

    private float newGoods;
    private float goods;
    private float giftGoods;
    private List<ModelOrderSyncBook> bookList;


    public List<ModelOrderSyncResult> getList() {
        return list;
    }

    public void setList(List<ModelOrderSyncResult> list) {
        this.list = list;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public float getNewGoods() {
        return newGoods;
    }

    public void setNewGoods(float newGoods) {
        this.newGoods = newGoods;
    }

    public float getGoods() {
        return goods;
    }

    public void setGoods(float goods) {
        this.goods = goods;
    }

    public float getGiftGoods() {
        return giftGoods;
    }

    public void setGiftGoods(float giftGoods) {
        this.giftGoods = giftGoods;
    }

    public List<ModelOrderSyncBook> getBookList() {
        return bookList;
    }

    public void setBookList(List<ModelOrderSyncBook> bookList) {
        this.bookList = bookList;
    }
}
