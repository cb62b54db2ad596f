/*
 * Opens the greenDAO database and gathers static helpers that read and write its tables: followed
 * boards and board follow lists, followed users, thread list rows of types 0, 1 and 2, read
 * history, and per-post and per-reply like and dislike rows. Nearly every helper reaches the
 * tables through MyApp.getDaoSession(). Most upserts follow one pattern: find an existing row by a
 * natural key with unique(), copy its id onto the incoming entity, then update it, or insert when
 * nothing matched. Follow, like and reply rows carry an owner taken from SessionManager's current
 * uid, so their lookups depend on who is signed in. Board ordering ties saveBBSItem, assignOrder
 * and findMaxOrder together, while reorderBBSItems and trimBBSItems rewrite or delete enabled
 * boards in bulk.
 */
package app.api;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quatafen.tt.act.MyApp;
import com.quatafen.tt.db.dao.BBSItemDao;
import com.quatafen.tt.db.dao.BBSItemFollowDao;
import com.quatafen.tt.db.dao.DisLikeReplyDBDao;
import com.quatafen.tt.db.dao.FollowDBDao;
import com.quatafen.tt.db.dao.LikeDBDao;
import com.quatafen.tt.db.dao.LikeReplyDBDao;
import com.quatafen.tt.db.dao.ReadHistoryDao;
import com.quatafen.tt.db.dao.ThreadListItemDao;
import com.quatafen.tt.modules.BBSItem;
import com.quatafen.tt.modules.BBSItemFollow;
import com.quatafen.tt.modules.DisLikeReplyDB;
import com.quatafen.tt.modules.FollowDB;
import com.quatafen.tt.modules.LikeDB;
import com.quatafen.tt.modules.LikeReplyDB;
import com.quatafen.tt.modules.ReadHistory;
import com.quatafen.tt.modules.ThreadListItem;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import com.github.yuweiguocn.library.greendao.MigrationHelper;

import app.util.SessionManager;
import app.util.AppUtils;
import com.quatafen.tt.db.dao.DaoMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Subclasses greenDAO's generated open helper so schema version changes go through onUpgrade
 * below; every other member is static and does not use the helper instance.
 */
public class DbHelper extends DaoMaster.OpenHelper {

