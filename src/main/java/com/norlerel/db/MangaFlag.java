/*
 * Holds one row of the mangaFlag table: an id key, a mangaId string and two Boolean flags. Both
 * flags start false when an object is built by the no-argument or id-only constructor, but the
 * full constructor and the setters may set them to null, which the DAO stores as SQL NULL.
 */
package com.norlerel.db;

/**
 * Entity mapped to table "mangaFlag".
 */
public class MangaFlag {

    private Long id;
    private String mangaId;
    private Boolean isAdInit = false;
    private Boolean isFavIntro = false;

    public MangaFlag() {
    }

    public MangaFlag(Long id) {
        this.id = id;
    }

    public MangaFlag(Long id, String mangaId, Boolean isAdInit, Boolean isFavIntro) {
        this.id = id;
        this.mangaId = mangaId;
        this.isAdInit = isAdInit;
        this.isFavIntro = isFavIntro;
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

    public Boolean getIsAdInit() {
        return isAdInit;
    }

    public void setIsAdInit(Boolean isAdInit) {
        this.isAdInit = isAdInit;
    }

    public Boolean getIsFavIntro() {
        return isFavIntro;
    }

    public void setIsFavIntro(Boolean isFavIntro) {
        this.isFavIntro = isFavIntro;
    }

}
