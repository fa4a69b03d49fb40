/*
 * Ties the "offline" schema together for greenDAO. The constructor registers one DAO class per
 * table, newSession hands those registered configs to a DaoSession, and the OpenHelper classes
 * create or rebuild the tables when Android opens the database file. createAllTables,
 * dropAllTables and the constructor each list the same eleven DAOs, so a table added to one list
 * must be added to all three and to DaoSession.
 */
package com.norlerel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of schema "offline": creates its tables and opens sessions on it.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * This value is passed both to the master and to the open helper. Raising it makes Android
     * call onUpgrade on databases created with a lower number, and with DevOpenHelper that deletes
     * every row.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        HotsDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        FavoriteDao.createTable(db, ifNotExists);
        LatestDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        TagsDao.createTable(db, ifNotExists);
        SourceDao.createTable(db, ifNotExists);
        CacheDao.createTable(db, ifNotExists);
        MangaFlagDao.createTable(db, ifNotExists);
        HotSearchDao.createTable(db, ifNotExists);
        IssueDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        HotsDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        FavoriteDao.dropTable(db, ifExists);
        LatestDao.dropTable(db, ifExists);
        SearchHistoryDao.dropTable(db, ifExists);
        TagsDao.dropTable(db, ifExists);
        SourceDao.dropTable(db, ifExists);
        CacheDao.dropTable(db, ifExists);
        MangaFlagDao.dropTable(db, ifExists);
        HotSearchDao.dropTable(db, ifExists);
        IssueDao.dropTable(db, ifExists);
    }

    /**
     * Wraps a raw Android database in greenDAO's StandardDatabase, so both constructors end in the
     * same registration.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds a DaoConfig from the DAO's Properties and stores it in
        // daoConfigMap. DaoSession later looks these configs up by DAO class.
        registerDaoClass(HotsDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(FavoriteDao.class);
        registerDaoClass(LatestDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(TagsDao.class);
        registerDaoClass(SourceDao.class);
        registerDaoClass(CacheDao.class);
        registerDaoClass(MangaFlagDao.class);
        registerDaoClass(HotSearchDao.class);
        registerDaoClass(IssueDao.class);
    }

    public DaoSession newSession() {
        // Defaults to a session identity scope, in which loading the same key twice in one session
        // returns the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables on first open and keeps them, with their rows, on a schema upgrade.
     */
    public static class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passing false makes CREATE TABLE fail if a table is already present. onCreate only
            // runs for a database that has no version yet, so none of the tables should exist.
            createAllTables(db, false);
        }
    }

    /** Drops and recreates all tables, losing their rows, on a schema upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The drop uses IF EXISTS so that a missing table does not stop the upgrade. onCreate
            // then creates every table without IF NOT EXISTS, which only succeeds because the drop
            // came first.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
