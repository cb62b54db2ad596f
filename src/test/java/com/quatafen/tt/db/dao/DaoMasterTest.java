package com.quatafen.tt.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.github.yuweiguocn.library.greendao.MigrationHelper;
import com.quatafen.tt.modules.BBSItem;
import com.quatafen.tt.modules.DisLikeReplyDB;
import com.quatafen.tt.modules.FollowDB;
import com.quatafen.tt.modules.LikeDB;
import com.quatafen.tt.modules.LikeReplyDB;
import com.quatafen.tt.modules.ReadHistory;
import com.quatafen.tt.modules.ThreadListItem;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The DAOs and DaoMaster, queried the way DbHelper queries them. */
@RunWith(RobolectricTestRunner.class)
public class DaoMasterTest {

    private static DaoMaster openMaster() {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(RuntimeEnvironment.getApplication(), "test.db", null) {
        };
        return new DaoMaster(helper.getWritableDb());
    }

    private static List<String> tables(Database db) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    @Test
    public void createsAllTablesAndKeepsFollowsLikesAndHistory() {
        DaoMaster master = openMaster();
        assertEquals(DaoMaster.SCHEMA_VERSION, ((SQLiteDatabase) master.getDatabase().getRawDatabase()).getVersion());
        assertTrue(tables(master.getDatabase()).containsAll(Arrays.asList("BBSITEM", "BBSITEM_FOLLOW",
                "DIS_LIKE_REPLY_DB", "FOLLOW_DB", "LIKE_DB", "LIKE_REPLY_DB", "READ_HISTORY", "THREAD_LIST_ITEM")));
        DaoSession session = master.newSession();

        FollowDB follow = new FollowDB(null, "7", "ann", "1", "5", "12");
        session.getFollowDBDao().insert(follow);
        session.getFollowDBDao().insert(new FollowDB(null, "7", "ann", "2", null, null));
        session.getLikeDBDao().insert(new LikeDB(null, "c1", "1"));
        session.getLikeReplyDBDao().insert(new LikeReplyDB(null, "c1", "r1", "1"));
        session.getDisLikeReplyDBDao().insert(new DisLikeReplyDB(null, "c1", "r2", "1"));
        session.getReadHistoryDao().insert(new ReadHistory(null, "c9", null));

        DaoSession fresh = master.newSession();
        FollowDB found = fresh.getFollowDBDao().queryBuilder().where(FollowDBDao.Properties.Uid.eq("7"),
                FollowDBDao.Properties.Owner.eq("1")).unique();
        assertEquals(follow.getId(), found.getId());
        assertEquals("ann", found.getUsername());
        assertEquals("12", found.getFans());
        assertEquals(1, fresh.getFollowDBDao().queryBuilder().where(FollowDBDao.Properties.Owner.eq("2")).count());
        assertNotNull(fresh.getLikeDBDao().queryBuilder().where(LikeDBDao.Properties.Cid.eq("c1"),
                LikeDBDao.Properties.Owner.eq("1")).unique());
        assertNull(fresh.getLikeDBDao().queryBuilder().where(LikeDBDao.Properties.Cid.eq("c1"),
                LikeDBDao.Properties.Owner.eq("2")).unique());
        assertNotNull(fresh.getLikeReplyDBDao().queryBuilder().where(LikeReplyDBDao.Properties.Cid.eq("c1"),
                LikeReplyDBDao.Properties.Rid.eq("r1"), LikeReplyDBDao.Properties.Owner.eq("1")).unique());
        DisLikeReplyDB dislike = fresh.getDisLikeReplyDBDao().queryBuilder().where(DisLikeReplyDBDao.Properties.Cid.eq("c1"),
                DisLikeReplyDBDao.Properties.Rid.eq("r2"), DisLikeReplyDBDao.Properties.Owner.eq("1")).unique();
        assertEquals("r2", dislike.getRid());
        assertEquals(1, fresh.getReadHistoryDao().queryBuilder().where(ReadHistoryDao.Properties.Cid.eq("c9")).count());

        // An unfollow deletes the row it found; the other account's follow stays.
        fresh.getFollowDBDao().delete(found);
        assertNull(fresh.getFollowDBDao().queryBuilder().where(FollowDBDao.Properties.Uid.eq("7"),
                FollowDBDao.Properties.Owner.eq("1")).unique());
        assertEquals(1, fresh.getFollowDBDao().count());
    }

