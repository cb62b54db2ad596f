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

import i9.e_2;
import i9.h_2;
import i9.j_2;

import app.util.SessionManager;
import app.util.AppUtils;
import dao.DaoMaster;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbHelper extends DaoMaster.OpenHelper {

    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    // schema upgrade callback
    @Override
    public void e(f9.a_2 db, int oldVersion, int newVersion) {
        // Going from 1 to 2 touches no table; only the flag on MyApp is set. Version pairs not
        // matched here do nothing.
        if (oldVersion == 1 && newVersion == 2) {
            MyApp.getInstance().dbUpgraded = true;
        } else if (newVersion == 3) {
            // migrate the listed DAOs, dropping and recreating all tables
            i2.a_2.g(db, new i2.a_2.a_3() {

                @Override
                public void a(f9.a_2 db, boolean ifExists) {
                    // Both callbacks act on every DaoMaster table, not only the DAOs listed below.
                    DaoMaster.dropAllTables(db, ifExists);

                }

                @Override
                public void b(f9.a_2 db, boolean ifNotExists) {
                    DaoMaster.createAllTables(db, ifNotExists);
                }
            }, BBSItemDao.class, BBSItemFollowDao.class, DisLikeReplyDBDao.class, FollowDBDao.class, LikeDBDao.class, LikeReplyDBDao.class, ReadHistoryDao.class, ThreadListItemDao.class);
        }
    }

    // ========================= bbsitem =======================
    public static synchronized void saveBBSItemFollow(BBSItemFollow f) {
        if (f == null) {
            return;
        }
        if (TextUtils.isEmpty(f.getSitaname()) || TextUtils.isEmpty(f.getBbsid())) {
            Log.e("DBHelper", "ERR insertBBSItem!  bbsid:" + f.getBbsid() + " sitename:" + f.getSitaname());
            return;
        }
        try {

            BBSItemFollow existItem = MyApp.getDaoSession().getBBSItemFollowDao().z().s(BBSItemFollowDao.Properties.Bbsid.a(f.getBbsid())).r();
            // The first row saved for a bbsid wins. A later object with the same bbsid is not
            // written, so its other fields are lost.
            if (existItem != null) {
                return;
            } else {
                MyApp.getDaoSession().getBBSItemFollowDao().q(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置顺序
     */
    public static void reorderBBSItems() {
        h_2<BBSItem> qb = MyApp.getDaoSession().getBBSItemDao().z();
        j_2 w = BBSItemDao.Properties.Enable.a(1);
        qb.s(w);
        List<BBSItem> result = qb.o(BBSItemDao.Properties.Order).n();
        if (result != null && result.size() > 0) {
            // The comparator decides the final order, not the query's sort. Only enabled boards
            // are renumbered. Each upsertBBSItem call is synchronized but this loop is not, so
            // other writers can run between rows.
            Collections.sort(result, MyApp.BBS_ITEM_COMPARATOR);
            for (int i = 0, j = result.size(); i < j; i++) {
                BBSItem p = result.get(i);
                if (p != null) {
                    // Numbering starts at 1 because order 0 marks an unfollowed board in
                    // saveBBSItem. For example, orders 3, 7, 12 become 1, 2, 3.
                    p.setOrder(i + 1);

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
        h_2<BBSItem> qb = MyApp.getDaoSession().getBBSItemDao().z();
        qb.s(BBSItemDao.Properties.Enable.a(1));
        // Only runs when more enabled boards exist than AppUtils.listPageSize. It walks the list
        // from the last row backward and deletes boards that have no follow record. For example,
        // with a limit of 20 and 25 boards of which only 3 are unfollowed, those 3 go and 22
        // remain. Followed boards are never deleted here, even if the count stays over the limit.
        // It returns true whenever the limit was exceeded, even if nothing was deleted.
        List<BBSItem> result = qb.q(BBSItemDao.Properties.Order).n();
        if (result != null && result.size() != 0) {

            int cnt = result.size();
            if (cnt > AppUtils.listPageSize) {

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
                return true;
            }
        }
        return false;
    }

    public synchronized static void saveBBSItemFollows(ArrayList<BBSItemFollow> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int i = 0, j = list.size();
        BBSItemFollow f = null;
        // The old follow rows are cleared before any new one is saved. A null or empty list
        // returns earlier and leaves the old rows in place. Input rows that are invalid or repeat
        // a bbsid are dropped by saveBBSItemFollow.
        clearBBSItemFollows();
        for (; i < j; i++) {
            f = list.get(i);
            if (f != null) {
                saveBBSItemFollow(f);
            }
        }
    }

    /**
     * 关注列表中是否存在版块
     */
    public synchronized static boolean existsBBSItemFollow(String bbsid) {
        return findBBSItemFollow(bbsid) != null;
    }

    public static void deleteBBSItem(Long id) {
        MyApp.getDaoSession().getBBSItemDao().h(id);
    }

    public synchronized static void removeBBSItemFollow(String bbsid) {
        if (TextUtils.isEmpty(bbsid)) {
            return;
        }
        // saveBBSItemFollow never writes a second row for a bbsid, so one lookup covers it.
        BBSItemFollow found = findBBSItemFollow(bbsid);
        if (found != null) {
            deleteBBSItemFollow(found.getId());
        }
    }

    public synchronized static void saveBBSItem(BBSItem item) {
        if (item == null)
            return;

        if (item.getBbsname() == null || "".equals(item.getBbsname()) || item.getBbsid() == null || "".equals(item.getBbsid())) {
            Log.e("DBHelper", "ERR insertBBSItem!  bbsid:" + item.getBbsid() + " bbsname:" + item.getBbsname());
            return;
        }

        try {
            BBSItem existItem = MyApp.getDaoSession().getBBSItemDao().z().s(BBSItemDao.Properties.Bbsid.a(item.getBbsid())).r();
            Log.i("DBHelper", "existItem:" + existItem + " inItem:" + item);

            if (existItem != null) {
                // Reusing the stored id makes the write below replace that row rather than add a
                // second row for the same bbsid.
                item.setId(existItem.getId());

                // An incoming empty typeid never blanks a stored one. If neither has a typeid,
                // BBS_TYPE_OTHER is used.
                if (TextUtils.isEmpty(item.getTypeid())) {
                    if (TextUtils.isEmpty(existItem.getTypeid())) {
                        item.setTypeid(BBSItem.BBS_TYPE_OTHER);
                    } else {
                        item.setTypeid(existItem.getTypeid());
                    }
                }
                // 之前没有处于关注状态 or 点击后未处于关注状态
                if (existItem.getEnable() != 1 || item.getEnable() != 1) {
                    // If the board was followed before and still is, this block is skipped and the
                    // caller's order is written unchanged. Enable values other than 0 and 1 also
                    // leave order as given.
                    if (item.getEnable() == 1) {// 本次处于关注状态
                        assignOrder(item);
                    } else if (item.getEnable() == 0) {// 点击后不关注本版，order重置为0
                        item.setOrder(0);
                    }
                }
                MyApp.getDaoSession().getBBSItemDao().C(item);

            } else {
                // 不存在且本次处于关注状态就分配OrderNo.
                if (item.getEnable() == 1) {
                    assignOrder(item);
                }
                MyApp.getDaoSession().getBBSItemDao().q(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized static void saveBBSItemWithFlag(BBSItem item, boolean allowInsert) {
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
            BBSItem existItem = MyApp.getDaoSession().getBBSItemDao().z().s(BBSItemDao.Properties.Bbsid.a(item.getBbsid())).r();
            if (existItem != null) {
                // Unlike saveBBSItem, enable, order and typeid are written exactly as given, so an
                // empty typeid here overwrites the stored one.
                item.setId(existItem.getId());
                MyApp.getDaoSession().getBBSItemDao().C(item);
            } else {
                MyApp.getDaoSession().getBBSItemDao().q(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only order 0 or DEFAULT_ORDER counts as unassigned; any other order is kept. A new order is
     * one past the value from findMaxOrder, e.g. 7 gives 8. With no enabled board it becomes
     * DEFAULT_ORDER + 1.
     */
    private static void assignOrder(BBSItem item) {
        if (item == null) {
            return;
        }

        if (item.getOrder() == 0) {
            item.setOrder(findMaxOrder() + 1);
        } else if (item.getOrder() == BBSItem.DEFAULT_ORDER) {
            item.setOrder(findMaxOrder() + 1);
        }
    }

    /**
     * Reads Order from one enabled board picked by the sort on Order. It returns DEFAULT_ORDER
     * when none is found or the lookup throws, so callers cannot tell an empty table from a
     * failure.
     */
    public static Integer findMaxOrder() {

        try {
            h_2<BBSItem> qb = MyApp.getDaoSession().getBBSItemDao().z();
            qb.s(BBSItemDao.Properties.Enable.a(1));
            BBSItem found = qb.q(BBSItemDao.Properties.Order).m(1).r();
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
        MyApp.getDaoSession().getBBSItemFollowDao().h(id);
    }

    public synchronized static BBSItemFollow findBBSItemFollow(String bbsid) {

        BBSItemFollow existItem = MyApp.getDaoSession().getBBSItemFollowDao().z().s(BBSItemFollowDao.Properties.Bbsid.a(bbsid)).r();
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
        String owner = SessionManager.getInstance().getUid();
        FollowDB follow = findFollow(uid);
        // Deletes only when the stored follow belongs to the current uid. With a null uid nothing
        // is deleted.
        if (follow != null && (owner != null && owner.equals(follow.owner))) {
            deleteFollow(follow.getId());
        }
    }

    public static int countFollows() {
        int retVal = 0;
        try {
            String owner = SessionManager.getInstance().getUid();
            h_2<FollowDB> qb = MyApp.getDaoSession().getFollowDBDao().z();
            qb.s(FollowDBDao.Properties.Owner.a(owner));
            // Returns 0 both when there are no follows and when the count fails.
            retVal = (int) qb.j();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return retVal;
    }

    public static boolean isFollowing(String uid) {
        try {
            String owner = SessionManager.getInstance().getUid();
            h_2<FollowDB> qb = MyApp.getDaoSession().getFollowDBDao().z();
            qb.s(FollowDBDao.Properties.Uid.a(uid), FollowDBDao.Properties.Owner.a(owner));
            FollowDB follow = qb.r();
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
        // The current uid replaces any owner already on the object. Unlike upsertFollow, no lookup
        // happens first.
        follow.owner = SessionManager.getInstance().getUid();
        MyApp.getDaoSession().getFollowDBDao().f(follow);
    }

    static List<FollowDB> listFollowsByOwner(String owner) {
        try {
            // Returns null rather than an empty list on failure, so callers must check.
            return MyApp.getDaoSession().getFollowDBDao().z().s(FollowDBDao.Properties.Owner.a(owner)).n();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<FollowDB> listFollows() {
        try {
            String owner = SessionManager.getInstance().getUid();
            return MyApp.getDaoSession().getFollowDBDao().z().s(FollowDBDao.Properties.Owner.a(owner)).n();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String joinFollowUids() {
        String uids = "";
        String owner = SessionManager.getInstance().getUid();
        String sep = "";
        // Reads the follows stored under an empty owner and sets each one's owner to the current
        // uid before handing it back to the DAO. Their uids are joined with commas, e.g. a, b, c
        // gives "a,b,c".
        List<FollowDB> follows = DbHelper.listFollowsByOwner(sep);
        if (follows != null && follows.size() > 0) {

            for (int i = 0, j = follows.size(); i < j; i++) {
                FollowDB follow = follows.get(i);
                if (follow != null) {
                    follow.owner = owner;
                    if ("".equals(uids)) {
                        uids = follow.uid;
                    } else {
                        uids += "," + follow.uid;
                    }
                    MyApp.getDaoSession().getFollowDBDao().E(follow);
                }
            }
        }
        return uids;
    }

    private static void deleteFollow(Long id) {
        MyApp.getDaoSession().getFollowDBDao().h(id);
    }

    public static void upsertFollow(FollowDB follow) {
        try {
            // The match key is uid plus the current owner, so the same uid followed under two
            // accounts stays as two rows. A null follow throws inside the try and is only printed.
            follow.owner = SessionManager.getInstance().getUid();
            FollowDB old = MyApp.getDaoSession().getFollowDBDao().z().s(FollowDBDao.Properties.Uid.a(follow.uid), FollowDBDao.Properties.Owner.a(follow.owner)).r();

            if (old != null) {
                follow.setId(old.getId());
                MyApp.getDaoSession().getFollowDBDao().C(follow);
            } else {
                MyApp.getDaoSession().getFollowDBDao().q(follow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static FollowDB findFollow(String uid) {
        try {
            String owner = SessionManager.getInstance().getUid();
            FollowDB follow = MyApp.getDaoSession().getFollowDBDao().z().s(FollowDBDao.Properties.Uid.a(uid), FollowDBDao.Properties.Owner.a(owner)).r();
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

        h_2<ThreadListItem> qb = MyApp.getDaoSession().getThreadListItemDao().z();
        qb.s(ThreadListItemDao.Properties.Type.a(0), ThreadListItemDao.Properties.CacheBBSID.a(cacheBBSID));
        ArrayList<ThreadListItem> result = (ArrayList<ThreadListItem>) qb.q(ThreadListItemDao.Properties.Dateline).m(20).n();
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

            // Because rows match on cid and type only, a thread cached from two boards keeps a
            // single type 0 row, tagged with the last board saved.
            saving.cacheBBSID = cacheBBSID;

            upsertThreadListItem(saving, "", 0);
        }
    }

    public static void deleteThreadListItem(Long id) {
        if (id == null) {
            return;
        }
        try {
            MyApp.getDaoSession().getThreadListItemDao().h(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存缓存的帖子
     */
    public static void saveCachedThread(ThreadListItem item, String owner) {
        upsertThreadListItem(item, owner, 1);
    }

    /**
     * 更新收藏的帖子
     */
    public static void saveFavoriteThread(ThreadListItem item, String both) {
        // Favorites are written only while history is not private; otherwise the call does
        // nothing.
        if (!SessionManager.getInstance().isHistoryPrivate()) {
            upsertThreadListItem(item, both, 2);
        }

    }

    public static boolean hasCachedThread(String cid) {
        h_2<ThreadListItem> qb = MyApp.getDaoSession().getThreadListItemDao().z();
        // Checks type 1 rows across all owners.
        ThreadListItem found = qb.s(ThreadListItemDao.Properties.Cid.a(cid), ThreadListItemDao.Properties.Type.a(1)).r();
        if (found != null) {
            return true;
        }
        return false;
    }

    public static ArrayList<ThreadListItem> listCachedThreads(String owner) {

        return listThreadsByType(owner, 1);
    }

    public static ArrayList<ThreadListItem> listTypeTwoThreads(String owner) {

        return listThreadsByType(owner, 2);
    }

    public static ArrayList<ThreadListItem> listThreadsByType(String owner, int type) {
        h_2<ThreadListItem> qb = MyApp.getDaoSession().getThreadListItemDao().z();
        qb.s(ThreadListItemDao.Properties.Type.a(type));
        return (ArrayList<ThreadListItem>) qb.q(ThreadListItemDao.Properties.Id).n();
    }

    /**
     * 清除所有在[bbsId]版块的缓存的列表项目，即type=0
     */
    public static void clearCachedThreads(String bbsId) {
        h_2<ThreadListItem> qb = MyApp.getDaoSession().getThreadListItemDao().z();
        // Only type 0 rows of this board are removed; type 1 and 2 rows for the same threads stay.
        qb.s(ThreadListItemDao.Properties.Type.a(0), ThreadListItemDao.Properties.CacheBBSID.a(bbsId));
        e_2 dq = qb.e();
        if (dq != null) {
            dq.d();
        }
    }

    public static void clearFavoriteThreads() {
        // Removes type 2 rows for every owner, not only the current uid.
        MyApp.getDaoSession().getThreadListItemDao().z().s(ThreadListItemDao.Properties.Type.a(2)).e().d();
    }

    public synchronized static void clearBBSItemFollows() {
        MyApp.getDaoSession().getBBSItemFollowDao().g();
    }

    /**
     * update or insert a thread list item by cid and type
     */
    public static void upsertThreadListItem(ThreadListItem saving, String owner, int type) {
        // Type and owner are overwritten on the caller's object before the lookup. The key is cid
        // plus type, so one thread can hold one row each as type 0, 1 and 2. Owner is not part of
        // the key, so saving the same cid and type for another owner replaces that row's owner.
        if (saving == null) {
            return;
        }
        saving.type = type;
        saving.owner = owner;
        try {
            ThreadListItem old = MyApp.getDaoSession().getThreadListItemDao().z().s(ThreadListItemDao.Properties.Cid.a(saving.getCid()), ThreadListItemDao.Properties.Type.a(type)).r();

            if (old != null) {
                saving.setId(old.getId());
                MyApp.getDaoSession().getThreadListItemDao().C(saving);
            } else {
                long rc = MyApp.getDaoSession().getThreadListItemDao().q(saving);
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
            h_2<ReadHistory> qb = MyApp.getDaoSession().getReadHistoryDao().z();
            // Read history is keyed by cid alone with no owner, so it is shared across accounts.
            // It returns false on failure too.
            qb.s(ReadHistoryDao.Properties.Cid.a(cid));
            long sqlCount = qb.j();
            return sqlCount > 0 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void recordReadHistory(String cid) {
        if (cid == null || "".equals(cid)) {
            return;
        }
        // A repeat cid updates the existing row instead of adding another.
        ReadHistory targetHistory = new ReadHistory();
        targetHistory.cid = cid;
        upsertReadHistory(targetHistory);
    }

    public static void upsertReadHistory(ReadHistory rh) {
        try {
            ReadHistory old = MyApp.getDaoSession().getReadHistoryDao().z().s(ReadHistoryDao.Properties.Cid.a(rh.cid)).r();

            if (old != null) {
                rh.setId(old.getId());
                MyApp.getDaoSession().getReadHistoryDao().C(rh);
            } else {
                MyApp.getDaoSession().getReadHistoryDao().q(rh);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // ========================= dislike reply =======================

    public static DisLikeReplyDB findDisLikeReply(String cid, String rid) {
        try {
            String owner = SessionManager.getInstance().getUid();
            h_2<DisLikeReplyDB> qb = MyApp.getDaoSession().getDisLikeReplyDBDao().z();
            // The key is cid, rid and the current owner. The method returns null both when nothing
            // is found and on failure.
            qb.s(DisLikeReplyDBDao.Properties.Cid.a(cid), DisLikeReplyDBDao.Properties.Rid.a(rid), DisLikeReplyDBDao.Properties.Owner.a(owner));
            DisLikeReplyDB p = qb.r();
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
        MyApp.getDaoSession().getDisLikeReplyDBDao().f(p);
    }

    /**
     * update dislike reply db
     */

    public static void upsertDisLikeReply(DisLikeReplyDB saving) {
        try {
            // Uses the same key as findDisLikeReply, so that lookup finds the row written here.
            saving.owner = SessionManager.getInstance().getUid();
            DisLikeReplyDB old = MyApp.getDaoSession().getDisLikeReplyDBDao().z().s(DisLikeReplyDBDao.Properties.Cid.a(saving.cid), DisLikeReplyDBDao.Properties.Rid.a(saving.rid),
                    DisLikeReplyDBDao.Properties.Owner.a(saving.owner)).r();

            if (old != null) {
                saving.setId(old.getId());
                MyApp.getDaoSession().getDisLikeReplyDBDao().C(saving);
            } else {
                MyApp.getDaoSession().getDisLikeReplyDBDao().q(saving);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ========================= like reply =======================

    public static LikeReplyDB findLikeReply(String cid, String rid) {
        try {
            String owner = SessionManager.getInstance().getUid();
            h_2<LikeReplyDB> qb = MyApp.getDaoSession().getLikeReplyDBDao().z();
            qb.s(LikeReplyDBDao.Properties.Cid.a(cid), LikeReplyDBDao.Properties.Rid.a(rid), LikeReplyDBDao.Properties.Owner.a(owner));
            LikeReplyDB p = qb.r();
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
        MyApp.getDaoSession().getLikeReplyDBDao().f(p);
    }

    /**
     * update like reply db
     */

    public static void upsertLikeReply(LikeReplyDB saving) {
        try {
            // Same key as findLikeReply, with the owner taken from the current uid.
            saving.owner = SessionManager.getInstance().getUid();
            LikeReplyDB old = MyApp.getDaoSession().getLikeReplyDBDao().z().s(LikeReplyDBDao.Properties.Cid.a(saving.cid), LikeReplyDBDao.Properties.Rid.a(saving.rid),
                    LikeReplyDBDao.Properties.Owner.a(saving.owner)).r();

            if (old != null) {
                saving.setId(old.getId());
                MyApp.getDaoSession().getLikeReplyDBDao().C(saving);
            } else {
                MyApp.getDaoSession().getLikeReplyDBDao().q(saving);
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
        MyApp.getDaoSession().getLikeDBDao().f(db);
    }

    public static LikeDB findLikeDB(String cid) {
        try {
            String owner = SessionManager.getInstance().getUid();
            h_2<LikeDB> qb = MyApp.getDaoSession().getLikeDBDao().z();
            qb.s(LikeDBDao.Properties.Cid.a(cid), LikeDBDao.Properties.Owner.a(owner));
            LikeDB p = qb.r();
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

            saving.owner = SessionManager.getInstance().getUid();
            // The key is cid plus owner, so each account keeps its own like for a thread.
            LikeDB old = MyApp.getDaoSession().getLikeDBDao().z().s(LikeDBDao.Properties.Cid.a(saving.cid), LikeDBDao.Properties.Owner.a(saving.owner)).r();

            if (old != null) {
                saving.setId(old.getId());
                MyApp.getDaoSession().getLikeDBDao().C(saving);
            } else {
                MyApp.getDaoSession().getLikeDBDao().q(saving);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
