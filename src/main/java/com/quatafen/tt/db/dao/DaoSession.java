/*
 * Builds one DAO per entity type over a single database and hands them out through getters. For
 * each of the eight DAOs, the constructor copies the shared DaoConfig from DaoMaster, gives the
 * copy its own identity scope, builds the DAO on it and registers the DAO under its entity class.
 * Because the configs are copies, each session keeps its own entity cache and DaoMaster's map
 * stays untouched.
 */
package com.quatafen.tt.db.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.quatafen.tt.modules.BBSItem;
import com.quatafen.tt.modules.BBSItemFollow;
import com.quatafen.tt.modules.DisLikeReplyDB;
import com.quatafen.tt.modules.FollowDB;
import com.quatafen.tt.modules.LikeDB;
import com.quatafen.tt.modules.LikeReplyDB;
import com.quatafen.tt.modules.ReadHistory;
import com.quatafen.tt.modules.ThreadListItem;

/**
 * The session over one database: one DAO per entity, sharing an identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of DaoMaster's configs; each holds this session's identity scope and is
     * used only by the matching DAO.
     */
    private final DaoConfig bBSItemDaoConfig;
    private final DaoConfig bBSItemFollowDaoConfig;
    private final DaoConfig disLikeReplyDBDaoConfig;
    private final DaoConfig followDBDaoConfig;
    private final DaoConfig likeDBDaoConfig;
    private final DaoConfig likeReplyDBDaoConfig;
    private final DaoConfig readHistoryDaoConfig;
    private final DaoConfig threadListItemDaoConfig;

    private final BBSItemDao bBSItemDao;
    private final BBSItemFollowDao bBSItemFollowDao;
    private final DisLikeReplyDBDao disLikeReplyDBDao;
    private final FollowDBDao followDBDao;
    private final LikeDBDao likeDBDao;
    private final LikeReplyDBDao likeReplyDBDao;
    private final ReadHistoryDao readHistoryDao;
    private final ThreadListItemDao threadListItemDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must hold every DAO class named here, or get returns null and clone throws;
        // DaoMaster's constructor registers exactly these eight. Cloning keeps the scope set on
        // the next line from reaching other sessions.
        bBSItemDaoConfig = daoConfigMap.get(BBSItemDao.class).clone();
        // type decides how loaded entities are cached; with IdentityScopeType.Session, two loads
        // of key 5 in this session return one object.
        bBSItemDaoConfig.initIdentityScope(type);

        bBSItemFollowDaoConfig = daoConfigMap.get(BBSItemFollowDao.class).clone();
        bBSItemFollowDaoConfig.initIdentityScope(type);

        disLikeReplyDBDaoConfig = daoConfigMap.get(DisLikeReplyDBDao.class).clone();
        disLikeReplyDBDaoConfig.initIdentityScope(type);

        followDBDaoConfig = daoConfigMap.get(FollowDBDao.class).clone();
        followDBDaoConfig.initIdentityScope(type);

        likeDBDaoConfig = daoConfigMap.get(LikeDBDao.class).clone();
        likeDBDaoConfig.initIdentityScope(type);

        likeReplyDBDaoConfig = daoConfigMap.get(LikeReplyDBDao.class).clone();
        likeReplyDBDaoConfig.initIdentityScope(type);

        readHistoryDaoConfig = daoConfigMap.get(ReadHistoryDao.class).clone();
        readHistoryDaoConfig.initIdentityScope(type);

        threadListItemDaoConfig = daoConfigMap.get(ThreadListItemDao.class).clone();
        threadListItemDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, since each DAO is constructed on
        // the config passed to it.
        bBSItemDao = new BBSItemDao(bBSItemDaoConfig, this);
        bBSItemFollowDao = new BBSItemFollowDao(bBSItemFollowDaoConfig, this);
        disLikeReplyDBDao = new DisLikeReplyDBDao(disLikeReplyDBDaoConfig, this);
        followDBDao = new FollowDBDao(followDBDaoConfig, this);
        likeDBDao = new LikeDBDao(likeDBDaoConfig, this);
        likeReplyDBDao = new LikeReplyDBDao(likeReplyDBDaoConfig, this);
        readHistoryDao = new ReadHistoryDao(readHistoryDaoConfig, this);
        threadListItemDao = new ThreadListItemDao(threadListItemDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic entity calls can find the DAO
        // that handles an object passed to them.
        registerDao(BBSItem.class, bBSItemDao);
        registerDao(BBSItemFollow.class, bBSItemFollowDao);
        registerDao(DisLikeReplyDB.class, disLikeReplyDBDao);
        registerDao(FollowDB.class, followDBDao);
        registerDao(LikeDB.class, likeDBDao);
        registerDao(LikeReplyDB.class, likeReplyDBDao);
        registerDao(ReadHistory.class, readHistoryDao);
        registerDao(ThreadListItem.class, threadListItemDao);
    }

    /**
     * Each getter returns the same DAO instance for the whole life of the session.
     */
    public BBSItemDao getBBSItemDao() {
        return bBSItemDao;
    }

    public BBSItemFollowDao getBBSItemFollowDao() {
        return bBSItemFollowDao;
    }

    public DisLikeReplyDBDao getDisLikeReplyDBDao() {
        return disLikeReplyDBDao;
    }

    public FollowDBDao getFollowDBDao() {
        return followDBDao;
    }

    public LikeDBDao getLikeDBDao() {
        return likeDBDao;
    }

    public LikeReplyDBDao getLikeReplyDBDao() {
        return likeReplyDBDao;
    }

    public ReadHistoryDao getReadHistoryDao() {
        return readHistoryDao;
    }

    public ThreadListItemDao getThreadListItemDao() {
        return threadListItemDao;
    }

}
