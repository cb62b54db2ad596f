/*
 * Maps FollowDB objects to rows of the FOLLOW_DB table for greenDAO. Properties fixes each field's
 * ordinal and column name, and createTable lays the columns out in that same order. bindValues
 * writes fields into statement slots at ordinal + 1, and readEntity reads them back from cursor
 * index offset + ordinal. After an insert, updateKeyAfterInsert copies the new row id into the
 * entity, so the object and its row share one key.
 */
package com.quatafen.tt.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quatafen.tt.modules.FollowDB;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FOLLOW_DB".
 */
public class FollowDBDao extends AbstractDao<FollowDB, Long> {

    public static final String TABLENAME = "FOLLOW_DB";

    /**
     * Properties of entity FollowDB.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 must match the column order in createTable and the indexes used in
         * bindValues and readEntity; only Id is the primary key, stored in the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Username = new Property(2, String.class, "username", false, "USERNAME");
        public final static Property Owner = new Property(3, String.class, "owner", false, "OWNER");
        public final static Property Keygold = new Property(4, String.class, "keygold", false, "KEYGOLD");
        public final static Property Fans = new Property(5, String.class, "fans", false, "FANS");
    }


    public FollowDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The constraint text is the only variable part; with ifNotExists true, an existing table
        // is left untouched instead of causing a failure.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOLLOW_DB\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"USERNAME\" TEXT," + // 2: username
                "\"OWNER\" TEXT," + // 3: owner
                "\"KEYGOLD\" TEXT," + // 4: keygold
                "\"FANS\" TEXT);"); // 5: fans
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLLOW_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FollowDB entity) {
        // Statements are reused, so clearing first resets every slot to NULL; a field skipped
        // below because it is null is then written as NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, so the AUTOINCREMENT key column takes a new row id on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(4, owner);
        }
 
        String keygold = entity.getKeygold();
        if (keygold != null) {
            stmt.bindString(5, keygold);
        }
 
        String fans = entity.getFans();
        if (fans != null) {
            // The slot is ordinal + 1 because SQLite parameters start at 1: fans has ordinal 5 and
            // binds at slot 6.
            stmt.bindString(6, fans);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FollowDB entity) {
        // Same binding as the SQLiteStatement overload but for greenDAO's Database wrapper; both
        // must change together when a column is added.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(3, username);
        }
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(4, owner);
        }
 
        String keygold = entity.getKeygold();
        if (keygold != null) {
            stmt.bindString(5, keygold);
        }
 
        String fans = entity.getFans();
        if (fans != null) {
            stmt.bindString(6, fans);
        }
    }

    @Override
    public Long getKey(FollowDB entity) {
        // A null entity gives a null key instead of failing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FollowDB entity) {
        return entity.getId() != null;
    }

    @Override
    public FollowDB readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so with offset 3 the owner
        // column (ordinal 3) is read from index 6; each NULL column becomes a null field.
        FollowDB entity = new FollowDB(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // username
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // owner
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // keygold
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // fans
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FollowDB entity, int offset) {
        // Refills an existing object in place, using the same column offsets as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUsername(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwner(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setKeygold(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFans(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(FollowDB entity, long rowId) {
        // Writes the row id SQLite assigned back to the entity, so later updates and deletes find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
