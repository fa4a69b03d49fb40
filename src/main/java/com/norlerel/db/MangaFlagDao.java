/*
 * Maps MangaFlag objects to rows of the SQLite table mangaFlag for greenDAO, in the same pattern
 * as the detailBase DAO: schema creation and removal, statement binding for writes, and cursor
 * reading for queries. The four columns keep one order shared by Properties, the CREATE statement,
 * the 1-based bind indexes and the 0-based cursor offsets. The two Boolean flags are stored as
 * INTEGER 1 or 0, and null fields as SQL NULL.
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
 * DAO for table "mangaFlag".
 */
public class MangaFlagDao extends AbstractDao<MangaFlag, Long> {

    public static final String TABLENAME = "mangaFlag";

    /**
     * Properties of entity MangaFlag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is the cursor offset readEntity adds and one less than the bind index in
         * bindValues; only Id is the primary key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MangaId = new Property(1, String.class, "mangaId", false, "MANGA_ID");
        /**
         * Both flags are Boolean in Java but INTEGER columns holding 1 or 0.
         */
        public final static Property IsAdInit = new Property(2, Boolean.class, "isAdInit", false, "IS_AD_INIT");
        public final static Property IsFavIntro = new Property(3, Boolean.class, "isFavIntro", false, "IS_FAV_INTRO");
    }


    public MangaFlagDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the DaoSession on to AbstractDao together with the config.
     */
    public MangaFlagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is; with false the CREATE fails if
        // the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT lets SQLite assign _id when none is bound, and nothing makes MANGA_ID
        // unique, so several rows may share one mangaId.
        db.execSQL("CREATE TABLE " + constraint + "\"mangaFlag\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MANGA_ID\" TEXT," + // 1: mangaId
                "\"IS_AD_INIT\" INTEGER," + // 2: isAdInit
                "\"IS_FAV_INTRO\" INTEGER);"); // 3: isFavIntro
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true a missing table is ignored; with false DROP fails when the table does
        // not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"mangaFlag\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MangaFlag entity) {
        // Clearing first makes every unbound parameter NULL, so null fields skipped below are
        // stored as NULL rather than as values left over from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mangaId = entity.getMangaId();
        if (mangaId != null) {
            stmt.bindString(2, mangaId);
        }
 
        Boolean isAdInit = entity.getIsAdInit();
        if (isAdInit != null) {
            // True is written as 1 and false as 0; a flag set to null is stored as NULL, not as
            // false.
            stmt.bindLong(3, isAdInit ? 1L: 0L);
        }
 
        Boolean isFavIntro = entity.getIsFavIntro();
        if (isFavIntro != null) {
            stmt.bindLong(4, isFavIntro ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MangaFlag entity) {
        // Mirrors the DatabaseStatement version for Android's SQLiteStatement, and both must keep
        // the same indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String mangaId = entity.getMangaId();
        if (mangaId != null) {
            stmt.bindString(2, mangaId);
        }
 
        Boolean isAdInit = entity.getIsAdInit();
        if (isAdInit != null) {
            stmt.bindLong(3, isAdInit ? 1L: 0L);
        }
 
        Boolean isFavIntro = entity.getIsFavIntro();
        if (isFavIntro != null) {
            stmt.bindLong(4, isFavIntro ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, starting at offset; a NULL _id gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MangaFlag readEntity(Cursor cursor, int offset) {
        // A NULL flag column gives null, replacing the false default the shorter constructors
        // would give; any non-zero value gives true.
        MangaFlag entity = new MangaFlag(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mangaId
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isAdInit
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // isFavIntro
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MangaFlag entity, int offset) {
        // Refills an existing object in place with the same mapping, overwriting each field, with
        // null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsAdInit(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setIsFavIntro(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MangaFlag entity, long rowId) {
        // Stores the row id SQLite assigned on insert in the entity, so later updates and deletes
        // address that row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MangaFlag entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MangaFlag entity) {
        // Calls the entity directly, so unlike getKey a null entity throws NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update and refresh MangaFlag rows.
        return true;
    }
    
}
