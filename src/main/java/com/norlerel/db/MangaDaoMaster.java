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
 * DBHelper's master of schema "d", the download database kept in the storage folder (see DatabaseOpenHelper).
 */
public class MangaDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MangaDetailBaseDao.createTable(db, ifNotExists);
        ChapterDao.createTable(db, ifNotExists);
        ChapterDetailDao.createTable(db, ifNotExists);
    }

    public MangaDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public MangaDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MangaDetailBaseDao.class);
        registerDaoClass(ChapterDao.class);
        registerDaoClass(ChapterDetailDao.class);
    }

    public MangaDaoSession newSession() {
        return new MangaDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public MangaDaoSession newSession(IdentityScopeType type) {
        return new MangaDaoSession(db, type, daoConfigMap);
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

}
