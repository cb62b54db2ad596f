/*
 * Lets the user manage followed boards: a 4-column grid of enabled BBSItems from the local
 * database, and below it one grid per site-map category holding that category's disabled items.
 * Tapping a category item enables it, gives it a new top Order and inserts it at the front of the
 * followed list. Deleting from the followed list disables the item and appends it back to its
 * category. Pull-to-refresh requests the site map; update() caches the response and runs
 * initBBSItemList on a worker thread, then loadMyBbsItems reloads both lists on the UI thread.
 * bbsListItems and adaptersById are the shared state that keeps the category grids in step with
 * their lists.
 */
package com.quatafen.tt.act

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.db.dao.BBSItemDao
import com.quatafen.tt.fragment.MainTabLayout
import com.quatafen.tt.modules.BBSItem
import com.quatafen.tt.modules.SiteMap
import com.quatafen.tt.utils.PostSendUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import app.adapter.BbsChooseAdapter
import app.adapter.BbsMoreAdapter
import callback.IntCallback
import app.listener.ItemClickListener
import app.listener.OnMoreBbsClickListener
import app.observe.BaseObserver
import app.observe.JsonHelper
import app.api.DbHelper
import app.util.AppUtils
import app.util.SessionManager
import app.util.Toasts
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable

/**
 * Implements IntCallback so the choose adapter can report a deleted position through onSelected.
 */
class BBSChooseAct : BaseActivity(), IntCallback {

    /**
     * Enabled items in descending Order; the same list object backs adapter, so every index insert
     * or remove here is paired with a notify call on adapter.
     */
    var bbsitemListMy: ArrayList<BBSItem>? = null
    var adapter: BbsChooseAdapter? = null
    private var thread: Thread? = null
    /**
     * Holds the last site map from update(); the worker thread reads it.
     */
    var siteMap: SiteMap? = null
    /**
     * Holds the board id from the launching intent, marked as selected in the choose adapter.
     */
    private var extraBbsId: String? = null
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Maps each category id to its section adapter so list changes can notify the matching grid;
     * rebuildMoreSections clears and refills it.
     */
    val adaptersById = HashMap<String, BbsMoreAdapter>()
    private val moreViews = ArrayList<View>()
    /**
     * Holds the site-map categories, each with its own bbsitemList; loadSiteMapFromSettings
     * replaces this list.
     */
    var bbsListItems: ArrayList<SiteMap.BBSListItem>? = ArrayList()
    val activity = this

    // Builds the per-category item lists off the UI thread, then reloads the views
    private val loadSiteMapTask = Runnable {
            try {
                siteMap?.initBBSItemList(MyApp.getInstance())
                // The activity may finish while the site map is processed; the reload is skipped
                // then.
                if (activity == null || activity.isFinishing) {
                    return@Runnable
                }
                // The reload touches adapters and views, so it is posted to the UI thread.
                activity.runOnUiThread { loadMyBbsItems() }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }

    }

    override fun initView() {
        setContentView(R.layout.act_bbs_choose)
    }

