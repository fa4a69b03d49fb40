package com.norlerel.db;

import android.content.Context;

/**
 * DBHelper's name for DatabaseContext: the Context that keeps its "d" database in the app's
 * storage folder.
 */
public class DatabaseOpenHelper extends DatabaseContext {

    public DatabaseOpenHelper(Context base) {
        super(base);
    }
}
