/*
 * Shows three list tabs (fans, follows, blacklist) in one container and switches between them with
 * a radio group. The lists arrive first as intent extras from start. When the session uid is
 * valid, loadData asks the server for the user's friends, and update later replaces the lists and
 * pushes them into any tabs already created. Otherwise the follow list is read from the local
 * database. Each tab fragment is created on its first showTab call and is only hidden or shown
 * after that. The fans and follow fragments share changeListener, which edits the activity's
 * follow list in place and feeds it back to them.
 */
package com.quatafen.tt.act

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentTransaction
import callback.FollowCallback
import app.api.DbHelper
import app.fans.FansListFragment2
import app.fans.FansManageFragment
import app.fans.FollowsFragment
import app.fans.MineFragment
import app.observe.BaseObserver
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.FollowDB
import com.quatafen.tt.modules.MyFrends
import kotlinx.android.synthetic.main.activity_fans.*
import java.util.Observable

class FansAct : BaseActivity() {

    /**
     * Each fragment field stays null until its tab is shown for the first time, and every use
     * below checks for null.
     */
    var fansFragment: FansListFragment2? = null
    var followFragment: FansListFragment2? = null
    private var blackFragment: FansListFragment2? = null
    /**
     * Holds the last server response accepted by update; until then it is null, so friends?.fans,
     * friends?.keyUser and similar reads pass null.
     */
    var friends: MyFrends? = null
    var fans: ArrayList<FollowDB>? = null
    var follow: ArrayList<FollowDB>? = null
    private var black: ArrayList<FollowDB>? = null

    private var self: FansAct = this
    private val tag = "FontAct"
    /**
     * Comes from the intent in loadData and defaults to TAB_FANS; a value outside the three
     * constants selects no tab.
     */
    private var tabType: Int = TAB_FANS
    private var fontSize = 15

    /**
     * Set as listCallback on the fans and follow fragments but not on the blacklist fragment.
     */
    private val changeListener = object : FollowCallback {
        override fun onFollowAdded(db: FollowDB) {
            if (follow == null || db == null) return
            // Walks backwards so removeAt does not shift indices not yet visited; for follow [A,
            // B, A] and a db with uid A, i=2 removes, i=1 keeps, i=0 removes, leaving [B]. Entries
            // with an empty uid never match.
            for (i in follow!!.size - 1 downTo 0) {
                var flwDb: FollowDB? = null
                if (follow != null) flwDb = follow!!.get(i)
                if (flwDb!=null && !TextUtils.isEmpty(flwDb.uid) && flwDb.uid == db.uid) {
                    if (follow != null) follow!!.removeAt(i)
                }
            }
            if (followFragment != null){
                followFragment!!.setData(follow, friends?.keyUser)
            }
        }

        override fun onFollowRemoved(db: FollowDB) {
            // Removes the first element equal to db by FollowDB equality, then gives the fans tab
            // the shortened follow list and re-sets its fans list.
            if (follow != null) follow!!.remove(db)
            fansFragment?.refreshList(follow)
            fansFragment?.setData(fans, null)
        }

        // The incoming entry is stored as it is
        @Suppress("UNCHECKED_CAST")
        override fun onFollowUpdated(db: FollowDB) {
            // Creates the list on demand so the callback works before any data has arrived;
            // nothing is de-duplicated, so an entry whose uid is already present is added again.
            if (follow == null) follow = ArrayList()
            if (follow != null) (follow as ArrayList<FollowDB?>).add(db)
            if (followFragment != null) followFragment!!.setData(follow,friends?.keyUser)
        }
    }

    companion object {
        private const val TAB_FANS = 0
        private const val TAB_FOLLOW = 1
        private const val TAB_BLACK = 2

        /**
         * These public accessors let callers of start pick a tab without seeing the private
         * constants.
         */
        fun tabBlack() : Int {
            return TAB_BLACK
        }

        fun tabFans() : Int {
            return TAB_FANS
        }

        fun tabFollow() : Int {
            return TAB_FOLLOW
        }

        // 列表: 跳转fans
        fun start(context: Context?, tabType: Int?, fans: ArrayList<FollowDB>?, follow: ArrayList<FollowDB>?, black: ArrayList<FollowDB>?) {
            // A null context makes start do nothing; the three lists travel as Serializable
            // extras, and loadData reads them back under the same keys.
            context ?: return
            val intent = Intent(context, FansAct::class.java)
            intent.putExtra(AppUtils.intentTypeKey, tabType)
            intent.putExtra(AppUtils.intentListFansKey, fans)
            intent.putExtra(AppUtils.intentListFollowKey, follow)
            intent.putExtra(AppUtils.intentListBlackKey, black)
            context.startActivity(intent)
        }
    }