    /**
     * The name is the database file handed to the greenDAO helper; the factory may be null to use
     * the platform default cursor factory.
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    // schema upgrade callback
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // Only the exact 1 to 2 step sets the application flag, without touching any table; any
        // upgrade that ends at version 3, from 1 or 2, runs the migration in the next branch, and
        // other version pairs do nothing here.
        if (oldVersion == 1 && newVersion == 2) {
            MyApp.getInstance().dbUpgraded = true;
        } else if (newVersion == 3) {
            // migrate the listed DAOs, dropping and recreating all tables
            MigrationHelper.migrate(db, new MigrationHelper.ReCreateAllTableListener() {

                // Delegates to the generated DaoMaster so every entity table is dropped; ifExists
                // keeps the drop from failing on a table that is absent.
                @Override
                public void onDropAllTables(Database db, boolean ifExists) {
                    DaoMaster.dropAllTables(db, ifExists);

                }

                // Recreates every entity table through DaoMaster, with ifNotExists keeping a table
                // that is already present from causing an error.
                @Override
                public void onCreateAllTables(Database db, boolean ifNotExists) {
                    DaoMaster.createAllTables(db, ifNotExists);
                }
            }, BBSItemDao.class, BBSItemFollowDao.class, DisLikeReplyDBDao.class, FollowDBDao.class, LikeDBDao.class, LikeReplyDBDao.class, ReadHistoryDao.class, ThreadListItemDao.class);
        }
    }

    // ========================= bbsitem =======================
    public static synchronized void saveBBSItemFollow(BBSItemFollow f) {
        // A null follow is ignored without logging.
        if (f == null) {
            return;
        }
        // Both the site name (read through getSitaname) and the bbsid must be non-empty; otherwise
        // the entry is logged and skipped.
        if (TextUtils.isEmpty(f.getSitaname()) || TextUtils.isEmpty(f.getBbsid())) {
            Log.e("DBHelper", "ERR insertBBSItem!  bbsid:" + f.getBbsid() + " sitename:" + f.getSitaname());
            return;
        }
        try {

            // A follow whose bbsid is already stored is dropped, so the first saved entry for a
            // bbsid wins; unique() throws if several rows share the bbsid, and the catch below
            // only prints that.
            BBSItemFollow existItem = MyApp.getDaoSession().getBBSItemFollowDao().queryBuilder().where(BBSItemFollowDao.Properties.Bbsid.eq(f.getBbsid())).unique();
            if (existItem != null) {
                return;
            } else {
                MyApp.getDaoSession().getBBSItemFollowDao().insert(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置顺序
     */
    public static void reorderBBSItems() {
        // Renumbers enabled boards 1..n in the order set by MyApp.BBS_ITEM_COMPARATOR, so three
        // enabled boards end up with orders 1, 2 and 3 whatever gaps they had before.
        QueryBuilder<BBSItem> qb = MyApp.getDaoSession().getBBSItemDao().queryBuilder();
        WhereCondition w = BBSItemDao.Properties.Enable.eq(1);
        qb.where(w);
        List<BBSItem> result = qb.orderAsc(BBSItemDao.Properties.Order).list();
        if (result != null && result.size() > 0) {
            // Collections.sort is stable, so boards the comparator treats as equal keep the
            // ascending Order sequence from the query.
            Collections.sort(result, MyApp.BBS_ITEM_COMPARATOR);
            for (int i = 0, j = result.size(); i < j; i++) {
                BBSItem p = result.get(i);
                if (p != null) {
                    // Orders start at 1, leaving 0 for boards that saveBBSItem marks as not
                    // followed.
                    p.setOrder(i + 1);

                    // upsertBBSItem matches by bbsid and writes the new order as given; boards
                    // lacking a name or bbsid fail its check and keep their old order.
                    upsertBBSItem(p);
                }
            }
        }
    }

    /**
     * 修剪不在关注列表中的版块
     */
    public synchronized static boolean trimBBSItems() {

        // count bbsitems
        QueryBuilder<BBSItem> qb = MyApp.getDaoSession().getBBSItemDao().queryBuilder();
        // Enabled boards are loaded highest order first, so the backwards walk below starts from
        // the lowest order.
        qb.where(BBSItemDao.Properties.Enable.eq(1));
        List<BBSItem> result = qb.orderDesc(BBSItemDao.Properties.Order).list();
        if (result != null && result.size() != 0) {

            int cnt = result.size();
            // Only acts when enabled boards exceed AppUtils.listPageSize; with a page size of 20
            // and 23 enabled boards, up to 3 unfollowed boards are removed.
            if (cnt > AppUtils.listPageSize) {

                // Walks from the lowest order upward and deletes boards absent from the follow
                // list until the count falls to the page size; followed boards are passed over, so
                // the count can stay above the limit.
                int i = cnt - 1;
                for (; i >= 0;) {
                    if (cnt > AppUtils.listPageSize) {
                        BBSItem bbsItem = result.get(i);
                        if (bbsItem != null && bbsItem.getId() >= 0) {
                            if (!existsBBSItemFollow(bbsItem.getBbsid())) {
                                deleteBBSItem(bbsItem.getId());
                                cnt--;
                            }
                        }
                    } else {
                        break;
                    }
                    i--;
                }
                // true means the count was over the limit, whether or not anything was deleted;
                // false means nothing needed trimming.
                return true;
            }
        }
        return false;
    }

