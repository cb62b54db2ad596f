/*
 * Maps DisLikeReplyDB entities to the DIS_LIKE_REPLY_DB table for greenDAO: an autoincrement _id
 * plus nullable text columns CID, RID and OWNER. Property ordinals, createTable column order, bind
 * indexes (ordinal plus one) and readEntity offsets share one order, so any column change has to
 * be made in all of them.
 */
package com.quatafen.tt.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quatafen.tt.modules.DisLikeReplyDB;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "DIS_LIKE_REPLY_DB".
 */
public class DisLikeReplyDBDao extends AbstractDao<DisLikeReplyDB, Long> {

    public static final String TABLENAME = "DIS_LIKE_REPLY_DB";

    /**
     * Properties of entity DisLikeReplyDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cid = new Property(1, String.class, "cid", false, "CID");
        public final static Property Rid = new Property(2, String.class, "rid", false, "RID");
        public final static Property Owner = new Property(3, String.class, "owner", false, "OWNER");
    }


    public DisLikeReplyDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists false, a second call fails because the table already exists; true adds
        // IF NOT EXISTS and makes the call a no-op.
        db.execSQL("CREATE TABLE " + constraint + "\"DIS_LIKE_REPLY_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CID\" TEXT," + // 1: cid
                "\"RID\" TEXT," + // 2: rid
                "\"OWNER\" TEXT);"); // 3: owner
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists adds IF EXISTS so dropping a missing table does not raise an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DIS_LIKE_REPLY_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, DisLikeReplyDB entity) {
        // The statement is reused across rows, so bindings are cleared first; any null field below
        // is skipped and goes in as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Leaving a null id unbound lets AUTOINCREMENT pick the key, and updateKeyAfterInsert then
        // stores it on the entity.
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
    protected final void bindValues(DatabaseStatement stmt, DisLikeReplyDB entity) {
        // Same four bindings as the SQLiteStatement overload, for greenDAO's DatabaseStatement;
        // the index for each field must match in both.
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
    public Long getKey(DisLikeReplyDB entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DisLikeReplyDB entity) {
        // A null id marks an entity that has not been inserted.
        return entity.getId() != null;
    }

    @Override
    public DisLikeReplyDB readEntity(Cursor cursor, int offset) {
        // Fields come from offset plus ordinal, so with offset 2 cid is read from cursor column 3
        // and owner from column 5. Each null column yields null.
        DisLikeReplyDB entity = new DisLikeReplyDB(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // rid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // owner
        );
        return entity;
    }
    
    @Override
    public void readEntity(Cursor cursor, DisLikeReplyDB entity, int offset) {
        // Overwrites every field of the given entity, including id, with the row at the cursor's
        // current position.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwner(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(DisLikeReplyDB entity, long rowId) {
        // Stores the SQLite row id on the entity so later updates target the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key, from the same position as id in readEntity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