    override fun loadData() {
        // Must run before the adapter is built, so setSelectedBbsId gets the intent value.
        readIntentExtras()
        (findViewByIdCached(R.id.main_pull_refresh_view) as SmartRefreshLayout?)?.setEnableLoadMore(false)
        (findViewByIdCached(R.id.main_pull_refresh_view) as SmartRefreshLayout?)?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // update() finishes the refresh indicator whatever the response state.
                MyApp.getInstance().api.getSiteMap(activity)
            }
        })
        (findViewByIdCached(R.id.layoutClose) as RelativeLayout).setOnClickListener {
            // Closing passes the current selection on, or an empty id when no adapter exists.
            if (adapter != null) {
                MainTabLayout.postBbsId(adapter!!.selectedBbsId)
            } else {
                MainTabLayout.postBbsId("")
            }
            finish()
        }
        adapter = BbsChooseAdapter(activity)
        adapter!!.setSelectedBbsId(extraBbsId)
        adapter!!.deleteListener = this
        adapter!!.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Guards against a stale position after the list has shrunk.
                if (bbsitemListMy != null && bbsitemListMy!!.size > position) {
                    val item = bbsitemListMy!![position]
                    if (item != null) {
                        BaseActivity.postExitSignal()
                        MainActivity.broadcastHomeTab(activity)
                        MainTabLayout.postBbsId(item.bbsid)
                        this@BBSChooseAct.finish()
                    }
                }
            }
        })
        // A long press toggles edit mode, the same as the Edit text.
        adapter?.longClickListener = View.OnClickListener { toggleEditMode() }

        // Needs adapter set, and fills bbsListItems from the saved site map, which
        // rebuildMoreSections needs next.
        loadMyBbsItems()
        val recyclerView = findViewByIdCached(R.id.rvMy) as RecyclerView
        recyclerView.adapter = adapter
        val layoutManager = GridLayoutManager(activity, 4)
        val recyclerView1 = findViewByIdCached(R.id.rvMy) as RecyclerView
        recyclerView1.layoutManager = layoutManager
        rebuildMoreSections()
        (findViewByIdCached(R.id.textViewEdit) as TextView)!!.setOnClickListener { toggleEditMode() }
        (findViewByIdCached(R.id.textViewSelf) as TextView)!!.setOnClickListener { CreateBBSAct.start(activity) }
    }

    /**
     * Leaves bbsListItems unchanged when nothing is cached or the JSON parses to null.
     */
    fun loadSiteMapFromSettings() {
        val content = SessionManager.getInstance().sitemap
        if (!TextUtils.isEmpty(content)) {
            val item = JsonHelper.getInstance().fromJson(content, SiteMap::class.java)
            if (item != null) {
                bbsListItems = item.bbslist
            }
        }
    }

    /**
     * Does nothing on an empty category list, so existing sections stay. Categories with an empty
     * id get no section and no adapter.
     */
    fun rebuildMoreSections() {
        if (bbsListItems != null && bbsListItems!!.size > 0) {
            val count = bbsListItems!!.size
            adaptersById.clear()
            moreViews.clear()
            (findViewByIdCached(R.id.layoutMore) as LinearLayout)!!.removeAllViews()
            for (i in 0 until count) {
                val item = bbsListItems!![i]
                if (item != null && !TextUtils.isEmpty(item.id)) {
                    val moreAdapter = BbsMoreAdapter(activity)
                    adaptersById[item.id!!] = moreAdapter
                    moreAdapter.setOnMoreClickListener(object : OnMoreBbsClickListener {
                        override fun onMoreClick(view: View?, itemIn: BBSItem, iIndex: Int) {
                            // Enabling first gives the item Order max+1, which matches its place
                            // at the front of the Order-descending list.
                            setBbsItemEnabled(itemIn, 1)

                            bbsitemListMy!!.add(0, itemIn)
                            adapter!!.notifyItemInserted(0)


                            if (bbsListItems != null && bbsListItems!!.size > 0) {
                                val count = bbsListItems!!.size
                                for (j in 0 until count) {
                                    val outItem = bbsListItems!![j]
                                    // Categories are matched by exact id: the first one whose id
                                    // equals the item's typeid gets the removal. A null typeid
                                    // throws here.
                                    if (outItem == null || TextUtils.isEmpty(outItem.id) || outItem.id != itemIn.typeid!!
                                    ) {
                                        continue
                                    }
                                    // The item leaves its category by the clicked index, and only
                                    // when that index is still in range.
                                    if (outItem.bbsitemList != null && outItem.bbsitemList!!.size > iIndex) {
                                        outItem.bbsitemList!!.removeAt(iIndex)
                                    }
                                    val moreAdapter = adaptersById[outItem.id]
                                    moreAdapter?.notifyItemRemoved(iIndex)

                                    break
                                }
                            }


                            // Over the limit: move unfollowed items from the end back to their categories
                            if (bbsitemListMy!!.size > AppUtils.pageSize) {
                                // nsize tracks the live size. Example: with pageSize 8 and 10
                                // items, the loop walks down from index 9 and removes unfollowed
                                // items until 8 remain. Followed items are kept, so the list can
                                // stay above the limit.
                                var nsize = bbsitemListMy!!.size
                                var bReFresh = false
                                for (i in nsize - 1 downTo 0) {
                                    if (nsize <= AppUtils.pageSize)
                                        break

                                    val item = bbsitemListMy!![i]
                                    if (item != null && item.getId() >= 0) {
                                        val bIsFollow = DbHelper
                                            .existsBBSItemFollow(item.bbsid)
                                        if (!bIsFollow) {
                                            // The item is saved directly, not through
                                            // setBbsItemEnabled, so no change notifications go out
                                            // for demoted items.
                                            item.setEnable(0)
                                            item.setOrder(0)
                                            DbHelper.saveBBSItem(item)
                                            // Removing at i while walking down leaves the lower
                                            // indices still to be visited unchanged.
                                            bbsitemListMy!!.removeAt(i)
                                            adapter!!.notifyItemRemoved(i)

                                            nsize--
                                            bReFresh = true
                                        }
                                    }
                                }
                                if (bReFresh) {
                                    // Requeries every category so the demoted items appear in
                                    // their grids.
                                    loadCategoryItems()
                                }
                            }

                        }
                    })

                    val view = View.inflate(activity, R.layout.item_more_adapter, null)
                    val textView = view.findViewById<TextView>(R.id.name)
                    textView.text = item.title
                    val rv = view.findViewById<RecyclerView>(R.id.rvMore)
                    rv.adapter = moreAdapter
                    rv.layoutManager = GridLayoutManager(activity, 4)

                    moreViews.add(view)
                    (findViewByIdCached(R.id.layoutMore) as LinearLayout)!!.addView(view)
                    // The section shows the category's current bbsitemList object, which later
                    // removals and inserts mutate in place.
                    moreAdapter.items = item.bbsitemList
                }
            }
        }
    }

    /**
     * Flips the adapter's edit flag, relabels the button (complete/edit) and redraws every cell.
     */
    fun toggleEditMode() {
        adapter!!.isEditable = !adapter!!.isEditable
        val view = findViewByIdCached(R.id.textViewEdit) as TextView
        view.setText(if (adapter!!.isEditable) R.string.complete else R.string.edit)
        adapter!!.notifyDataSetChanged()
    }

    fun readIntentExtras() {
        val intent = intent
        if (intent != null) {
            extraBbsId = intent.getStringExtra(AppUtils.intentBbsidKey)
        }
    }

    /**
     * Reverses onMoreClick. The item goes to the first category whose id contains its typeid and
     * is appended at the end. Any exception, such as a null typeid or category list, is only
     * logged.
     */
    override fun onSelected(position: Int) {
        try {
            if ((bbsitemListMy != null) && (bbsitemListMy!!.size > position)) {
                val item = bbsitemListMy!![position]
                setBbsItemEnabled(item, 0)


                if (bbsListItems != null && bbsListItems!!.size > 0) {
                    val count = bbsListItems!!.size
                    for (i in 0 until count) {
                        val outItem = bbsListItems!![i]
                        if ((outItem != null) && (outItem.id != null) && (outItem.id!!.contains(
                                item.typeid!!,
                                false
                            ) == true)
                        ) {

                            outItem.bbsitemList!!.add(item)
                            val moreAdapter = adaptersById[outItem.id]
                            if (moreAdapter != null) {
                                moreAdapter.notifyItemInserted(moreAdapter.getItemCount() - 1)
                            }
                            break
                        }
                    }
                }

                // Removal from the followed list happens after the category insert, so the item is
                // never absent from both lists in memory.
                bbsitemListMy!!.removeAt(position)

                adapter!!.notifyItemRemoved(position)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Requires adapter to be non-null. It loads enabled items, highest Order first, then rereads
     * the cached site map and refills every category from the database.
     */
    fun loadMyBbsItems() {
        val dao = MyApp.getDaoSession().getBBSItemDao().queryBuilder()
        val qb = dao.where(BBSItemDao.Properties.Enable.eq(1))
            .orderDesc(BBSItemDao.Properties.Order)
        bbsitemListMy = qb.list() as ArrayList<BBSItem>
        adapter!!.items = bbsitemListMy
        loadSiteMapFromSettings()
        loadCategoryItems()
    }

    /**
     * Each category gets the disabled items whose Typeid equals its id. A category without an
     * adapter only has its list replaced.
     */
    fun loadCategoryItems() {
        if (bbsListItems != null && bbsListItems!!.size > 0) {
            val count = bbsListItems!!.size
            for (i in 0 until count) {
                val item = bbsListItems!![i]
                if (item != null && !TextUtils.isEmpty(item.id)) {
                    val dao = MyApp.getDaoSession().getBBSItemDao().queryBuilder()
                    val qb = dao.where(
                        BBSItemDao.Properties.Enable.eq(0),
                        BBSItemDao.Properties.Typeid.eq(item.id)
                    )
                    item.bbsitemList = qb.list() as ArrayList<BBSItem>
                    val moreAdapter = adaptersById[item.id]
                    if (moreAdapter != null) {
                        moreAdapter.items = item.bbsitemList
                    }
                }
            }
        }
    }

    /**
     * Only a 0-to-1 change assigns a new Order: if the largest stored Order is 5, the item gets 6
     * and sorts first. A null or already-1 enable keeps its Order. The item is saved, then the app
     * and the tab layout are notified.
     */
    fun setBbsItemEnabled(item: BBSItem?, iEnabled: Int) {
        if (item != null) {
            val oldEnabled = item.getEnable()
            if (oldEnabled != null && oldEnabled.toInt() == 0 && iEnabled == 1) {
                val ncount = DbHelper.findMaxOrder().toInt()
                item.setOrder(ncount + 1)
            }
            item.setEnable(iEnabled)
            DbHelper.upsertBBSItem(item)

            MyApp.getInstance().notifyBBSItemChanged(item)
            MainTabLayout.notifyBbsChange()
        }
    }

    /**
     * Back on ACTION_DOWN hands the selection to MainTabLayout, then default handling runs. A null
     * event throws here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                if (adapter != null) {
                    MainTabLayout.postBbsId(adapter!!.selectedBbsId)
                } else {
                    MainTabLayout.postBbsId("")
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun update(observable: Observable?, data: Any?) {
        val vmodel = observable as BaseObserver<*>
        // Only state 1 is handled. A non-OK status shows the error message as a toast.
        if (vmodel.getState() == 1) {
            siteMap = vmodel.result as SiteMap
            if (AppUtils.statusOk == siteMap!!.status) {
                MainActivity.broadcastDialogData(activity, siteMap!!.dialog)
                // Stores the raw response that loadSiteMapFromSettings later parses.
                SessionManager.getInstance().putSitemap(vmodel.responseData)

                PostSendUtils.handleSendResult(
                    activity,
                    siteMap?.news_tmp_name,
                    siteMap?.ParkUidNum
                )

                // Interrupt only signals the earlier worker; it is not waited for before the new
                // one starts.
                if (thread != null) {
                    thread!!.interrupt()
                }

                thread = Thread(loadSiteMapTask)
                thread!!.start()
            } else {
                Toasts.showShortText(MyApp.getInstance(), vmodel.errorMessage)
            }

        }
        (findViewByIdCached(R.id.main_pull_refresh_view) as SmartRefreshLayout)!!.finishRefresh(
            true
        )
    }


    /**
     * Caches lookups per id. A null result is stored as null, so that id is looked up again on the
     * next call.
     */
    fun findViewByIdCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    companion object Launcher {
        fun start2(context: Context?, bbsId: String?) {
            // A null context is ignored. NEW_TASK lets a context that is not an activity start
            // this screen.
            if (context == null) return
            val intent = Intent(context, BBSChooseAct::class.java)
            intent.putExtra(AppUtils.intentBbsidKey, bbsId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

}