    public synchronized static void saveBBSItemFollows(ArrayList<BBSItemFollow> list) {
        // A null or empty list returns before clearing, so the stored follow list is kept in that
        // case.
        if (list == null || list.size() == 0) {
            return;
        }
        int i = 0, j = list.size();
        BBSItemFollow f = null;
        // The table is emptied before saving, so the list replaces every stored follow; if every
        // entry is invalid the table ends up empty.
        clearBBSItemFollows();
        for (; i < j; i++) {
            f = list.get(i);
            if (f != null) {
                // saveBBSItemFollow drops entries lacking a site name or bbsid and any later entry
                // repeating a bbsid.
                saveBBSItemFollow(f);
            }
        }
    }

    /**
     * 关注列表中是否存在版块
     */
    public synchronized static boolean existsBBSItemFollow(String bbsid) {
        // Relies on findBBSItemFollow, which throws rather than returning when several rows share
        // the bbsid.
        return findBBSItemFollow(bbsid) != null;
    }

    public static void deleteBBSItem(Long id) {
        // Deletes by primary key; trimBBSItems calls this for each board it removes.
        MyApp.getDaoSession().getBBSItemDao().deleteByKey(id);
    }

    public synchronized static void removeBBSItemFollow(String bbsid) {
        // An empty bbsid returns early; otherwise only a stored follow with that bbsid is removed,
        // by its primary key.
        if (TextUtils.isEmpty(bbsid)) {
            return;
        }
        BBSItemFollow found = findBBSItemFollow(bbsid);
        if (found != null) {
            deleteBBSItemFollow(found.getId());
        }
    }

