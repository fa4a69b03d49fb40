/*
 * Maps Favorite objects to rows of the favorite table for greenDAO. createTable and dropTable
 * manage the table, the two bindValues overloads copy an entity's fifteen fields into an insert or
 * update statement, and readKey and the two readEntity methods rebuild entities from a cursor row.
 * The layout is kept by position, so the Properties ordinals 0 to 14, the CREATE TABLE column
 * order, the one-based bind indexes 1 to 15 and the cursor offsets must all agree. DaoSession
 * builds one instance per session from a cloned config, and DaoMaster creates and drops the table
 * along with the other offline tables.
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
 * DAO for table "favorite".
 */
public class FavoriteDao extends AbstractDao<Favorite, Long> {

    /**
     * Must stay equal to the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "favorite";

    /**
     * Properties of entity Favorite.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used as the cursor offset in readEntity, and
         * the last is the SQL column name; true marks _id as the primary key. QueryBuilder
         * conditions refer to columns through these constants.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MangaId = new Property(1, String.class, "mangaId", false, "MANGA_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Author = new Property(3, String.class, "author", false, "AUTHOR");
        public final static Property Cover = new Property(4, String.class, "cover", false, "COVER");
        public final static Property ChapterCount = new Property(5, Integer.class, "chapterCount", false, "CHAPTER_COUNT");
        public final static Property LastChapterCount = new Property(6, Integer.class, "lastChapterCount", false, "LAST_CHAPTER_COUNT");
        public final static Property ReadSpeed = new Property(7, Integer.class, "readSpeed", false, "READ_SPEED");
        public final static Property ReadSpeedPosition = new Property(8, Integer.class, "readSpeedPosition", false, "READ_SPEED_POSITION");
        public final static Property ReadTime = new Property(9, Long.class, "readTime", false, "READ_TIME");
        public final static Property Timestamp = new Property(10, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Token = new Property(11, String.class, "token", false, "TOKEN");
        public final static Property IsLocal = new Property(12, Boolean.class, "isLocal", false, "IS_LOCAL");
        public final static Property IsFavorite = new Property(13, Boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property SourceId = new Property(14, Integer.class, "sourceId", false, "SOURCE_ID");
    }


    public FavoriteDao(DaoConfig config) {
        super(config);
    }

    /**
     * This is the constructor DaoSession uses; it passes itself so that greenDAO can reach the
     * session from this DAO.
     */
    public FavoriteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With IF NOT EXISTS, creating the table again on an existing file succeeds.
        // DaoMaster.OpenHelper passes false and relies on the table being absent.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The Boolean fields are declared INTEGER because SQLite has no boolean column type;
        // bindValues stores them as 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"favorite\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MANGA_ID\" TEXT," + // 1: mangaId
                "\"NAME\" TEXT," + // 2: name
                "\"AUTHOR\" TEXT," + // 3: author
                "\"COVER\" TEXT," + // 4: cover
                "\"CHAPTER_COUNT\" INTEGER," + // 5: chapterCount
                "\"LAST_CHAPTER_COUNT\" INTEGER," + // 6: lastChapterCount
                "\"READ_SPEED\" INTEGER," + // 7: readSpeed
                "\"READ_SPEED_POSITION\" INTEGER," + // 8: readSpeedPosition
                "\"READ_TIME\" INTEGER," + // 9: readTime
                "\"TIMESTAMP\" INTEGER," + // 10: timestamp
                "\"TOKEN\" TEXT," + // 11: token
                "\"IS_LOCAL\" INTEGER," + // 12: isLocal
                "\"IS_FAVORITE\" INTEGER," + // 13: isFavorite
                "\"SOURCE_ID\" INTEGER);"); // 14: sourceId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws. DevOpenHelper reaches
        // this method through dropAllTables with true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"favorite\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Favorite entity) {
        // The statement is reused across entities, so a field skipped below as null would
        // otherwise keep the previous entity's bound value instead of being written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // The bind index is the column ordinal plus one. A null id leaves the key NULL, so
            // SQLite assigns the next AUTOINCREMENT value on insert.
            stmt.bindLong(1, id);
        }
 
        String mangaId = entity.getMangaId();
        if (mangaId != null) {
            stmt.bindString(2, mangaId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        Integer chapterCount = entity.getChapterCount();
        if (chapterCount != null) {
            // Integer fields are widened and bound with bindLong; for example, a chapterCount of
            // 12 is stored as INTEGER 12.
            stmt.bindLong(6, chapterCount);
        }
 
        Integer lastChapterCount = entity.getLastChapterCount();
        if (lastChapterCount != null) {
            stmt.bindLong(7, lastChapterCount);
        }
 
        Integer readSpeed = entity.getReadSpeed();
        if (readSpeed != null) {
            stmt.bindLong(8, readSpeed);
        }
 
        Integer readSpeedPosition = entity.getReadSpeedPosition();
        if (readSpeedPosition != null) {
            stmt.bindLong(9, readSpeedPosition);
        }
 
        Long readTime = entity.getReadTime();
        if (readTime != null) {
            // readTime and timestamp are already long, so they are bound without any conversion.
            stmt.bindLong(10, readTime);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(11, timestamp);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(12, token);
        }
 
        Boolean isLocal = entity.getIsLocal();
        if (isLocal != null) {
            // true is written as 1 and false as 0. readEntity reverses this with getShort != 0, so
            // a stored 1 comes back as true and a stored 0 as false.
            stmt.bindLong(13, isLocal ? 1L: 0L);
        }
 
        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindLong(14, isFavorite ? 1L: 0L);
        }
 
        Integer sourceId = entity.getSourceId();
        if (sourceId != null) {
            // The last bind index is 15, matching SOURCE_ID at ordinal 14.
            stmt.bindLong(15, sourceId);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload on a raw Android SQLiteStatement. The two must be
     * edited together, or rows written by the two paths would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Favorite entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mangaId = entity.getMangaId();
        if (mangaId != null) {
            stmt.bindString(2, mangaId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(4, author);
        }
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(5, cover);
        }
 
        Integer chapterCount = entity.getChapterCount();
        if (chapterCount != null) {
            stmt.bindLong(6, chapterCount);
        }
 
        Integer lastChapterCount = entity.getLastChapterCount();
        if (lastChapterCount != null) {
            stmt.bindLong(7, lastChapterCount);
        }
 
        Integer readSpeed = entity.getReadSpeed();
        if (readSpeed != null) {
            stmt.bindLong(8, readSpeed);
        }
 
        Integer readSpeedPosition = entity.getReadSpeedPosition();
        if (readSpeedPosition != null) {
            stmt.bindLong(9, readSpeedPosition);
        }
 
        Long readTime = entity.getReadTime();
        if (readTime != null) {
            stmt.bindLong(10, readTime);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(11, timestamp);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(12, token);
        }
 
        Boolean isLocal = entity.getIsLocal();
        if (isLocal != null) {
            stmt.bindLong(13, isLocal ? 1L: 0L);
        }
 
        Boolean isFavorite = entity.getIsFavorite();
        if (isFavorite != null) {
            stmt.bindLong(14, isFavorite ? 1L: 0L);
        }
 
        Integer sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindLong(15, sourceId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so with offset 0 the key is
        // column 0 and with offset 5 it is column 5. A NULL key gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Favorite readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull first, so a NULL value becomes a null field rather
        // than whatever the typed getter returns. IS_LOCAL and IS_FAVORITE are read with getShort,
        // and any non-zero value, such as 1 or 2, becomes true.
        Favorite entity = new Favorite( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mangaId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // author
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // chapterCount
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // lastChapterCount
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // readSpeed
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // readSpeedPosition
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // readTime
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // timestamp
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // token
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isLocal
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // isFavorite
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14) // sourceId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Favorite entity, int offset) {
        // Refills an existing Favorite in place with the same column mapping, for example when
        // greenDAO refreshes an entity it already holds.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChapterCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setLastChapterCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setReadSpeed(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setReadSpeedPosition(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setReadTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setTimestamp(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setToken(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // Same boolean rule as in the constructor path: NULL becomes null, 0 becomes false and any
        // other value becomes true.
        entity.setIsLocal(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setIsFavorite(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setSourceId(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Favorite entity, long rowId) {
        // Copies the insert's row ID into the entity, so the same object can then be updated or
        // deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Favorite entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Favorite entity) {
        // greenDAO's save inserts an entity whose id is null and updates one whose id is set.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update and refresh favorite rows through their entities.
        return true;
    }
    
}
