package com.quatafen.tt.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quatafen.tt.modules.DisLikeReplyDB;

import e9.a_2;
import e9.g_2;

import f9.c_2;

import session.Dao;

/**
 * DAO for table "DIS_LIKE_REPLY_DB".
 */
public class DisLikeReplyDBDao extends a_2<DisLikeReplyDB, Long> {

    public static final String TABLENAME = "DIS_LIKE_REPLY_DB";

    /**
     * Properties of entity DisLikeReplyDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static g_2 Id = new g_2(0, Long.class, "id", true, "_id");
        public final static g_2 Cid = new g_2(1, String.class, "cid", false, "CID");
        public final static g_2 Rid = new g_2(2, String.class, "rid", false, "RID");
        public final static g_2 Owner = new g_2(3, String.class, "owner", false, "OWNER");
    }


    public DisLikeReplyDBDao(h9.a_2 config, Dao daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(f9.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.m("CREATE TABLE " + constraint + "\"DIS_LIKE_REPLY_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CID\" TEXT," + // 1: cid
                "\"RID\" TEXT," + // 2: rid
                "\"OWNER\" TEXT);"); // 3: owner
    }

    /** Drops the underlying database table. */
    public static void dropTable(f9.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIS_LIKE_REPLY_DB\"";
        db.m(sql);
    }

    @Override
    protected final void d(SQLiteStatement stmt, DisLikeReplyDB entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }
 
        String rid = entity.getRid();
        if (rid != null) {
            stmt.bindString(3, rid);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(4, owner);
        }
    }

    @Override
    protected final void e(c_2 stmt, DisLikeReplyDB entity) {
        stmt.v();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.r(1, id);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.n(2, cid);
        }
 
        String rid = entity.getRid();
        if (rid != null) {
            stmt.n(3, rid);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.n(4, owner);
        }
    }

    @Override
    public Long m(DisLikeReplyDB entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public DisLikeReplyDB A(Cursor cursor, int offset) {
        DisLikeReplyDB entity = new DisLikeReplyDB(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // rid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // owner
        );
        return entity;
    }
    
    @Override
    protected final Long H(DisLikeReplyDB entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long B(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
