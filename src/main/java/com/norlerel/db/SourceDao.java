/*
 * Maps Source objects to the SQLite table source through greenDAO's AbstractDao with Void as the
 * key type, so no column serves as the entity key. The Properties ordinals 0 to 9 set one column
 * order that createTable, both bindValues overloads (parameters 1 to 10) and both readEntity
 * overloads (offset plus 0 to 9) share. Every key method returns null or false, so the base class
 * is given no key for a Source and rows can only be picked out by querying their column values.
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
 * DAO for table "source".
 */
public class SourceDao extends AbstractDao<Source, Void> {

    public static final String TABLENAME = "source";

    /**
     * Properties of entity Source.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The primary-key flag is false and the column is ID rather than _id, so id is an ordinary
         * column here.
         */
        public final static Property Id = new Property(0, Integer.class, "id", false, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Country = new Property(2, String.class, "country", false, "COUNTRY");
        public final static Property Index = new Property(3, Integer.class, "index", false, "INDEX");
        public final static Property BookCount = new Property(4, Long.class, "bookCount", false, "BOOK_COUNT");
        public final static Property HomeType = new Property(5, Integer.class, "homeType", false, "HOME_TYPE");
        public final static Property WebSite = new Property(6, String.class, "webSite", false, "WEB_SITE");
        public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
        public final static Property ItemType = new Property(8, String.class, "itemType", false, "ITEM_TYPE");
        public final static Property SourceId = new Property(9, Integer.class, "sourceId", false, "SOURCE_ID");
    }


    public SourceDao(DaoConfig config) {
        super(config);
    }

    public SourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With no PRIMARY KEY declared, SQLite keeps only its hidden rowid and accepts rows with
        // duplicate ID values.
        db.execSQL("CREATE TABLE " + constraint + "\"source\" (" +
                "\"ID\" INTEGER," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"COUNTRY\" TEXT," + // 2: country
                "\"INDEX\" INTEGER," + // 3: index
                "\"BOOK_COUNT\" INTEGER," + // 4: bookCount
                "\"HOME_TYPE\" INTEGER," + // 5: homeType
                "\"WEB_SITE\" TEXT," + // 6: webSite
                "\"DESCRIPTION\" TEXT," + // 7: description
                "\"ITEM_TYPE\" TEXT," + // 8: itemType
                "\"SOURCE_ID\" INTEGER);"); // 9: sourceId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"source\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Source entity) {
        // Clearing first makes every null field below end up as NULL rather than a value left over
        // from an earlier binding.
        stmt.clearBindings();
 
        Integer id = entity.getId();
        if (id != null) {
            // The Integer id is widened to long; unlike the tables with AUTOINCREMENT, a null id
            // just stores NULL.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, country);
        }
 
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(4, index);
        }
 
        Long bookCount = entity.getBookCount();
        if (bookCount != null) {
            stmt.bindLong(5, bookCount);
        }
 
        Integer homeType = entity.getHomeType();
        if (homeType != null) {
            stmt.bindLong(6, homeType);
        }
 
        String webSite = entity.getWebSite();
        if (webSite != null) {
            stmt.bindString(7, webSite);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
 
        String itemType = entity.getItemType();
        if (itemType != null) {
            stmt.bindString(9, itemType);
        }
 
        Integer sourceId = entity.getSourceId();
        if (sourceId != null) {
            // sourceId is bound to parameter 10, the last column, separately from id in parameter
            // 1.
            stmt.bindLong(10, sourceId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Source entity) {
        // Must bind exactly as the DatabaseStatement overload does, for a raw Android
        // SQLiteStatement.
        stmt.clearBindings();
 
        Integer id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, country);
        }
 
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(4, index);
        }
 
        Long bookCount = entity.getBookCount();
        if (bookCount != null) {
            stmt.bindLong(5, bookCount);
        }
 
        Integer homeType = entity.getHomeType();
        if (homeType != null) {
            stmt.bindLong(6, homeType);
        }
 
        String webSite = entity.getWebSite();
        if (webSite != null) {
            stmt.bindString(7, webSite);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
 
        String itemType = entity.getItemType();
        if (itemType != null) {
            stmt.bindString(9, itemType);
        }
 
        Integer sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindLong(10, sourceId);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Returns null regardless of the cursor, because there is no key column to read.
        return null;
    }    

    @Override
    public Source readEntity(Cursor cursor, int offset) {
        // offset is the cursor column holding ID, and the rest follow in Properties order; with
        // offset 0, itemType comes from column 8.
        Source entity = new Source( //
            cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // country
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // index
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // bookCount
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // homeType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // webSite
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // description
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // itemType
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // sourceId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Source entity, int offset) {
        // Overwrites each field of an existing Source in place, including with null for NULL
        // columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountry(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIndex(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setBookCount(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setHomeType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setWebSite(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setItemType(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSourceId(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /**
     * The rowId SQLite produced is discarded and the entity is left unchanged, since Source has no
     * field for it.
     */
    @Override
    protected final Void updateKeyAfterInsert(Source entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(Source entity) {
        // Returns null even for a Source whose id is set, because id is not treated as the key.
        return null;
    }

    /**
     * Returns false for every entity, so a Source never counts as already having a key.
     */
    @Override
    public boolean hasKey(Source entity) {
        // TODO
        return false;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // true matches Source having setters for every column, which the in-place readEntity uses.
        return true;
    }
    
}
