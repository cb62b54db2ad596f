/*
 * Sets up the database schema and hands out sessions over it. The constructor registers the eight
 * DAO classes so their configs land in daoConfigMap, and each newSession call passes that map to a
 * DaoSession. The static createAllTables and dropAllTables run the same eight DAOs' table
 * statements on a given Database. OpenHelper ties schema number 3 to SQLite's version check and
 * builds every table when the database file is first created.
 */
package com.quatafen.tt.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both the base class and OpenHelper; raising it makes SQLite's open helper call the
     * subclass's upgrade handler on existing databases.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, a table that already exists makes execSQL throw, so table
        // creation stops at that table.
        BBSItemDao.createTable(db, ifNotExists);
        BBSItemFollowDao.createTable(db, ifNotExists);
        DisLikeReplyDBDao.createTable(db, ifNotExists);
        FollowDBDao.createTable(db, ifNotExists);
        LikeDBDao.createTable(db, ifNotExists);
        LikeReplyDBDao.createTable(db, ifNotExists);
        ReadHistoryDao.createTable(db, ifNotExists);
        ThreadListItemDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BBSItemDao.dropTable(db, ifExists);
        BBSItemFollowDao.dropTable(db, ifExists);
        DisLikeReplyDBDao.dropTable(db, ifExists);
        FollowDBDao.dropTable(db, ifExists);
        LikeDBDao.dropTable(db, ifExists);
        LikeReplyDBDao.dropTable(db, ifExists);
        ReadHistoryDao.dropTable(db, ifExists);
        ThreadListItemDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BBSItemDao.class);
        registerDaoClass(BBSItemFollowDao.class);
        registerDaoClass(DisLikeReplyDBDao.class);
        registerDaoClass(FollowDBDao.class);
        registerDaoClass(LikeDBDao.class);
        registerDaoClass(LikeReplyDBDao.class);
        registerDaoClass(ReadHistoryDao.class);
        registerDaoClass(ThreadListItemDao.class);
    }

    public DaoSession newSession() {
        // The default scope is Session: within one session, two loads of the same key return the
        // same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates all tables when the database is new; subclasses handle upgrades.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Logged only when the database is first created; the subclass's upgrade handler runs
            // on existing databases instead.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

}
