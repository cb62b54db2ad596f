package com.quatafen.tt.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quatafen.tt.modules.BBSItemFollow;

import e9.a_2;
import e9.g_2;

import f9.c_2;

import session.Dao;

/**
 * DAO for table "BBSITEM_FOLLOW".
 */
public class BBSItemFollowDao extends a_2<BBSItemFollow, Long> {

    public static final String TABLENAME = "BBSITEM_FOLLOW";

    /**
     * Properties of entity BBSItemFollow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static g_2 Id = new g_2(0, Long.class, "id", true, "_id");
        public final static g_2 Bbsid = new g_2(1, String.class, "bbsid", false, "BBSID");
        public final static g_2 Sitaname = new g_2(2, String.class, "sitaname", false, "SITANAME");
    }


    public BBSItemFollowDao(h9.a_2 config, Dao daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(f9.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.m("CREATE TABLE " + constraint + "\"BBSITEM_FOLLOW\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BBSID\" TEXT," + // 1: bbsid
                "\"SITANAME\" TEXT);"); // 2: sitaname
    }

    /** Drops the underlying database table. */
    public static void dropTable(f9.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BBSITEM_FOLLOW\"";
        db.m(sql);
    }

    @Override
    protected final void d(SQLiteStatement stmt, BBSItemFollow entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bbsid = entity.getBbsid();
        if (bbsid != null) {
            stmt.bindString(2, bbsid);
        }
 
        String sitaname = entity.getSitaname();
        if (sitaname != null) {
            stmt.bindString(3, sitaname);
        }
    }

    @Override
    protected final void e(c_2 stmt, BBSItemFollow entity) {
        stmt.v();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.r(1, id);
        }
 
        String bbsid = entity.getBbsid();
        if (bbsid != null) {
            stmt.n(2, bbsid);
        }
 
        String sitaname = entity.getSitaname();
        if (sitaname != null) {
            stmt.n(3, sitaname);
        }
    }

    @Override
    public Long m(BBSItemFollow entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public BBSItemFollow A(Cursor cursor, int offset) {
        BBSItemFollow entity = new BBSItemFollow(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bbsid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // sitaname
        );
        return entity;
    }
    
    @Override
    protected final Long H(BBSItemFollow entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long B(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
