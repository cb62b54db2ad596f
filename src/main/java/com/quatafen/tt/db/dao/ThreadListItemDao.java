/*
 * Maps ThreadListItem objects, twenty fields in all, to rows of THREAD_LIST_ITEM. Properties,
 * createTable, both bindValues overloads and both readEntity methods follow one field order, so a
 * field with ordinal n is bound at slot n + 1 and read at cursor index offset + n. Two fields
 * break the plain-text pattern. pic_src is a list of strings that StringListConverter turns into
 * one JSON text column on write and back into a list on read. type is a primitive int in a NOT
 * NULL INTEGER column, always bound and read without a null check. New rows get their id from
 * SQLite through updateKeyAfterInsert.
 */
package com.quatafen.tt.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quatafen.tt.modules.ThreadListItem;

import java.util.ArrayList;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "THREAD_LIST_ITEM".
 */
public class ThreadListItemDao extends AbstractDao<ThreadListItem, Long> {

    public static final String TABLENAME = "THREAD_LIST_ITEM";

    /**
     * Properties of entity ThreadListItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals run from 0 to 19 with no gaps and must match createTable's column order; Id
         * alone is the key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Cid = new Property(1, String.class, "cid", false, "CID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Dateline = new Property(3, String.class, "dateline", false, "DATELINE");
        public final static Property Authorid = new Property(4, String.class, "authorid", false, "AUTHORID");
        public final static Property Author = new Property(5, String.class, "author", false, "AUTHOR");
        public final static Property Bloghome = new Property(6, String.class, "bloghome", false, "BLOGHOME");
        public final static Property Likes = new Property(7, String.class, "likes", false, "LIKES");
        public final static Property Src = new Property(8, String.class, "src", false, "SRC");
        public final static Property Replies = new Property(9, String.class, "replies", false, "REPLIES");
        public final static Property Pic = new Property(10, String.class, "pic", false, "PIC");
        /**
         * Declared as String because the column holds the JSON text, not the entity's ArrayList;
         * queries on it compare against that text.
         */
        public final static Property Pic_src = new Property(11, String.class, "pic_src", false, "PIC_SRC");
        public final static Property Video = new Property(12, String.class, "video", false, "VIDEO");
        public final static Property Content = new Property(13, String.class, "content", false, "CONTENT");
        public final static Property Video_pic = new Property(14, String.class, "video_pic", false, "VIDEO_PIC");
        public final static Property DateStr = new Property(15, String.class, "dateStr", false, "DATE_STR");
        public final static Property Bbsid = new Property(16, String.class, "bbsid", false, "BBSID");
        /**
         * The only primitive property: int.class matches the NOT NULL TYPE column, so this column
         * never holds null.
         */
        public final static Property Type = new Property(17, int.class, "type", false, "TYPE");
        public final static Property Owner = new Property(18, String.class, "owner", false, "OWNER");
        /**
         * cacheBBSID maps to CACHE_BBSID, with an underscore splitting the camel-case name, just
         * as dateStr becomes DATE_STR.
         */
        public final static Property CacheBBSID = new Property(19, String.class, "cacheBBSID", false, "CACHE_BBSID");
    }

    /**
     * One converter per DAO, used by both bindValues overloads and both readEntity methods for
     * pic_src.
     */
    private final StringListConverter pic_srcConverter = new StringListConverter();

    public ThreadListItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, IF NOT EXISTS is added, so an existing table is kept.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TYPE is the only column declared NOT NULL; every other column after _id is nullable
        // TEXT, including PIC_SRC, which holds JSON.
        db.execSQL("CREATE TABLE " + constraint + "\"THREAD_LIST_ITEM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CID\" TEXT," + // 1: cid
                "\"TITLE\" TEXT," + // 2: title
                "\"DATELINE\" TEXT," + // 3: dateline
                "\"AUTHORID\" TEXT," + // 4: authorid
                "\"AUTHOR\" TEXT," + // 5: author
                "\"BLOGHOME\" TEXT," + // 6: bloghome
                "\"LIKES\" TEXT," + // 7: likes
                "\"SRC\" TEXT," + // 8: src
                "\"REPLIES\" TEXT," + // 9: replies
                "\"PIC\" TEXT," + // 10: pic
                "\"PIC_SRC\" TEXT," + // 11: pic_src
                "\"VIDEO\" TEXT," + // 12: video
                "\"CONTENT\" TEXT," + // 13: content
                "\"VIDEO_PIC\" TEXT," + // 14: video_pic
                "\"DATE_STR\" TEXT," + // 15: dateStr
                "\"BBSID\" TEXT," + // 16: bbsid
                "\"TYPE\" INTEGER NOT NULL ," + // 17: type
                "\"OWNER\" TEXT," + // 18: owner
                "\"CACHE_BBSID\" TEXT);"); // 19: cacheBBSID
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"THREAD_LIST_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ThreadListItem entity) {
        // Clears all twenty slots to NULL first; every nullable field below is skipped when null,
        // so without this a reused statement would insert the previous item's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound id stays NULL, letting AUTOINCREMENT choose the next row id.
            stmt.bindLong(1, id);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }
 
        // Each text field follows the same pattern: bound at ordinal + 1 when non-null, left NULL
        // otherwise; title has ordinal 2 and binds at slot 3.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String dateline = entity.getDateline();
        if (dateline != null) {
            stmt.bindString(4, dateline);
        }
 
        String authorid = entity.getAuthorid();
        if (authorid != null) {
            stmt.bindString(5, authorid);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(6, author);
        }
 
        String bloghome = entity.getBloghome();
        if (bloghome != null) {
            stmt.bindString(7, bloghome);
        }
 
        String likes = entity.getLikes();
        if (likes != null) {
            stmt.bindString(8, likes);
        }
 
        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(9, src);
        }
 
        String replies = entity.getReplies();
        if (replies != null) {
            stmt.bindString(10, replies);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(11, pic);
        }
 
        ArrayList<String> pic_src = entity.getPic_src();
        if (pic_src != null) {
            // The list is serialized before binding, so ["a","b"] is stored as the text ["a","b"]
            // in PIC_SRC; a null list is skipped and stays NULL, while an empty list is stored as
            // [].
            stmt.bindString(12, pic_srcConverter.convertToDatabaseValue(pic_src));
        }
 
        String video = entity.getVideo();
        if (video != null) {
            stmt.bindString(13, video);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(14, content);
        }
 
        String video_pic = entity.getVideo_pic();
        if (video_pic != null) {
            stmt.bindString(15, video_pic);
        }
 
        String dateStr = entity.getDateStr();
        if (dateStr != null) {
            stmt.bindString(16, dateStr);
        }
 
        String bbsid = entity.getBbsid();
        if (bbsid != null) {
            // bbsid binds at slot 17, right before type at slot 18; inserting a column between
            // them would shift every later slot.
            stmt.bindString(17, bbsid);
        }
        // type is bound with no null check since the getter returns an int, so the NOT NULL column
        // always receives a value.
        stmt.bindLong(18, entity.getType());
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(19, owner);
        }
 
        String cacheBBSID = entity.getCacheBBSID();
        if (cacheBBSID != null) {
            // cacheBBSID has ordinal 19, the last one, so it binds at slot 20.
            stmt.bindString(20, cacheBBSID);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ThreadListItem entity) {
        // Same slots and conversions as the SQLiteStatement overload, for greenDAO's Database
        // wrapper; a column change must be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String cid = entity.getCid();
        if (cid != null) {
            stmt.bindString(2, cid);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String dateline = entity.getDateline();
        if (dateline != null) {
            stmt.bindString(4, dateline);
        }
 
        String authorid = entity.getAuthorid();
        if (authorid != null) {
            stmt.bindString(5, authorid);
        }
 
        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(6, author);
        }
 
        String bloghome = entity.getBloghome();
        if (bloghome != null) {
            stmt.bindString(7, bloghome);
        }
 
        String likes = entity.getLikes();
        if (likes != null) {
            stmt.bindString(8, likes);
        }
 
        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(9, src);
        }
 
        String replies = entity.getReplies();
        if (replies != null) {
            stmt.bindString(10, replies);
        }
 
        String pic = entity.getPic();
        if (pic != null) {
            stmt.bindString(11, pic);
        }
 
        ArrayList<String> pic_src = entity.getPic_src();
        if (pic_src != null) {
            // Converted to JSON here too, so both insert paths store identical text.
            stmt.bindString(12, pic_srcConverter.convertToDatabaseValue(pic_src));
        }
 
        String video = entity.getVideo();
        if (video != null) {
            stmt.bindString(13, video);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(14, content);
        }
 
        String video_pic = entity.getVideo_pic();
        if (video_pic != null) {
            stmt.bindString(15, video_pic);
        }
 
        String dateStr = entity.getDateStr();
        if (dateStr != null) {
            stmt.bindString(16, dateStr);
        }
 
        String bbsid = entity.getBbsid();
        if (bbsid != null) {
            stmt.bindString(17, bbsid);
        }
        // Always bound, matching the NOT NULL constraint on TYPE.
        stmt.bindLong(18, entity.getType());
 
        String owner = entity.getOwner();
        if (owner != null) {
            stmt.bindString(19, owner);
        }
 
        String cacheBBSID = entity.getCacheBBSID();
        if (cacheBBSID != null) {
            stmt.bindString(20, cacheBBSID);
        }
    }

    @Override
    public Long getKey(ThreadListItem entity) {
        // A null entity returns a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ThreadListItem entity) {
        // True once the entity carries an id, as after an insert or a load.
        return entity.getId() != null;
    }

    @Override
    public ThreadListItem readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's field order; with offset 0, title comes from index 2
        // and owner from index 18. NULL columns give null fields, except type, which is read with
        // getInt directly because TYPE cannot be NULL.
        ThreadListItem entity = new ThreadListItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // cid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dateline
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // authorid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // author
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // bloghome
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // likes
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // src
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // replies
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // pic
            cursor.isNull(offset + 11) ? null : pic_srcConverter.convertToEntityProperty(cursor.getString(offset + 11)), // pic_src
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // video
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // content
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // video_pic
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // dateStr
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // bbsid
            cursor.getInt(offset + 17), // type
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // owner
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // cacheBBSID
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ThreadListItem entity, int offset) {
        // Refills an existing object from the same positions as the constructor form; pic_src is
        // again parsed from JSON only when its column is not NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDateline(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAuthorid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthor(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBloghome(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLikes(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSrc(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setReplies(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPic(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Non-NULL PIC_SRC text such as [] becomes an empty list, while NULL stays null, so an
        // empty list and a missing list survive a round trip as different values.
        entity.setPic_src(cursor.isNull(offset + 11) ? null : pic_srcConverter.convertToEntityProperty(cursor.getString(offset + 11)));
        entity.setVideo(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVideo_pic(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDateStr(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBbsid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // No isNull check: TYPE is NOT NULL, so getInt always reads a stored value.
        entity.setType(cursor.getInt(offset + 17));
        entity.setOwner(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCacheBBSID(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
    }

    @Override
    protected final Long updateKeyAfterInsert(ThreadListItem entity, long rowId) {
        // The row id SQLite assigned is written into the entity, so the object matches its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset, returning null when it is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    protected final boolean isEntityUpdateable() {
        // Entities of this type accept values written back by the base class, such as the key
        // after an insert.
        return true;
    }

}
