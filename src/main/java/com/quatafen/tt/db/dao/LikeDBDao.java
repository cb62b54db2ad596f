/*
 * Maps LikeDB objects, each an id plus cid and owner text, to rows of LIKE_DB. Properties
 * ordinals, createTable column order, bindValues slots (ordinal + 1) and readEntity cursor indexes
 * (offset + ordinal) all follow one order: id, cid, owner. Changing any one of them means changing
 * the others too.
 */
package com.quatafen.tt.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quatafen.tt.modules.LikeDB;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "LIKE_DB".
 */
public class LikeDBDao extends AbstractDao<LikeDB, Long> {

    public static final String TABLENAME = "LIKE_DB";

    /**
     * Properties of entity LikeDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only key property and lives in the _id column; cid and owner are plain TEXT
         * columns that may be NULL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cid = new Property(1, String.class, "cid", false, "CID");
        public final static Property Owner = new Property(2, String.class, "owner", false, "OWNER");
    }


    public LikeDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LIKE_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CID\" TEXT," + // 1: cid
                "\"OWNER\" TEXT);"); // 2: owner
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIKE_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LikeDB entity) {
        // Resets all three slots to NULL, so a null cid or owner below is stored as NULL and not
        // left over from a previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bound only when set; an unbound id lets AUTOINCREMENT pick the next row id.
            stmt.bindLong(1, id);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(3, owner);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LikeDB entity) {
        // Mirror of the overload above, for greenDAO's statement wrapper.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(3, owner);
        }
    }

    @Override
    public Long getKey(LikeDB entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LikeDB entity) {
        return entity.getId() != null;
    }

    @Override
    public LikeDB readEntity(Cursor cursor, int offset) {
        // Reads columns offset, offset + 1 and offset + 2; with offset 0 on a plain table query,
        // that is _id, CID and OWNER.
        LikeDB entity = new LikeDB(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // owner
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LikeDB entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOwner(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(LikeDB entity, long rowId) {
        // Copies the inserted row id into the entity; after the first insert into a new table, id
        // becomes 1.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, returning null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
