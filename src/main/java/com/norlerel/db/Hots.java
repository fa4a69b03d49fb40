/*
 * Holds one row of the hots table as a mutable bean that HotsDao reads and writes. All fields are
 * boxed, so values missing from the database or from the parsed server data stay null.
 */
package com.norlerel.db;

/**
 * Entity mapped to table "hots".
 * A row of the hot list; also filled by Gson from the server.
 */
public class Hots {

    /**
     * Set by HotsDao.updateKeyAfterInsert once the row is inserted; null means the bean has no row
     * key yet.
     */
    private Long id;
    private String mangaId;
    private String name;
    private String author;
    private String cover;
    /**
     * A Long stored in the INTEGER column RANK and read back with getLong, so values beyond the
     * int range survive the round trip.
     */
    private Long rank;

    /**
     * The no-argument constructor lets Gson create an instance before it sets the fields.
     */
    public Hots() {
    }

    /**
     * The parameter order follows the columns 0 to 5 that HotsDao.readEntity passes in.
     */
    public Hots(Long id, String mangaId, String name, String author, String cover, Long rank) {
        this.id = id;
        this.mangaId = mangaId;
        this.name = name;
        this.author = author;
        this.cover = cover;
        this.rank = rank;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Long getRank() {
        return rank;
    }

    public void setRank(Long rank) {
        this.rank = rank;
    }

}
