/*
 * Maps BBSItem entities to rows of the BBSITEM table for greenDAO. The Properties ordinals, the
 * column order in createTable, the bind indexes (ordinal plus one) and the cursor offsets in
 * readEntity all follow the same seven-column order, so a column added or moved must change all
 * four together. Null fields are left unbound and read back as null, except order, which is stored
 * in a NOT NULL column.
 */
package com.quatafen.tt.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quatafen.tt.modules.BBSItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BBSITEM".
 */
public class BBSItemDao extends AbstractDao<BBSItem, Long> {

    public static final String TABLENAME = "BBSITEM";

    /**
     * Properties of entity BBSItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Bbsid = new Property(1, String.class, "bbsid", false, "BBSID");
        public final static Property Bbsname = new Property(2, String.class, "bbsname", false, "BBSNAME");
        public final static Property Enable = new Property(3, Integer.class, "enable", false, "ENABLE");
        public final static Property Owner = new Property(4, String.class, "owner", false, "OWNER");
        /**
         * This is a primitive int type matching the NOT NULL ORDER column; every other non-key
         * field is nullable.
         */
        public final static Property Order = new Property(5, int.class, "order", false, "ORDER");
        public final static Property Typeid = new Property(6, String.class, "typeid", false, "TYPEID");
    }


    public BBSItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ORDER is an SQL keyword, which is why every column name is double-quoted. ifNotExists
        // adds IF NOT EXISTS so the call is harmless when the table already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"BBSITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BBSID\" TEXT," + // 1: bbsid
                "\"BBSNAME\" TEXT," + // 2: bbsname
                "\"ENABLE\" INTEGER," + // 3: enable
                "\"OWNER\" TEXT," + // 4: owner
                "\"ORDER\" INTEGER NOT NULL ," + // 5: order
                "\"TYPEID\" TEXT);"); // 6: typeid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BBSITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BBSItem entity) {
        // Statements are reused between rows, so old bindings are cleared first; a field skipped
        // below because it is null then binds as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id unbound, so the AUTOINCREMENT key is assigned on insert and written
        // back by updateKeyAfterInsert.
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
        // order is declared as int in Properties and its column rejects NULL, so it is always
        // bound.
        stmt.bindLong(6, entity.getOrder());
 
        String typeid = entity.getTypeid();
        if (typeid != null) {
            stmt.bindString(7, typeid);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BBSItem entity) {
        // Same bindings as the SQLiteStatement overload, made against greenDAO's DatabaseStatement
        // wrapper; the two overloads must stay in step.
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
    public Long getKey(BBSItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BBSItem entity) {
        // A null id means the entity has no row yet.
        return entity.getId() != null;
    }

    @Override
    public BBSItem readEntity(Cursor cursor, int offset) {
        // Columns are read relative to offset, so with offset 3 the id is at cursor column 3 and
        // order at 8. order is read without a null check since its column is NOT NULL.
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
    public void readEntity(Cursor cursor, BBSItem entity, int offset) {
        // Refreshes an existing entity in place, using the same offsets as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBbsid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBbsname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnable(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setOwner(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOrder(cursor.getInt(offset + 5));
        entity.setTypeid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(BBSItem entity, long rowId) {
        // Copies the SQLite row id into the entity after an insert so later updates and deletes
        // can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets greenDAO update existing rows through this DAO.
        return true;
    }

}
