/*
 * Maps ChapterDetail objects to rows of the chapterDetail table for greenDAO. The static methods
 * create and drop the table, the two bindValues overloads copy an entity's fields into an insert
 * or update statement, and readKey and readEntity rebuild entities from a cursor row. The layout
 * is kept by position: the Properties ordinals 0 to 6, the CREATE TABLE column order, the
 * one-based bind indexes 1 to 7 and the cursor offsets must all agree. DaoSessionSD builds one
 * instance per session from a cloned config.
 */
package com.norlerel.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "chapterDetail".
 */
public class ChapterDetailDao extends AbstractDao<ChapterDetail, Long> {

    /**
     * Must stay equal to the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "chapterDetail";

    /**
     * Properties of entity ChapterDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used as the cursor offset in readEntity, and
         * the last is the SQL column name. The true flag marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MangaId = new Property(1, String.class, "mangaId", false, "MANGA_ID");
        public final static Property ChapterIndex = new Property(2, Integer.class, "chapterIndex", false, "CHAPTER_INDEX");
        public final static Property ContentIndex = new Property(3, Integer.class, "contentIndex", false, "CONTENT_INDEX");
        public final static Property ContentUrl = new Property(4, String.class, "contentUrl", false, "CONTENT_URL");
        public final static Property DownloadState = new Property(5, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property Url = new Property(6, String.class, "url", false, "URL");
    }


    public ChapterDetailDao(DaoConfig config) {
        super(config);
    }

    /**
     * This is the constructor DaoSessionSD uses; it passes itself so that greenDAO can reach the
     * session from this DAO.
     */
    public ChapterDetailDao(DaoConfig config, DaoSessionSD daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, creating the table again on an existing file does not fail;
        // DaoMasterSD.createAllTables passes its flag straight through.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"chapterDetail\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MANGA_ID\" TEXT," + // 1: mangaId
                "\"CHAPTER_INDEX\" INTEGER," + // 2: chapterIndex
                "\"CONTENT_INDEX\" INTEGER," + // 3: contentIndex
                "\"CONTENT_URL\" TEXT," + // 4: contentUrl
                "\"DOWNLOAD_STATE\" INTEGER," + // 5: downloadState
                "\"URL\" TEXT);"); // 6: url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"chapterDetail\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ChapterDetail entity) {
        // The statement is reused across entities, so a field skipped below as null would
        // otherwise keep the previous entity's bound value instead of being written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, so column ordinal n is bound at n + 1. A null id leaves
            // the key NULL, and SQLite then assigns the next AUTOINCREMENT value.
            stmt.bindLong(1, id);
        }
 
        String mangaId = entity.getMangaId();
        if (mangaId != null) {
            stmt.bindString(2, mangaId);
        }
 
        Integer chapterIndex = entity.getChapterIndex();
        if (chapterIndex != null) {
            stmt.bindLong(3, chapterIndex);
        }
 
        Integer contentIndex = entity.getContentIndex();
        if (contentIndex != null) {
            stmt.bindLong(4, contentIndex);
        }
 
        String contentUrl = entity.getContentUrl();
        if (contentUrl != null) {
            stmt.bindString(5, contentUrl);
        }
 
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(6, downloadState);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload on a raw Android SQLiteStatement. The two must be
     * edited together, or rows written by the two paths will differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ChapterDetail entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mangaId = entity.getMangaId();
        if (mangaId != null) {
            stmt.bindString(2, mangaId);
        }
 
        Integer chapterIndex = entity.getChapterIndex();
        if (chapterIndex != null) {
            stmt.bindLong(3, chapterIndex);
        }
 
        Integer contentIndex = entity.getContentIndex();
        if (contentIndex != null) {
            stmt.bindLong(4, contentIndex);
        }
 
        String contentUrl = entity.getContentUrl();
        if (contentUrl != null) {
            stmt.bindString(5, contentUrl);
        }
 
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(6, downloadState);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(7, url);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so with offset 2 the id
        // is read from column 2. A NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ChapterDetail readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull first, so a NULL column becomes a null field rather
        // than whatever getInt, getLong or getString returns.
        ChapterDetail entity = new ChapterDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mangaId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // chapterIndex
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // contentIndex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // contentUrl
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // downloadState
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // url
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ChapterDetail entity, int offset) {
        // Refills an existing object in place with the same column mapping, so greenDAO can
        // refresh an entity it already holds instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChapterIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setContentIndex(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setContentUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDownloadState(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ChapterDetail entity, long rowId) {
        // Writes the insert's row ID back into the entity, so a later update or delete of the same
        // object finds its row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ChapterDetail entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ChapterDetail entity) {
        // greenDAO's save inserts an entity whose id is null and updates one whose id is set.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh chapterDetail rows through their
        // entities.
        return true;
    }
    
}
