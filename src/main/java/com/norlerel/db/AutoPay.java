package com.norlerel.db;

/**
 * Entity mapped to table "autoPay".
 * Whether paid chapters of a manga are bought automatically.
 */
public class AutoPay {

    private Long id;
    private String mangaId;
    private Boolean enabled;

    public AutoPay() {
    }

    public AutoPay(Long id, String mangaId, Boolean enabled) {
        this.id = id;
        this.mangaId = mangaId;
        this.enabled = enabled;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMangaId() {
        return mangaId;
    }

    public void setMangaId(String mangaId) {
        this.mangaId = mangaId;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

}