    /**
     * Hides every fragment created so far, so that only the one shown or added later in the same
     * transaction is visible.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        if (fansFragment != null) transaction.hide(fansFragment!!)
        if (followFragment != null) transaction.hide(followFragment!!)
        if (blackFragment != null) transaction.hide(blackFragment!!)
    }

    /**
     * On a first visit, builds the tab's fragment, wires it and adds it to R.id.container; on
     * later visits, reuses it and reloads data only when hasFollowList() is false. All steps go
     * into one transaction, committed at the end.
     */
    private fun showTab(tab: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        when (tab) {
            TAB_FANS -> {
                // Reuse needs both the field and the class-level getInstance() to be non-null;
                // otherwise a new fragment is built and added.
                if (fansFragment != null && FansListFragment2.getInstance() != null) {
                    if (!fansFragment!!.hasFollowList()) {
                        fansFragment!!.refreshList(follow)
                        fansFragment!!.setData(friends?.fans, null)
                    }
                    transaction.show(fansFragment!!)
                } else {
                    // The fragment is built with the intent's fans list, while setData passes
                    // friends?.fans, which stays null until a server reply is accepted.
                    fansFragment = FansListFragment2.newInstance(fans, friends?.keyUser)
                    fansFragment?.refreshList(follow)
                    fansFragment?.listCallback = changeListener
                    fansFragment?.setData(friends?.fans, null)
                    transaction.add(R.id.container, fansFragment!!, FansListFragment2::class.java.name)
                }
            }
            TAB_FOLLOW -> {
                if (followFragment != null && FansManageFragment.getInstance() != null) {
                    if (!followFragment!!.hasFollowList()) {
                        followFragment!!.setData(friends?.follow, friends?.keyUser)
                    }
                    transaction.show(followFragment!!)
                } else {
                    followFragment = FansManageFragment.newInstance(follow)
                    followFragment?.listCallback = changeListener
                    followFragment?.setData(friends?.follow, friends?.keyUser)
                    transaction.add(R.id.container, followFragment!!, FansManageFragment::class.java.name)
                }
            }
            TAB_BLACK -> {
                if (blackFragment != null && FollowsFragment.getInstance() != null) {
                    if (!blackFragment!!.hasFollowList()) {
                        blackFragment!!.setData(friends?.black, null)
                    }
                    transaction.show(blackFragment!!)
                } else {
                    blackFragment = FollowsFragment.newInstance(black, friends?.inblack)
                    blackFragment?.setData(friends?.black, null)
                    transaction.add(R.id.container, blackFragment!!, MineFragment::class.java.name)
                }
            }
        }
        transaction.commit()
    }

    override fun initView() {
        setContentView(R.layout.activity_fans)
    }

    /**
     * Order matters: the extras are read first, the server request or database read follows, and
     * the radio listener is registered before radio_group.check, so the check at the end triggers
     * showTab for the initial tab.
     */
    override fun loadData() {
        val intent = intent
        tabType = intent.getIntExtra(AppUtils.intentTypeKey, TAB_FANS)
        fans = intent.getSerializableExtra(AppUtils.intentListFansKey) as ArrayList<FollowDB>?
        follow = intent.getSerializableExtra(AppUtils.intentListFollowKey) as ArrayList<FollowDB>?
        black = intent.getSerializableExtra(AppUtils.intentListBlackKey) as ArrayList<FollowDB>?

        SessionManager.getInstance().release()
        val s = SessionManager.getInstance()
        // With a valid uid, a loading indicator is shown and the reply arrives later in update;
        // otherwise only follow is replaced, from DbHelper, and fans and black keep their intent
        // values.
        if (s.isUidValid) {
            LoadingUtils.showLoading(self, 0,false)
            MyApp.getInstance().api.getMyFriends(self)
        } else {
            follow = DbHelper.listFollows() as ArrayList<FollowDB>?
        }

        radio_group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_fans -> showTab(tabFans())
                R.id.rb_follow -> showTab(tabFollow())
                R.id.rb_black -> showTab(tabBlack())
            }
        }

        AppUtils.removeButtonDrawable(rb_fans)
        AppUtils.removeButtonDrawable(rb_follow)
        AppUtils.removeButtonDrawable(rb_black)

        loadFontSize()

        // Calling check fires the listener above, which is what first shows a fragment; an unknown
        // tabType leaves the container empty.
        when (tabType) {
            TAB_FANS -> radio_group.check(R.id.rb_fans)
            TAB_FOLLOW -> radio_group.check(R.id.rb_follow)
            TAB_BLACK -> radio_group.check(R.id.rb_black)
        }

        MyApp.getInstance().api.cleanDialog("5", null)
    }

    /**
     * Copies the session's font size into fontSize and logs it.
     */
    fun loadFontSize() { var s = SessionManager.getInstance()
        fontSize = s.getFontSize()
        AppUtils.logError(tag,"initParams phone fontSize:"+fontSize)
    }

    /**
     * Hides the loading indicator for every outcome first, then ignores any observer whose state
     * is not 1. Fragments not yet created are skipped here and read the new data through friends
     * on their first showTab.
     */
    override fun update(observable: Observable?, o: Any?) {
        LoadingUtils.hideLoading()
        val b = observable as BaseObserver<*>
        if (b.getState() != 1) {
            return
        }

        if (b.result is MyFrends) {
            friends = b.result as MyFrends
            // Lists are replaced only when the response status equals "2202"; any other status
            // keeps the previous lists, although friends already points at the new response.
            if ("2202" == friends!!.status) {
                fans = friends!!.fans

                follow = friends!!.follow
                black = friends!!.black

                if (fansFragment != null) {
                    fansFragment?.listCallback = changeListener
                    fansFragment?.refreshList(follow)
                    fansFragment?.setData(fans, null)
                }

                if (followFragment != null) {
                    fansFragment?.listCallback = changeListener
                    followFragment?.setData(follow,friends?.keyUser)
                }

                // The safe call makes this a no-op if the blacklist tab has never been opened.
                blackFragment?.updateData(black, null, friends?.inblack)
            }
        }
    }

    fun fontClick(v: View) {
    }
}
