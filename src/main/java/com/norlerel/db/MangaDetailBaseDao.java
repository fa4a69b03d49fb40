/*
 * Maps MangaDetailBase objects to rows of the SQLite table detailBase for greenDAO. createTable
 * and dropTable manage the schema, the two bindValues methods copy an entity's fields into a
 * prepared statement for writes, and the readEntity methods build or refill an entity from a
 * cursor row. All of them rely on one fixed column order, shared by Properties, the CREATE
 * statement, the 1-based bind indexes and the 0-based cursor offsets. A column that is added or
 * moved must therefore change in every one of them together. A null field is stored as SQL NULL
 * and reads back as null.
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
 * DAO for table "detailBase".
 */
public class MangaDetailBaseDao extends AbstractDao<MangaDetailBase, Long> {

    /**
     * Table name for the CREATE and DROP statements below; those SQL strings also spell it out
     * literally, so renaming it means changing them too.
     */
    public static final String TABLENAME = "detailBase";

    /**
     * Properties of entity MangaDetailBase.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * A Property's first argument is its ordinal, which equals the cursor offset readEntity
         * adds and is one less than the bind index used in bindValues; only Id is flagged as
         * primary key (true), and it maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MangaId = new Property(1, String.class, "mangaId", false, "MANGA_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Cover = new Property(3, String.class, "cover", false, "COVER");
        public final static Property Author = new Property(4, String.class, "author", false, "AUTHOR");
        public final static Property Category = new Property(5, String.class, "category", false, "CATEGORY");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        /**
         * Favorites is a Boolean in Java but an INTEGER column holding 1 or 0; see bindValues and
         * readEntity for the conversion.
         */
        public final static Property Favorites = new Property(7, Boolean.class, "favorites", false, "FAVORITES");
        public final static Property State = new Property(8, String.class, "state", false, "STATE");
        public final static Property ReadSpeed = new Property(9, Integer.class, "readSpeed", false, "READ_SPEED");
        public final static Property DownloadState = new Property(10, Integer.class, "downloadState", false, "DOWNLOAD_STATE");
        public final static Property SuccessNumber = new Property(11, Integer.class, "successNumber", false, "SUCCESS_NUMBER");
        public final static Property TaskDetailNumber = new Property(12, Integer.class, "taskDetailNumber", false, "TASK_DETAIL_NUMBER");
        /**
         * TaskTime is the only Long field besides Id and is stored whole as INTEGER, while the
         * Integer fields above are widened to long when bound.
         */
        public final static Property TaskTime = new Property(13, Long.class, "taskTime", false, "TASK_TIME");
    }


    /**
     * Both constructors only pass on to AbstractDao; the second also hands it the DaoSessionSD
     * this DAO belongs to.
     */
    public MangaDetailBaseDao(DaoConfig config) {
        super(config);
    }

    public MangaDetailBaseDao(DaoConfig config, DaoSessionSD daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing; with false it fails if the table
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id uses AUTOINCREMENT, so a row inserted with a NULL id gets a new key from SQLite that
        // is not reused after deletes. No other column has a constraint, so every field may be
        // NULL and several rows may share one MANGA_ID.
        db.execSQL("CREATE TABLE " + constraint + "\"detailBase\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MANGA_ID\" TEXT," + // 1: mangaId
                "\"NAME\" TEXT," + // 2: name
                "\"COVER\" TEXT," + // 3: cover
                "\"AUTHOR\" TEXT," + // 4: author
                "\"CATEGORY\" TEXT," + // 5: category
                "\"DESCRIPTION\" TEXT," + // 6: description
                "\"FAVORITES\" INTEGER," + // 7: favorites
                "\"STATE\" TEXT," + // 8: state
                "\"READ_SPEED\" INTEGER," + // 9: readSpeed
                "\"DOWNLOAD_STATE\" INTEGER," + // 10: downloadState
                "\"SUCCESS_NUMBER\" INTEGER," + // 11: successNumber
                "\"TASK_DETAIL_NUMBER\" INTEGER," + // 12: taskDetailNumber
                "\"TASK_TIME\" INTEGER);"); // 13: taskTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this yields DROP TABLE IF EXISTS "detailBase", which does nothing
        // when the table is missing; with false a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"detailBase\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MangaDetailBase entity) {
        // Clearing first resets every parameter to NULL, so a field skipped below because it is
        // null is written as NULL instead of keeping the value bound for a previous entity on a
        // reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes start at 1, one past the Property ordinal; a null id stays unbound, so
            // SQLite assigns the key on insert.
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
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(5, author);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(6, category);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        Boolean favorites = entity.getFavorites();
        if (favorites != null) {
            // True is stored as 1 and false as 0; readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(8, favorites ? 1L: 0L);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(9, state);
        }
 
        Integer readSpeed = entity.getReadSpeed();
        if (readSpeed != null) {
            // Integer values are widened to long, since binding offers only bindLong for whole
            // numbers.
            stmt.bindLong(10, readSpeed);
        }
 
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(11, downloadState);
        }
 
        Integer successNumber = entity.getSuccessNumber();
        if (successNumber != null) {
            stmt.bindLong(12, successNumber);
        }
 
        Integer taskDetailNumber = entity.getTaskDetailNumber();
        if (taskDetailNumber != null) {
            stmt.bindLong(13, taskDetailNumber);
        }
 
        Long taskTime = entity.getTaskTime();
        if (taskTime != null) {
            stmt.bindLong(14, taskTime);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MangaDetailBase entity) {
        // Same bindings as the DatabaseStatement version above, but for Android's SQLiteStatement
        // type; both versions must keep identical indexes.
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
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(4, cover);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(5, author);
        }
 
        String category = entity.getCategory();
        if (category != null) {
            stmt.bindString(6, category);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        Boolean favorites = entity.getFavorites();
        if (favorites != null) {
            stmt.bindLong(8, favorites ? 1L: 0L);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(9, state);
        }
 
        Integer readSpeed = entity.getReadSpeed();
        if (readSpeed != null) {
            stmt.bindLong(10, readSpeed);
        }
 
        Integer downloadState = entity.getDownloadState();
        if (downloadState != null) {
            stmt.bindLong(11, downloadState);
        }
 
        Integer successNumber = entity.getSuccessNumber();
        if (successNumber != null) {
            stmt.bindLong(12, successNumber);
        }
 
        Integer taskDetailNumber = entity.getTaskDetailNumber();
        if (taskDetailNumber != null) {
            stmt.bindLong(13, taskDetailNumber);
        }
 
        Long taskTime = entity.getTaskTime();
        if (taskTime != null) {
            stmt.bindLong(14, taskTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from this entity's first column; offset lets the entity's columns start
        // after other columns in a joined row, and a NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MangaDetailBase readEntity(Cursor cursor, int offset) {
        // Column offset + n feeds constructor argument n in Properties order, and each NULL column
        // becomes a null field. For favorites, a stored 1 or 2 both give true and 0 gives false.
        MangaDetailBase entity = new MangaDetailBase(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mangaId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // cover
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // author
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // category
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // favorites
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // state
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // readSpeed
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // downloadState
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // successNumber
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // taskDetailNumber
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13) // taskTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MangaDetailBase entity, int offset) {
        // Refills an existing entity in place with the same mapping as the constructor form above,
        // overwriting every field, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMangaId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCover(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuthor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCategory(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setFavorites(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setState(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setReadSpeed(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setDownloadState(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setSuccessNumber(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setTaskDetailNumber(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setTaskTime(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MangaDetailBase entity, long rowId) {
        // Receives the row id SQLite produced for an insert and writes it into the entity, so
        // later updates and deletes find that row. For example, inserting an entity with a null id
        // when the largest id ever used is 7 gives rowId 8, which becomes its id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MangaDetailBase entity) {
        // A null entity gives a null key rather than an exception, and an entity not yet inserted
        // also gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MangaDetailBase entity) {
        // Unlike getKey this calls the entity directly, so a null entity throws
        // NullPointerException; true means the entity already carries an id.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for this entity type and refresh
        // entities from their rows.
        return true;
    }
    
}
