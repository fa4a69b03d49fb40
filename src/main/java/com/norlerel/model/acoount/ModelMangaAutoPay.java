/*
 * Pairs a manga id with a boolean status, as an item of ModelLogin's scheduleList. Status defaults
 * to false.
 */
package com.norlerel.model.acoount;

import com.norlerel.model.BaseModel;

public class ModelMangaAutoPay extends BaseModel {
    private String mangaId;
    private boolean status;

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
