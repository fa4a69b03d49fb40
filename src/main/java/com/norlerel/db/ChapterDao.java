/*
 * Stores and loads Chapter objects in the ten-column "chapter" table through greenDAO's
 * AbstractDao. bindValues writes each non-null field at positions 1 to 10, readEntity reads
 * columns offset+0 to offset+9 back into a new or existing Chapter, and updateKeyAfterInsert
 * copies the generated row id into the entity. Boolean fields are stored as INTEGER 1 or 0. The
 * column order in Properties, createTable, both bindValues methods and both readEntity methods has
 * to stay the same, because each addresses columns by position.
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
 * DAO for table "chapter".
 */
public class ChapterDao extends AbstractDao<Chapter, Long> {

    public static final String TABLENAME = "chapter";

    /**
     * Properties of entity Chapter.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property ordinal equals its cursor offset and is one less than its bind position.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MangaId = new Property(1, String.class, "mangaId", false, "MANGA_ID");
        public final static Property ChapterIndex = new Property(2, Integer.class, "chapterIndex", false, "CHAPTER_INDEX");
        public final static Property ChapterName = new Property(3, String.class, "chapterName", false, "CHAPTER_NAME");
        public final static Property DownloadState = new Property(4, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property IsRead = new Property(5, Boolean.class, "isRead", false, "IS_READ");
        /**
         * INDEX is an SQL keyword, so createTable quotes every column name, including this one.
         */
        public final static Property Index = new Property(6, Integer.class, "index", false, "INDEX");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property State = new Property(8, Integer.class, "state", false, "STATE");
        public final static Property Flagged = new Property(9, Boolean.class, "flagged", false, "FLAGGED");
    }


    public ChapterDao(DaoConfig config) {
        super(config);
    }

    /**
     * This constructor takes a DaoSessionSD, not the DaoSession that CacheDao's constructor takes.
     */
    public ChapterDao(DaoConfig config, DaoSessionSD daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column other than _id accepts NULL, and there is no unique constraint, so the
        // table itself allows several rows with the same MANGA_ID and CHAPTER_INDEX.
        db.execSQL("CREATE TABLE " + constraint + "\"chapter\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MANGA_ID\" TEXT," + // 1: mangaId
                "\"CHAPTER_INDEX\" INTEGER," + // 2: chapterIndex
                "\"CHAPTER_NAME\" TEXT," + // 3: chapterName
                "\"DOWNLOAD_STATE\" INTEGER," + // 4: downloadState
                "\"IS_READ\" INTEGER," + // 5: isRead
                "\"INDEX\" INTEGER," + // 6: index
                "\"NAME\" TEXT," + // 7: name
                "\"STATE\" INTEGER," + // 8: state
                "\"FLAGGED\" INTEGER);"); // 9: flagged
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"chapter\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Chapter entity) {
        // Clearing first leaves the parameter of each null field unbound, and therefore NULL,
        // instead of carrying over a value from a previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // With no id bound, insertion lets AUTOINCREMENT choose the key.
            stmt.bindLong(1, id);
        }
 
        String mangaId = entity.getMangaId();
        if (mangaId != null) {
            stmt.bindString(2, mangaId);
        }
 
        Integer chapterIndex = entity.getChapterIndex();
        if (chapterIndex != null) {
            // Integer fields are widened to long for bindLong and read back with getInt.
            stmt.bindLong(3, chapterIndex);
        }
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(4, chapterName);
        }
 
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(5, downloadState);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // A Boolean is stored as 1L or 0L, and a null Boolean leaves the column NULL.
            stmt.bindLong(6, isRead ? 1L: 0L);
        }
 
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(7, index);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(9, state);
        }
 
        Boolean flagged = entity.getFlagged();
        if (flagged != null) {
            stmt.bindLong(10, flagged ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Chapter entity) {
        // This is the SQLiteStatement twin of the method above, and both must bind the same
        // positions in the same way.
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
 
        String chapterName = entity.getChapterName();
        if (chapterName != null) {
            stmt.bindString(4, chapterName);
        }
 
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(5, downloadState);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            stmt.bindLong(6, isRead ? 1L: 0L);
        }
 
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(7, index);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }
 
        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(9, state);
        }
 
        Boolean flagged = entity.getFlagged();
        if (flagged != null) {
            stmt.bindLong(10, flagged ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of _id in the cursor, so this also works for rows whose chapter
        // columns start after other columns.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Chapter readEntity(Cursor cursor, int offset) {
        // The arguments follow the Chapter constructor's order, so each column's value lands in
        // the field of the same ordinal.
        Chapter entity = new Chapter( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mangaId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // chapterIndex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // chapterName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // downloadState
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isRead
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // index
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // name
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // state
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0 // flagged
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Chapter entity, int offset) {
        // This refills an existing entity and overwrites every field, so a NULL column sets the
        // field to null rather than keeping its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChapterIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setChapterName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDownloadState(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setIsRead(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setIndex(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setState(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setFlagged(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Chapter entity, long rowId) {
        // After an insert, the entity takes the generated row id, so later updates address that
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Chapter entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Chapter entity) {
        // This is true once an id exists, whether the caller set it or an insert assigned it.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows chapters to be updated in place.
        return true;
    }
    
}