    @Test
    public void keepsBoardOrderAndCachedThreadLists() {
        DaoMaster master = openMaster();
        DaoSession session = master.newSession();
        BBSItemDao boards = session.getBBSItemDao();
        boards.insert(new BBSItem(null, "5", "News", 1, "", 7, "1"));
        boards.insert(new BBSItem(null, "6", "Talk", 1, "", 3, "1"));
        boards.insert(new BBSItem(null, "8", "Off", 0, "", 0, "2"));

        ThreadListItemDao threads = session.getThreadListItemDao();
        ThreadListItem older = new ThreadListItem(null, "t1", "First", "100", "7", "ann", null, "0", null, "2", "1",
                new ArrayList<>(Arrays.asList("http://x/1.png")), null, null, null, null, "5", 0, "", "5");
        ThreadListItem newer = new ThreadListItem(null, "t2", "Second", "200", "7", "ann", null, "0", null, "0", null,
                null, null, null, null, null, "5", 0, "", "5");
        threads.insert(older);
        threads.insert(newer);
        ThreadListItem collected = new ThreadListItem(null, "t1", "First", "100", "7", "ann", null, "0", null, "2", "1",
                null, null, null, null, null, "5", 1, "", "5");
        threads.insert(collected);

        DaoSession fresh = master.newSession();
        BBSItem top = fresh.getBBSItemDao().queryBuilder().where(BBSItemDao.Properties.Enable.eq(1))
                .orderDesc(BBSItemDao.Properties.Order).limit(1).unique();
        assertEquals(7, top.getOrder());
        List<BBSItem> enabled = fresh.getBBSItemDao().queryBuilder().where(BBSItemDao.Properties.Enable.eq(1))
                .orderAsc(BBSItemDao.Properties.Order).list();
        assertEquals(Arrays.asList("6", "5"), Arrays.asList(enabled.get(0).getBbsid(), enabled.get(1).getBbsid()));

        List<ThreadListItem> cached = fresh.getThreadListItemDao().queryBuilder().where(ThreadListItemDao.Properties.Type.eq(0),
                ThreadListItemDao.Properties.CacheBBSID.eq("5")).orderDesc(ThreadListItemDao.Properties.Dateline).limit(20).list();
        assertEquals(2, cached.size());
        assertEquals("t2", cached.get(0).getCid());
        assertEquals(Arrays.asList("http://x/1.png"), cached.get(1).getPic_src());
        assertNull(cached.get(0).getPic_src());
        assertNotNull(fresh.getThreadListItemDao().queryBuilder().where(ThreadListItemDao.Properties.Cid.eq("t1"),
                ThreadListItemDao.Properties.Type.eq(1)).unique());

        // Clearing a board's list cache leaves the collected copy.
        fresh.getThreadListItemDao().queryBuilder().where(ThreadListItemDao.Properties.Type.eq(0),
                ThreadListItemDao.Properties.CacheBBSID.eq("5")).buildDelete().executeDeleteWithoutDetachingEntities();
        assertEquals(1, fresh.getThreadListItemDao().count());
    }

    @Test
    public void upgradeThroughMigrationHelperKeepsRows() {
        Database db = new StandardDatabase(SQLiteDatabase.create(null));
        // An older FOLLOW_DB without the KEYGOLD and FANS columns; no READ_HISTORY table yet.
        db.execSQL("CREATE TABLE \"FOLLOW_DB\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,\"UID\" TEXT,"
                + "\"USERNAME\" TEXT,\"OWNER\" TEXT)");
        db.execSQL("INSERT INTO \"FOLLOW_DB\" (\"_id\", \"UID\", \"USERNAME\", \"OWNER\") VALUES (?, ?, ?, ?)",
                new Object[]{4, "7", "ann", "1"});

        // The listener DbHelper.onUpgrade passes for schema version 3.
        MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {
            @Override
            public void onDropAllTables(Database db, boolean ifExists) {
                DaoMaster.dropAllTables(db, ifExists);
            }

            @Override
            public void onCreateAllTables(Database db, boolean ifNotExists) {
                DaoMaster.createAllTables(db, ifNotExists);
            }
        }, BBSItemDao.class, BBSItemFollowDao.class, DisLikeReplyDBDao.class, FollowDBDao.class, LikeDBDao.class,
                LikeReplyDBDao.class, ReadHistoryDao.class, ThreadListItemDao.class);

        DaoSession session = new DaoMaster(db).newSession();
        List<FollowDB> follows = session.getFollowDBDao().loadAll();
        assertEquals(1, follows.size());
        assertEquals(Long.valueOf(4), follows.get(0).getId());
        assertEquals("7", follows.get(0).getUid());
        assertEquals("1", follows.get(0).getOwner());
        assertNull(follows.get(0).getFans());
        session.getFollowDBDao().insert(new FollowDB(null, "8", "bob", "1", "2", "3"));
        assertEquals(2, session.getFollowDBDao().count());
        session.getReadHistoryDao().insert(new ReadHistory(null, "c1", null));
        assertEquals(1, session.getReadHistoryDao().count());
        List<String> left = tables(db);
        assertTrue(left.toString(), left.stream().noneMatch(name -> name.endsWith("_TEMP")));
    }
}
