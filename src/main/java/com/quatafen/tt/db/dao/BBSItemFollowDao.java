/*
 * Maps BBSItemFollow entities to the three-column BBSITEM_FOLLOW table for greenDAO, with _id as
 * an autoincrement key and two nullable text columns. Property ordinals, createTable column order,
 * bind indexes (ordinal plus one) and readEntity offsets share one order and must change together.
 */
package com.quatafen.tt.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quatafen.tt.modules.BBSItemFollow;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BBSITEM_FOLLOW".
 */
public class BBSItemFollowDao extends AbstractDao<BBSItemFollow, Long> {

    public static final String TABLENAME = "BBSITEM_FOLLOW";

    /**
     * Properties of entity BBSItemFollow.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Bbsid = new Property(1, String.class, "bbsid", false, "BBSID");
        public final static Property Sitaname = new Property(2, String.class, "sitaname", false, "SITANAME");
    }


    public BBSItemFollowDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so calling
        // it on a database that already has the table does nothing.
        db.execSQL("CREATE TABLE " + constraint + "\"BBSITEM_FOLLOW\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BBSID\" TEXT," + // 1: bbsid
                "\"SITANAME\" TEXT);"); // 2: sitaname
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BBSITEM_FOLLOW\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BBSItemFollow entity) {
        // Clears bindings left from the previous row on this reused statement, so a null bbsid or
        // sitaname stays NULL instead of keeping the last row's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns the next key on insert.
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
    protected final void bindValues(DatabaseStatement stmt, BBSItemFollow entity) {
        // Mirror of the SQLiteStatement overload for greenDAO's own statement wrapper; both must
        // bind the same indexes.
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
    public Long getKey(BBSItemFollow entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BBSItemFollow entity) {
        // An entity without an id has no row yet.
        return entity.getId() != null;
    }

    @Override
    public BBSItemFollow readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so offset 0 reads id, bbsid and sitaname
        // from cursor columns 0, 1 and 2. SQL NULL becomes Java null.
        BBSItemFollow entity = new BBSItemFollow(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bbsid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // sitaname
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, BBSItemFollow entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBbsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSitaname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(BBSItemFollow entity, long rowId) {
        // Writes the new row id back into the entity so the object and its row share a key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the same offset used for id in readEntity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
