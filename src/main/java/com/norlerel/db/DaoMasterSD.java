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
 * Master of schema "d", the download database kept in the storage folder (see DatabaseContext).
 */
public class DaoMasterSD extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MangaDetailBaseDao.createTable(db, ifNotExists);
        ChapterDao.createTable(db, ifNotExists);
        ChapterDetailDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        MangaDetailBaseDao.dropTable(db, ifExists);
        ChapterDao.dropTable(db, ifExists);
        ChapterDetailDao.dropTable(db, ifExists);
    }

    public DaoMasterSD(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMasterSD(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MangaDetailBaseDao.class);
        registerDaoClass(ChapterDao.class);
        registerDaoClass(ChapterDetailDao.class);
    }

    public DaoSessionSD newSession() {
        return new DaoSessionSD(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSessionSD newSession(IdentityScopeType type) {
        return new DaoSessionSD(db, type, daoConfigMap);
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
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
