package com.quatafen.tt.act;

import android.net.Uri;

import com.quatafen.tt.db.dao.BBSItemDao;
import com.quatafen.tt.db.dao.DaoMaster;
import com.quatafen.tt.db.dao.DaoSession;
import com.quatafen.tt.modules.BBSItem;
import com.quatafen.tt.modules.SendPost;
import com.quatafen.tt.modules.UserHomeResult;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

import api.ParkApi;
import app.api.DbHelper;
import app.net.LiteNet;
import app.util.CrashHandler;
import app.util.LocaleUtils;
import app.util.SessionManager;
import skin.support.SkinCompatManager;

/**
 * The Application. It owns the one ParkApi implementation, the board database session and the
 * in-memory state that screens share, and installs the crash handler.
 */
public class MyApp extends App {
    /** Boards by their order, lowest first. */
    public static final Comparator<BBSItem> BBS_ITEM_COMPARATOR = (a, b) -> Integer.compare(a.getOrder(), b.getOrder());

    private static MyApp instance;
    private DaoSession daoSession;

    /** The server API; each call sends one request. */
    public ParkApi api = LiteNet.getInstance().create(ParkApi.class);
    /** The last "my home" answer; cleared on logout. */
    public UserHomeResult userHome;
    /** The avatar uploaded in this run, shown in place of the server's copy. */
    public Uri avatarUri;
    /** Posts being sent, by send id. */
    public HashMap<Long, SendPost> sendPostMap = new HashMap<>();
    /** Every board of the site map, by bbsid. */
    public HashMap<String, BBSItem> bbsitemHashMap;
    /** The boards shown as tabs, in tab order. */
    public List<BBSItem> enabledBbsItems;
    /** Set when the database was upgraded from version 1 to 2 in this run. */
    public boolean dbUpgraded;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashHandler.getInstance(this).init();
        // The night skin chosen in SkinAct is put back at each start, as skin-support does once it is set up.
        if (SessionManager.getInstance().isSkinMode()) {
            SkinCompatManager.getInstance().loadSkin("dark", null, 1);
        }
        // So is the language chosen in LauguageAct.
        LocaleUtils.LocaleHelper.setAppLocale(this, SessionManager.getInstance().getStringOrEmpty("KEY_LAUNGUAGE"), SessionManager.getInstance().getRegion());
    }

    /**
     * The session of the app's database, opened on first use. It keeps no identity map: DbHelper's
     * callers save one object under several rows (an article as history, then as favorite) and
     * change its id between saves, so a query must give the row as stored, not a cached object.
     */
    public static DaoSession getDaoSession() {
        MyApp app = instance;
        synchronized (app) {
            if (app.daoSession == null) {
                app.daoSession = new DaoMaster(new DbHelper(app, "quatafen.db", null).getWritableDb()).newSession(IdentityScopeType.None);
            }
            return app.daoSession;
        }
    }

    /** Reloads the enabled boards from the database, as the board tabs list them. */
    public void refreshBbsItems() {
        enabledBbsItems = getDaoSession().getBBSItemDao().queryBuilder()
                .where(BBSItemDao.Properties.Enable.eq(1))
                .orderDesc(BBSItemDao.Properties.Order)
                .list();
    }

    /** A board was enabled, disabled or moved: its entry and the board tabs are brought up to date. */
    public void notifyBBSItemChanged(BBSItem item) {
        if (bbsitemHashMap != null) {
            bbsitemHashMap.put(item.getBbsid(), item);
        }
        refreshBbsItems();
    }

    /** The pages the app can be on: the main screen or its board tabs. */
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_TAB = 1;

    /** Which page the app is on. */
    public static final AppState appState = new AppState();

    public static class AppState {
        public int page = PAGE_MAIN;
    }

    /**
     * After a login or a registration: the cached "my home" and the avatar uploaded in this run
     * belonged to the account before, so they are dropped and read again for the new one.
     */
    public void onLoginSuccess() {
        userHome = null;
        avatarUri = null;
    }

    // ---- the post sender (wpost) ----

    private com.quatafen.tt.utils.PostSendUtils postSender;

    /**
     * The one sender of posts and replies, made on first use on the main thread. Its receiver
     * sends the posts that PostSendUtils.createSendPost queues.
     */
    public com.quatafen.tt.utils.PostSendUtils getPostSender() {
        if (postSender == null) {
            postSender = new com.quatafen.tt.utils.PostSendUtils(this);
        }
        return postSender;
    }

    // ---- Members used by the main screen and its tabs ----

    /** The latest notice counts (messages, replies, shares, new fans, ling) behind the badges. */
    public com.quatafen.tt.modules.DialogData dialogData;
    /** The rows the home tab shows, for screens that page through them. */
    public java.util.ArrayList<com.quatafen.tt.modules.ThreadListItem> homeThreads;
    /** The rows the GYG tab shows. */
    public java.util.ArrayList<com.quatafen.tt.modules.ThreadListItem> threadCache;

    /** Adds a newly enabled board to the boards shown as tabs: first, as it has the highest order. */
    public void addBBSItem(BBSItem item) {
        if (item == null) {
            return;
        }
        if (enabledBbsItems != null) {
            enabledBbsItems.add(0, item);
        }
        if (bbsitemHashMap != null) {
            bbsitemHashMap.put(item.getBbsid(), item);
        }
    }

    /** Asks the server for the task page (GYG header); observers added to the result get it. */
    public app.observe.BaseObserver<com.quatafen.tt.modules.GetTaskResult> getDataSource() {
        return api.getTask(null);
    }
}