    public synchronized static void saveBBSItem(BBSItem item) {
        if (item == null)
            return;

        // Boards need both a name and a bbsid; otherwise the call is logged and nothing is
        // written.
        if (item.getBbsname() == null || "".equals(item.getBbsname()) || item.getBbsid() == null || "".equals(item.getBbsid())) {
            Log.e("DBHelper", "ERR insertBBSItem!  bbsid:" + item.getBbsid() + " bbsname:" + item.getBbsname());
            return;
        }

        try {
            BBSItem existItem = MyApp.getDaoSession().getBBSItemDao().queryBuilder().where(BBSItemDao.Properties.Bbsid.eq(item.getBbsid())).unique();
            Log.i("DBHelper", "existItem:" + existItem + " inItem:" + item);

            if (existItem != null) {
                // Copying the stored id makes the update below overwrite that row instead of
                // adding a second row with the same bbsid.
                item.setId(existItem.getId());

                // Type id precedence: the incoming value if set, else the stored value, else
                // BBS_TYPE_OTHER.
                if (TextUtils.isEmpty(item.getTypeid())) {
                    if (TextUtils.isEmpty(existItem.getTypeid())) {
                        item.setTypeid(BBSItem.BBS_TYPE_OTHER);
                    } else {
                        item.setTypeid(existItem.getTypeid());
                    }
                }
                // 之前没有处于关注状态 or 点击后未处于关注状态
                if (existItem.getEnable() != 1 || item.getEnable() != 1) {
                    // Example: a stored board with enable 0 saved again with enable 1 and order 0
                    // gets findMaxOrder() + 1; stored 1 and incoming 1 skips this block and keeps
                    // the incoming order; incoming 0 sets order 0.
                    if (item.getEnable() == 1) {// 本次处于关注状态
                        assignOrder(item);
                    } else if (item.getEnable() == 0) {// 点击后不关注本版，order重置为0
                        item.setOrder(0);
                    }
                }
                // greenDAO's update writes every column from the incoming object, so fields the
                // caller left unset replace the stored values.
                MyApp.getDaoSession().getBBSItemDao().update(item);

            } else {
                // 不存在且本次处于关注状态就分配OrderNo.
                if (item.getEnable() == 1) {
                    // A new enabled board with order 0 or DEFAULT_ORDER is appended after the
                    // current highest order.
                    assignOrder(item);
                }
                MyApp.getDaoSession().getBBSItemDao().insert(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized static void saveBBSItemWithFlag(BBSItem item, boolean allowInsert) {
        // Delegates straight to saveBBSItem, which picks insert or update by bbsid.
        saveBBSItem(item);
    }

    /**
     * upsert bbsitem,根据bbsid判断新增或修改,不设置order和enable
     */
    public synchronized static void upsertBBSItem(BBSItem item) {
        if (item == null)
            return;

        if (item.getBbsname() == null || "".equals(item.getBbsname()) || item.getBbsid() == null || "".equals(item.getBbsid())) {
            Log.e("DBHelper", "ERR insertBBSItem!  bbsid:" + item.getBbsid() + " bbsname:" + item.getBbsname());
            return;
        }

        try {
            // Same bbsid lookup as saveBBSItem, but order, enable and type id are written exactly
            // as the caller set them, which is how reorderBBSItems stores its numbering.
            BBSItem existItem = MyApp.getDaoSession().getBBSItemDao().queryBuilder().where(BBSItemDao.Properties.Bbsid.eq(item.getBbsid())).unique();
            if (existItem != null) {
                item.setId(existItem.getId());
                MyApp.getDaoSession().getBBSItemDao().update(item);
            } else {
                MyApp.getDaoSession().getBBSItemDao().insert(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only orders of 0 or DEFAULT_ORDER are replaced; any other order is kept as given.
     */
    private static void assignOrder(BBSItem item) {
        if (item == null) {
            return;
        }

        if (item.getOrder() == 0) {
            // Example: if the highest enabled order is 5 the board gets 6; with no enabled boards
            // findMaxOrder returns DEFAULT_ORDER and the board gets DEFAULT_ORDER + 1.
            item.setOrder(findMaxOrder() + 1);
        } else if (item.getOrder() == BBSItem.DEFAULT_ORDER) {
            item.setOrder(findMaxOrder() + 1);
        }
    }

    /**
     * Returns the highest order among enabled boards, or DEFAULT_ORDER when there are none or the
     * query fails.
     */
    public static Integer findMaxOrder() {

        try {
            QueryBuilder<BBSItem> qb = MyApp.getDaoSession().getBBSItemDao().queryBuilder();
            qb.where(BBSItemDao.Properties.Enable.eq(1));
            // limit(1) leaves unique() at most one row, so it cannot fail on multiple matches.
            BBSItem found = qb.orderDesc(BBSItemDao.Properties.Order).limit(1).unique();
            if (found != null) {
                return found.getOrder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BBSItem.DEFAULT_ORDER;
    }

    // ========================= bbsitemfollow =======================

    public synchronized static void deleteBBSItemFollow(Long id) {
        // Deletes by primary key; removeBBSItemFollow resolves the key from a bbsid first.
        MyApp.getDaoSession().getBBSItemFollowDao().deleteByKey(id);
    }

    public synchronized static BBSItemFollow findBBSItemFollow(String bbsid) {

        // Looks up by bbsid; null when absent, and more than one match throws out of this method
        // since nothing here catches it.
        BBSItemFollow existItem = MyApp.getDaoSession().getBBSItemFollowDao().queryBuilder().where(BBSItemFollowDao.Properties.Bbsid.eq(bbsid)).unique();
        if (existItem != null) {
            return existItem;
        }

        return null;
    }

    // ========================= follow =======================

    /**
     * 退订指定用户
     */
    public static void unfollow(String uid) {
        // Deletes only when a session uid exists and equals the owner on the stored row;
        // findFollow has already narrowed the lookup to that owner.
        String owner = SessionManager.getInstance().getUid();
        FollowDB follow = findFollow(uid);
        if (follow != null && (owner != null && owner.equals(follow.owner))) {
            deleteFollow(follow.getId());
        }
    }

    /**
     * Counts follows owned by the current session uid; any exception yields 0.
     */
    public static int countFollows() {
        int retVal = 0;
        try {
            String owner = SessionManager.getInstance().getUid();
            QueryBuilder<FollowDB> qb = MyApp.getDaoSession().getFollowDBDao().queryBuilder();
            qb.where(FollowDBDao.Properties.Owner.eq(owner));
            retVal = (int) qb.count();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    /**
     * true only when a row matches both uid and current owner; any exception, including several
     * matches from unique(), yields false.
     */
    public static boolean isFollowing(String uid) {
        try {
            String owner = SessionManager.getInstance().getUid();
            QueryBuilder<FollowDB> qb = MyApp.getDaoSession().getFollowDBDao().queryBuilder();
            qb.where(FollowDBDao.Properties.Uid.eq(uid), FollowDBDao.Properties.Owner.eq(owner));
            FollowDB follow = qb.unique();
            if (follow != null) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void saveFollow(FollowDB follow) {
        if (follow == null) {
            return;
        }
        follow.owner = SessionManager.getInstance().getUid();
        MyApp.getDaoSession().getFollowDBDao().delete(follow);
    }

    /**
     * Returns null instead of an empty list when the query throws, so callers must check for null.
     */
    static List<FollowDB> listFollowsByOwner(String owner) {
        try {
            return MyApp.getDaoSession().getFollowDBDao().queryBuilder().where(FollowDBDao.Properties.Owner.eq(owner)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same query as listFollowsByOwner but with the current session uid as owner; null on failure.
     */
    public static List<FollowDB> listFollows() {
        try {
            String owner = SessionManager.getInstance().getUid();
            return MyApp.getDaoSession().getFollowDBDao().queryBuilder().where(FollowDBDao.Properties.Owner.eq(owner)).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String joinFollowUids() {
        String uids = "";
        String owner = SessionManager.getInstance().getUid();
        String sep = "";
        List<FollowDB> follows = DbHelper.listFollowsByOwner(sep);
        if (follows != null && follows.size() > 0) {

            for (int i = 0, j = follows.size(); i < j; i++) {
                FollowDB follow = follows.get(i);
                if (follow != null) {
                    // Each fetched row is stamped with the current session uid and written back
                    // one at a time inside the loop.
                    follow.owner = owner;
                    // The first uid is taken bare and later ones get a comma prefix: uids 7, 9 and
                    // 12 give 7,9,12.
                    if ("".equals(uids)) {
                        uids = follow.uid;
                    } else {
                        uids += "," + follow.uid;
                    }
                    MyApp.getDaoSession().getFollowDBDao().updateInTx(follow);
                }
            }
        }
        return uids;
    }

    /**
     * Private delete by primary key, reached only through unfollow.
     */
    private static void deleteFollow(Long id) {
        MyApp.getDaoSession().getFollowDBDao().deleteByKey(id);
    }

    public static void upsertFollow(FollowDB follow) {
        try {
            // The owner is stamped before the lookup, so the match key is uid plus current owner;
            // a null argument throws here and the catch only prints it.
            follow.owner = SessionManager.getInstance().getUid();
            FollowDB old = MyApp.getDaoSession().getFollowDBDao().queryBuilder().where(FollowDBDao.Properties.Uid.eq(follow.uid), FollowDBDao.Properties.Owner.eq(follow.owner)).unique();

            if (old != null) {
                follow.setId(old.getId());
                MyApp.getDaoSession().getFollowDBDao().update(follow);
            } else {
                MyApp.getDaoSession().getFollowDBDao().insert(follow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the follow for uid owned by the current session uid, or null when absent or on any
     * exception.
     */
    public static FollowDB findFollow(String uid) {
        try {
            String owner = SessionManager.getInstance().getUid();
            FollowDB follow = MyApp.getDaoSession().getFollowDBDao().queryBuilder().where(FollowDBDao.Properties.Uid.eq(uid), FollowDBDao.Properties.Owner.eq(owner)).unique();
            if (follow != null) {
                return follow;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // ========================= thread list =======================
    // type 0 items are cached per board via cacheBBSID
    public static ArrayList<ThreadListItem> listThreadsByBbsId(String cacheBBSID) {

        QueryBuilder<ThreadListItem> qb = MyApp.getDaoSession().getThreadListItemDao().queryBuilder();
        // Type 0 rows are per-board list caches; only the 20 newest by dateline are returned for
        // the board.
        qb.where(ThreadListItemDao.Properties.Type.eq(0), ThreadListItemDao.Properties.CacheBBSID.eq(cacheBBSID));
        ArrayList<ThreadListItem> result = (ArrayList<ThreadListItem>) qb.orderDesc(ThreadListItemDao.Properties.Dateline).limit(20).list();
        return result;
    }

    public static void saveThreadList(ArrayList<ThreadListItem> threads, String cacheBBSID) {
        if (threads == null || threads.size() == 0) {
            return;
        }
        for (int i = 0, j = threads.size(); i < j; i++) {

            ThreadListItem saving = threads.get(i);
            if (saving == null) {
                continue;
            }

            // The board id is stamped on every item, but upsertThreadListItem matches by cid and
            // type only, so a cid already cached under another board has its row moved to this
            // board.
            saving.cacheBBSID = cacheBBSID;

            upsertThreadListItem(saving, "", 0);
        }
    }

    public static void deleteThreadListItem(Long id) {
        // A null id returns before reaching the DAO; delete failures are printed and swallowed.
        if (id == null) {
            return;
        }
        try {
            MyApp.getDaoSession().getThreadListItemDao().deleteByKey(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存缓存的帖子
     */
    public static void saveCachedThread(ThreadListItem item, String owner) {
        // Type 1 rows are saved threads keyed by cid, tagged with the given owner.
        upsertThreadListItem(item, owner, 1);
    }

    /**
     * 更新收藏的帖子
     */
    public static void saveFavoriteThread(ThreadListItem item, String both) {
        // Type 2 rows are written only when history is not private; otherwise the call does
        // nothing.
        if (!SessionManager.getInstance().isHistoryPrivate()) {
            upsertThreadListItem(item, both, 2);
        }

    }

    public static boolean hasCachedThread(String cid) {
        QueryBuilder<ThreadListItem> qb = MyApp.getDaoSession().getThreadListItemDao().queryBuilder();
        // Checks type 1 rows by cid for any owner; several matches make unique() throw, and
        // nothing here catches that.
        ThreadListItem found = qb.where(ThreadListItemDao.Properties.Cid.eq(cid), ThreadListItemDao.Properties.Type.eq(1)).unique();
        if (found != null) {
            return true;
        }
        return false;
    }

    public static ArrayList<ThreadListItem> listCachedThreads(String owner) {

        // Thin wrapper selecting type 1 rows for the owner.
        return listThreadsByType(owner, 1);
    }

    public static ArrayList<ThreadListItem> listTypeTwoThreads(String owner) {

        // Thin wrapper selecting type 2 rows for the owner.
        return listThreadsByType(owner, 2);
    }

    public static ArrayList<ThreadListItem> listThreadsByType(String owner, int type) {
        QueryBuilder<ThreadListItem> qb = MyApp.getDaoSession().getThreadListItemDao().queryBuilder();
        qb.where(ThreadListItemDao.Properties.Type.eq(type), ThreadListItemDao.Properties.Owner.eq(owner));
        // Newest insert first, by descending id.
        return (ArrayList<ThreadListItem>) qb.orderDesc(ThreadListItemDao.Properties.Id).list();
    }

    /**
     * 清除所有在[bbsId]版块的缓存的列表项目，即type=0
     */
    public static void clearCachedThreads(String bbsId) {
        QueryBuilder<ThreadListItem> qb = MyApp.getDaoSession().getThreadListItemDao().queryBuilder();
        qb.where(ThreadListItemDao.Properties.Type.eq(0), ThreadListItemDao.Properties.CacheBBSID.eq(bbsId));
        // Bulk delete of one board's type 0 rows; executeDeleteWithoutDetachingEntities leaves any
        // entity objects already loaded in the session's identity scope.
        DeleteQuery dq = qb.buildDelete();
        if (dq != null) {
            dq.executeDeleteWithoutDetachingEntities();
        }
    }

    public static void clearFavoriteThreads() {
        // Deletes every type 2 row for all owners, with no owner filter.
        MyApp.getDaoSession().getThreadListItemDao().queryBuilder().where(ThreadListItemDao.Properties.Type.eq(2)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public synchronized static void clearBBSItemFollows() {
        // Removes every board follow row; saveBBSItemFollows calls this before rewriting the list.
        MyApp.getDaoSession().getBBSItemFollowDao().deleteAll();
    }

    /**
     * update or insert a thread list item by cid and type
     */
    public static void upsertThreadListItem(ThreadListItem saving, String owner, int type) {
        if (saving == null) {
            return;
        }
        // Type and owner are overwritten before the lookup, so the caller's values on the item are
        // replaced.
        saving.type = type;
        saving.owner = owner;
        try {
            // The key is cid plus type and excludes owner, so saving a cid already stored as type
            // 1 for one owner under another owner replaces the owner on that same row.
            ThreadListItem old = MyApp.getDaoSession().getThreadListItemDao().queryBuilder().where(ThreadListItemDao.Properties.Cid.eq(saving.getCid()), ThreadListItemDao.Properties.Type.eq(type)).unique();

            if (old != null) {
                saving.setId(old.getId());
                MyApp.getDaoSession().getThreadListItemDao().update(saving);
            } else {
                long rc = MyApp.getDaoSession().getThreadListItemDao().insert(saving);
                // The generated key is copied back so the caller's object can be updated or
                // deleted by id later.
                saving.setId(rc);
                Log.e("", "rc:" + rc);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ========================= read history =======================

    /**
     * 从数据库读取历史,判断是否已经阅读
     */
    public static boolean hasReadHistory(String cid) {
        try {
            QueryBuilder<ReadHistory> qb = MyApp.getDaoSession().getReadHistoryDao().queryBuilder();
            qb.where(ReadHistoryDao.Properties.Cid.eq(cid));
            // Any stored row for the cid counts as read; exceptions yield false.
            long sqlCount = qb.count();
            return sqlCount > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void recordReadHistory(String cid) {
        // Null or empty cids are ignored.
        if (cid == null || "".equals(cid)) {
            return;
        }
        // A fresh row holding only the cid is upserted, so repeated reads keep one row per cid and
        // any other stored columns are overwritten.
        ReadHistory targetHistory = new ReadHistory();
        targetHistory.cid = cid;
        upsertReadHistory(targetHistory);
    }

    public static void upsertReadHistory(ReadHistory rh) {
        try {
            // Read history is keyed by cid alone, with no owner, so it is shared across accounts.
            ReadHistory old = MyApp.getDaoSession().getReadHistoryDao().queryBuilder().where(ReadHistoryDao.Properties.Cid.eq(rh.cid)).unique();

            if (old != null) {
                rh.setId(old.getId());
                MyApp.getDaoSession().getReadHistoryDao().update(rh);
            } else {
                MyApp.getDaoSession().getReadHistoryDao().insert(rh);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ========================= dislike reply =======================

    public static DisLikeReplyDB findDisLikeReply(String cid, String rid) {
        try {
            String owner = SessionManager.getInstance().getUid();
            QueryBuilder<DisLikeReplyDB> qb = MyApp.getDaoSession().getDisLikeReplyDBDao().queryBuilder();
            // Key is cid, reply id and current owner; null when absent or on any exception.
            qb.where(DisLikeReplyDBDao.Properties.Cid.eq(cid), DisLikeReplyDBDao.Properties.Rid.eq(rid), DisLikeReplyDBDao.Properties.Owner.eq(owner));
            DisLikeReplyDB p = qb.unique();
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveDisLikeReply(DisLikeReplyDB p) {
        if (p == null) {
            return;
        }
        p.owner = SessionManager.getInstance().getUid();
        MyApp.getDaoSession().getDisLikeReplyDBDao().delete(p);
    }

    /**
     * update dislike reply db
     */

    public static void upsertDisLikeReply(DisLikeReplyDB saving) {
        try {
            // Owner is stamped before the lookup so the match uses the current session uid; a null
            // argument throws here and is only printed.
            saving.owner = SessionManager.getInstance().getUid();
            DisLikeReplyDB old = MyApp.getDaoSession().getDisLikeReplyDBDao().queryBuilder().where(DisLikeReplyDBDao.Properties.Cid.eq(saving.cid), DisLikeReplyDBDao.Properties.Rid.eq(saving.rid),
                    DisLikeReplyDBDao.Properties.Owner.eq(saving.owner)).unique();

            if (old != null) {
                saving.setId(old.getId());
                MyApp.getDaoSession().getDisLikeReplyDBDao().update(saving);
            } else {
                MyApp.getDaoSession().getDisLikeReplyDBDao().insert(saving);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ========================= like reply =======================

    public static LikeReplyDB findLikeReply(String cid, String rid) {
        try {
            String owner = SessionManager.getInstance().getUid();
            QueryBuilder<LikeReplyDB> qb = MyApp.getDaoSession().getLikeReplyDBDao().queryBuilder();
            // Same three-part key as the dislike lookup: cid, reply id and current owner.
            qb.where(LikeReplyDBDao.Properties.Cid.eq(cid), LikeReplyDBDao.Properties.Rid.eq(rid), LikeReplyDBDao.Properties.Owner.eq(owner));
            LikeReplyDB p = qb.unique();
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveLikeReply(LikeReplyDB p) {
        if (p == null) {
            return;
        }
        p.owner = SessionManager.getInstance().getUid();
        MyApp.getDaoSession().getLikeReplyDBDao().delete(p);
    }

    /**
     * update like reply db
     */

    public static void upsertLikeReply(LikeReplyDB saving) {
        try {
            // Owner comes from the session before matching on cid, reply id and owner, keeping one
            // like row per reply per user.
            saving.owner = SessionManager.getInstance().getUid();
            LikeReplyDB old = MyApp.getDaoSession().getLikeReplyDBDao().queryBuilder().where(LikeReplyDBDao.Properties.Cid.eq(saving.cid), LikeReplyDBDao.Properties.Rid.eq(saving.rid),
                    LikeReplyDBDao.Properties.Owner.eq(saving.owner)).unique();

            if (old != null) {
                saving.setId(old.getId());
                MyApp.getDaoSession().getLikeReplyDBDao().update(saving);
            } else {
                MyApp.getDaoSession().getLikeReplyDBDao().insert(saving);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ========================= like =======================

    public static void saveLike(LikeDB db) {
        if (db == null) {
            return;
        }
        db.owner = SessionManager.getInstance().getUid();
        MyApp.getDaoSession().getLikeDBDao().delete(db);
    }

    public static LikeDB findLikeDB(String cid) {
        try {
            String owner = SessionManager.getInstance().getUid();
            QueryBuilder<LikeDB> qb = MyApp.getDaoSession().getLikeDBDao().queryBuilder();
            // Post likes are keyed by cid and current owner only, with no reply id.
            qb.where(LikeDBDao.Properties.Cid.eq(cid), LikeDBDao.Properties.Owner.eq(owner));
            LikeDB p = qb.unique();
            return p;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * update or insert like db
     */
    public static void upsertLike(LikeDB saving) {
        try {

            // Owner is stamped first, so the lookup finds the current user's like for this cid and
            // updates it in place instead of adding a second row.
            saving.owner = SessionManager.getInstance().getUid();
            LikeDB old = MyApp.getDaoSession().getLikeDBDao().queryBuilder().where(LikeDBDao.Properties.Cid.eq(saving.cid), LikeDBDao.Properties.Owner.eq(saving.owner)).unique();

            if (old != null) {
                saving.setId(old.getId());
                MyApp.getDaoSession().getLikeDBDao().update(saving);
            } else {
                MyApp.getDaoSession().getLikeDBDao().insert(saving);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
