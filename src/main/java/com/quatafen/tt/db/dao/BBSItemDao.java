package com.quatafen.tt.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quatafen.tt.modules.BBSItem;

import e9.a_2;
import e9.g_2;

import f9.c_2;

import session.Dao;

/**
 * DAO for table "BBSITEM".
 */
public class BBSItemDao extends a_2<BBSItem, Long> {

    public static final String TABLENAME = "BBSITEM";

    /**
     * Properties of entity BBSItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static g_2 Id = new g_2(0, Long.class, "id", true, "_id");
        public final static g_2 Bbsid = new g_2(1, String.class, "bbsid", false, "BBSID");
        public final static g_2 Bbsname = new g_2(2, String.class, "bbsname", false, "BBSNAME");
        public final static g_2 Enable = new g_2(3, Integer.class, "enable", false, "ENABLE");
        public final static g_2 Owner = new g_2(4, String.class, "owner", false, "OWNER");
        public final static g_2 Order = new g_2(5, int.class, "order", false, "ORDER");
        public final static g_2 Typeid = new g_2(6, String.class, "typeid", false, "TYPEID");
    }


    public BBSItemDao(h9.a_2 config, Dao daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(f9.a_2 db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.m("CREATE TABLE " + constraint + "\"BBSITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BBSID\" TEXT," + // 1: bbsid
                "\"BBSNAME\" TEXT," + // 2: bbsname
                "\"ENABLE\" INTEGER," + // 3: enable
                "\"OWNER\" TEXT," + // 4: owner
                "\"ORDER\" INTEGER NOT NULL ," + // 5: order
                "\"TYPEID\" TEXT);"); // 6: typeid
    }

    /** Drops the underlying database table. */
    public static void dropTable(f9.a_2 db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BBSITEM\"";
        db.m(sql);
    }

    @Override
    protected final void d(SQLiteStatement stmt, BBSItem entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String bbsid = entity.getBbsid();
        if (bbsid != null) {
            stmt.bindString(2, bbsid);
        }
 
        String bbsname = entity.getBbsname();
        if (bbsname != null) {
            stmt.bindString(3, bbsname);
        }
 
        Integer enable = entity.getEnable();
        if (enable != null) {
            stmt.bindLong(4, enable);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(5, owner);
        }
        stmt.bindLong(6, entity.getOrder());
 
        String typeid = entity.getTypeid();
        if (typeid != null) {
            stmt.bindString(7, typeid);
        }
    }

    @Override
    protected final void e(c_2 stmt, BBSItem entity) {
        stmt.v();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.r(1, id);
        }
 
        String bbsid = entity.getBbsid();
        if (bbsid != null) {
            stmt.n(2, bbsid);
        }
 
        String bbsname = entity.getBbsname();
        if (bbsname != null) {
            stmt.n(3, bbsname);
        }
 
        Integer enable = entity.getEnable();
        if (enable != null) {
            stmt.r(4, enable);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.n(5, owner);
        }
        stmt.r(6, entity.getOrder());
 
        String typeid = entity.getTypeid();
        if (typeid != null) {
            stmt.n(7, typeid);
        }
    }

    @Override
    public Long m(BBSItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public BBSItem A(Cursor cursor, int offset) {
        BBSItem entity = new BBSItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bbsid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bbsname
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // enable
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // owner
            cursor.getInt(offset + 5), // order
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // typeid
        );
        return entity;
    }
    
    @Override
    protected final Long H(BBSItem entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long B(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
