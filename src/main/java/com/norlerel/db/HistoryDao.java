/*
 * Maps History beans to the history table through greenDAO's AbstractDao, with the Long id as key.
 * createTable and dropTable build the schema SQL. The two bindValues overloads copy an entity into
 * an insert or update statement, with parameter n holding column n-1. The readEntity and readKey
 * methods go the other way, reading from a cursor starting at a given column offset.
 * updateKeyAfterInsert, getKey and hasKey keep the entity's id in step with the row id.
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
 * DAO for table "history".
 */
public class HistoryDao extends AbstractDao<History, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "history";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. Ordinal n is both cursor offset + n in readEntity and statement parameter n
         * + 1 in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MangaId = new Property(1, String.class, "mangaId", false, "MANGA_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Author = new Property(3, String.class, "author", false, "AUTHOR");
        public final static Property Cover = new Property(4, String.class, "cover", false, "COVER");
        public final static Property ChapterCount = new Property(5, Integer.class, "chapterCount", false, "CHAPTER_COUNT");
        public final static Property ReadSpeed = new Property(6, Integer.class, "readSpeed", false, "READ_SPEED");
        public final static Property ReadSpeedPosition = new Property(7, Integer.class, "readSpeedPosition", false, "READ_SPEED_POSITION");
    }


    public HistoryDao(DaoConfig config) {
        super(config);
    }

    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space keeps the SQL valid when the clause is inserted before the quoted
        // name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite picks the _id when NULL is inserted for it and does not reuse
        // the ids of deleted rows, so later inserts always get higher ids.
        db.execSQL("CREATE TABLE " + constraint + "\"history\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MANGA_ID\" TEXT," + // 1: mangaId
                "\"NAME\" TEXT," + // 2: name
                "\"AUTHOR\" TEXT," + // 3: author
                "\"COVER\" TEXT," + // 4: cover
                "\"CHAPTER_COUNT\" INTEGER," + // 5: chapterCount
                "\"READ_SPEED\" INTEGER," + // 6: readSpeed
                "\"READ_SPEED_POSITION\" INTEGER);"); // 7: readSpeedPosition
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"history\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, History entity) {
        // Clearing first matters because a reused statement keeps its last bindings. Without it,
        // an entity with a null field would inherit the previous entity's value instead of binding
        // NULL.
        stmt.clearBindings();
 
        // A null id is left unbound and so inserts as NULL, which lets SQLite assign the next row
        // id.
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
            // The Integer is unboxed and widened to long. SQLite keeps it as an INTEGER, and
            // readEntity reads it back with getInt.
            stmt.bindLong(6, chapterCount);
        }
 
        Integer readSpeed = entity.getReadSpeed();
        if (readSpeed != null) {
            stmt.bindLong(7, readSpeed);
        }
 
        Integer readSpeedPosition = entity.getReadSpeedPosition();
        if (readSpeedPosition != null) {
            stmt.bindLong(8, readSpeedPosition);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, History entity) {
        // Same bindings as the DatabaseStatement overload, for the raw Android statement type; the
        // two must change together.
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
 
        Integer readSpeed = entity.getReadSpeed();
        if (readSpeed != null) {
            stmt.bindLong(7, readSpeed);
        }
 
        Integer readSpeedPosition = entity.getReadSpeedPosition();
        if (readSpeedPosition != null) {
            stmt.bindLong(8, readSpeedPosition);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the block, so with offset 2 it is read from cursor
        // column 2.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public History readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before being read, because getLong and getInt would
        // return 0 for NULL. For example, a row with no CHAPTER_COUNT gives chapterCount null, not
        // 0.
        History entity = new History( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mangaId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // author
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // cover
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // chapterCount
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // readSpeed
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7) // readSpeedPosition
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        // Refills an existing bean in place with the same column mapping as the constructor form.
        // Every field is overwritten, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAuthor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCover(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChapterCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setReadSpeed(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setReadSpeedPosition(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(History entity, long rowId) {
        // Called after an insert so that the bean carries the generated id. A later update or
        // delete then addresses the same row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(History entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(History entity) {
        // Unlike getKey, this reads the entity without a null check, so callers must pass a
        // non-null entity.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets rows of this table be updated through this DAO.
        return true;
    }
    
}
