/*
 * Shows a swipeable row of bbs tabs, each backed by one child fragment. loadBbsItems reads the
 * enabled items from the database and puts two fixed tabs in front of them. It then creates one
 * fragment per bbsid in fragmentMap, and PageAdapter serves those fragments to the ViewPager and
 * SlidingTabLayout by position in bbsItemList. Tab changes from elsewhere arrive in two ways:
 * local broadcasts act at once, while EventBus posts only set pendingBbsId, needsSwitch or
 * needsRefresh, and onResume applies them later. The receiver is registered in onCreate,
 * setupViews builds views and subscribes to the bus, and onDestroy undoes all three registrations.
 */
package com.quatafen.tt.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import app.fragment.BaseFragment
import com.flyco.tablayout.SlidingTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.quatafen.tt.R
import com.quatafen.tt.act.BBSChooseAct
import com.quatafen.tt.act.MainActivity
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.act.SearchAct
import com.quatafen.tt.db.dao.BBSItemDao
import com.quatafen.tt.modules.BBSItem
import com.quatafen.tt.modules.SiteMap
import com.quatafen.tt.utils.PostSendUtils
import app.fans.GygListFragment
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.EventBus
import app.util.SessionManager
import app.util.Toasts
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable
import java.util.Observer
import io.reactivex.functions.Consumer

/**
 * 首页
 */
open class MainTabLayout : BaseFragment(), Observer {

    /**
     * Starts true and is cleared by the first registerObserver call, so the site map request is
     * sent at most once per instance.
     */
    private var isRegistered = true
    var isLastPage: Boolean = false // 是否滚动到了最后一页
    /**
     * True only while the pager scroll state is 1 (dragging); it lets the last-page over-scroll
     * jump tell a user drag from a settle.
     */
    var isDragPage = false
    var canJumpPage: Boolean = true // 是否可以在最后一页继续拖动时跳转
    /**
     * Shared by the more button and the last-page jump, so a tap on either blocks the other for
     * one second.
     */
    var lastClickTime: Long = 0 // 用于判断点击时间
    var needsRefresh = false // 是否需要刷新
    var needsSwitch = false // 是否要切换到指定的bbs tab
    /**
     * Target bbsid for the next tab switch, set by EventBus or broadcast, and used by onResume
     * or refreshCurrentTab.
     */
    var pendingBbsId: String? = null

    // tab 类型,TAB_HOME为首页tab; TAB_GYG: 关注灌水股
    open val tabType = TAB_HOME
    lateinit var editText: TextView
    lateinit var layoutSearch: View
    lateinit var imageViewMore: ImageView

    /**
     * Keyed by bbsid and only ever added to, so a tab that drops out of bbsItemList keeps its
     * fragment and reuses it if it comes back.
     */
    private val fragmentMap = HashMap<String, Fragment>()
    var pagerAdapter: PageAdapter? = null
    /**
     * Pager position equals index in this list; after loadBbsItems, index 0 is the home tab and
     * index 1 the gyg tab.
     */
    var bbsItemList: ArrayList<BBSItem>? = null
    var siteMap: SiteMap? = null
    private var viewPager: ViewPager? = null
    var tabLayout: SlidingTabLayout? = null
    var currentPosition = 0
    private var homeName: String? = null
    private var homeGygName: String? = null

    // Bus subscriptions for bbs tab changes.
    private var tabChangeListener: io.reactivex.Observable<Boolean>? = null
    private var bbsChangeListener: io.reactivex.Observable<String>? = null

    private var refreshThread: Thread? = null
    open var broadcastReceiver: BroadcastReceiver? = null

    /**
     * Runs on refreshThread; update assigns siteMap before starting the thread, so the non-null
     * assertion holds there.
     */
    private val refreshRunnable = Runnable {
        try {
            siteMap!!.initBBSItemList(MyApp.getInstance())
        } catch (ie: InterruptedException) {
            ie.printStackTrace()
        }
    }

    /**
     * Sets only the bar background and unselected text colour from the skin flag; called from
     * onResume so a skin change made elsewhere shows on return.
     */
    fun applyTheme() {
        if (tabLayout == null || getAppContext() == null) {
            return
        }
        val isSkin = SessionManager.getInstance().isSkinMode
        val res = getAppContext()!!.resources
        val normal = if (isSkin) res.getColor(R.color.tab_text_unselect_dark) else res.getColor(R.color.tab_text_unselect)
        if (isSkin) {
            tabLayout?.setBackgroundColor(res.getColor(R.color.white_dark))
        } else {
            tabLayout?.setBackgroundColor(res.getColor(R.color.white))
        }
        tabLayout!!.setTextUnselectColor(normal)
    }

    fun openSearch() {
        val kw = editText.editableText.toString()
        SearchAct.launch(kw, activity)
    }

    /**
     * tab切换事件
     */
    fun selectTab(position: Int) {
        // refresh is true only when moving to a different position, so reselecting position 2
        // while on 2 calls initData(false, false); currentPosition changes only for items with a
        // bbsid.
        val bbsItem = getBbsItem(position)
        if (bbsItem?.bbsid != null) {
            val fragment = fragmentMap[bbsItem.bbsid]
            if (fragment is NewsListFragment) {
                val refresh = currentPosition != position
                fragment.initData(refresh, false)
            }
            currentPosition = position
        }
    }

    /** 重新加载tab文章 */
    fun reloadTab(pos: Int) {
        // Clears the fragment's own refresh state before autoRefresh; out-of-range positions,
        // missing fragments and other fragment types do nothing.
        val bbsItem = getBbsItem(pos)
        val bbsid = bbsItem?.bbsid
        if (bbsid != null) {
            val fragment = fragmentMap[bbsid]
            if (fragment != null && fragment is NewsListFragment) {
                fragment.resetRefreshState()
                fragment.getRefreshLayout()?.autoRefresh()
            } else if (fragment != null && fragment is GygListFragment) {
                fragment.resetLastDateline()
                fragment.refreshLayout?.autoRefresh()
            }
        }
    }

    fun reloadCurrentTab() {
        reloadTab(currentPosition)
    }

    /**
     * homeName and homeGygName are set only here, and loadBbsItems uses them as tab titles, so
     * this must run before the first loadBbsItems.
     */
    override fun getLayoutId(): Int {
            val str = MyApp.getInstance().resources.getString(R.string.follow_gyg)
            homeName = MyApp.getInstance().resources.getString(R.string.home)
            homeGygName = MyApp.getInstance().resources.getString(R.string.home_gyg)
            return R.layout.fragment_main_tab
        }

    fun unregisterBroadcastReceiver() {
        // Needs an attached activity and the receiver created in onCreate.
        val broadcastManager = LocalBroadcastManager.getInstance(activity!!)
        broadcastManager.unregisterReceiver(broadcastReceiver as BroadcastReceiver)
    }

    open fun unregisterBbsListener() {
        // Assumes registerBbsListener ran in setupViews.
        EventBus.getInstance().unsubscribe(ACTION_BBS, bbsChangeListener!!)
    }

    open fun registerBroadcastReceiver() {
        val activity = activity
        val broadcastManager = LocalBroadcastManager.getInstance(
            activity!!
        )
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent == null) {
                    return
                }
                val action = intent.action
                // The list is reloaded and both adapters notified before the search by id, so a
                // just-enabled bbs is already present when selectTabByBbsId looks for it.
                if (ACTION_BBS_DIRECT == action) {
                    val bbsId = intent.getStringExtra(AppUtils.intentStringKey)
                    pendingBbsId = bbsId
                    loadBbsItems()
                    if (pagerAdapter != null) {
                        pagerAdapter!!.notifyDataSetChanged()
                    }
                    if (tabLayout != null) {
                        tabLayout!!.notifyDataSetChanged()
                    }
                    selectTabByBbsId(pendingBbsId)
                } else if (ACTION_REFRESH_BBS_DIRECT == action) {
                    refreshCurrentTab()
                }

                // fragment字号改变
                else if (ACTION_FONT == action) {
                    refreshAdapter()
                } else if (ACTION_REFRESH_BY_POST == action) {
                    val bbsid = intent.getStringExtra(AppUtils.intentBbsidKey)
                    // Null or empty bbsid ignores the post broadcast entirely.
                    if (bbsid != null && "" != bbsid) {
                        val bbsName = intent.getStringExtra(AppUtils.intentStringKey)
                        GygListFragment.addBbsItem(bbsid, bbsName)
                        // A TAB_GYG instance redirects through the gyg tag, while others send
                        // ACTION_BBS_DIRECT, which this same receiver handles to reload and jump
                        // to the bbs.
                        if (tabType == TAB_GYG) {
                            sendBbsBroadcast(
                                getAppContext(), bbsid,
                                GygTabLayoutFragment.gygDirectTag
                            )
                        } else {
                            sendBbsBroadcast(
                                getAppContext(), bbsid,
                                ACTION_BBS_DIRECT
                            )
                        }
                        refreshFragment(bbsid)
                    }
                }
            }
        }
        // The filter lists exactly the four actions the receiver branches on.
        val filter = IntentFilter()
        filter.addAction(ACTION_BBS_DIRECT)
        filter.addAction(ACTION_REFRESH_BBS_DIRECT)
        filter.addAction(ACTION_FONT)
        filter.addAction(ACTION_REFRESH_BY_POST)
        broadcastManager.registerReceiver(broadcastReceiver as BroadcastReceiver, filter)
    }

    /**
     * Only records the target; the actual switch happens in onResume or refreshCurrentTab.
     */
    open fun registerBbsListener() {
        bbsChangeListener = EventBus.getInstance()
            .subscribe(ACTION_BBS)
        bbsChangeListener!!.subscribe(Consumer<String> { bbsId ->
            pendingBbsId = bbsId
            needsSwitch = true
        })
    }

    /**
     * Example: enabled rows with Order 5 (A) and 3 (B) load as [A, B], then become [home, gyg, A,
     * B] after the two front insertions. Every bbsid then gets a fragment if it lacks one.
     */
    fun loadBbsItems() {
        MyApp.getInstance().enabledBbsItems = MyApp.getDaoSession()
            .bbsItemDao.queryBuilder()
            .where(BBSItemDao.Properties.Enable.eq(1))
            .orderDesc(BBSItemDao.Properties.Order)
            .list()
        if (bbsItemList == null) {
            bbsItemList = ArrayList()
        }
        bbsItemList?.clear()
        if (MyApp.getInstance().enabledBbsItems != null && MyApp.getInstance().enabledBbsItems.size > 0) {
            // size is the last index, so three items loop over 0..2.
            val size = MyApp.getInstance().enabledBbsItems.size - 1
            for (i in 0..size) {
                bbsItemList?.add(MyApp.getInstance().enabledBbsItems[i])
            }
        }

        val homeItem = BBSItem(0L, AppUtils.homeCacheName, homeName, 1, "", 1, "")
        val homeGygItem = BBSItem(0L, AppUtils.gygTag, homeGygName, 1, "", 2, "")
        // gyg is inserted first and home second, leaving home at 0 and gyg at 1, matching TAB_HOME
        // and TAB_GYG.
        bbsItemList!!.add(0, homeGygItem)
        bbsItemList!!.add(0, homeItem)
        for (bbsItem in bbsItemList!!) {
            createFragmentIfAbsent(bbsItem, -1)
        }
    }

    /**
     * Only NewsListFragment tabs are refreshed; unknown ids are ignored.
     */
    fun refreshFragment(bbsId: String?) {
        if (bbsId == null) {
            return
        }
        val fragment = fragmentMap[bbsId]
        if (fragment != null && fragment is NewsListFragment) {
            fragment.refreshData(true)
        }
    }

    /**
     * 刷新fragment
     */
    fun refreshAdapter() {
        // tabLayout is assigned before pagerAdapter in setupViews, so a non-null adapter implies a
        // non-null tabLayout.
        if (pagerAdapter == null) {
            return
        }
        pagerAdapter!!.notifyDataSetChanged()
        tabLayout!!.notifyDataSetChanged()
    }

    /**
     * Reads bbsItemList and fragmentMap live from the outer fragment, so they must be updated
     * before notifyDataSetChanged.
     */
    inner class PageAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(
            fm
        ) {
        override fun getCount(): Int {
            return if (bbsItemList != null) bbsItemList!!.size else 0
        }

        /**
         * If the map lacks the fragment, it is created in the map, but this call returns a blank
         * Fragment. The real one appears only when the pager asks again, for example after
         * notifyDataSetChanged.
         */
        override fun getItem(position: Int): Fragment {
            val item = getBbsItem(position)
            if (item?.bbsid != null) {
                val fragment = fragmentMap[item.bbsid]
                if (fragment == null) {
                    if (AppUtils.debugMode) {
                        Toasts.showShortText(getAppContext(), "getItem fragment == null create it bbsname:" + item.bbsname + " bbsid:" + item.bbsid)
                    }
                    Log.e(TAG, "getItem fragment == null create it, pos:$position bbsname:" + item.bbsname + " bbsid:" + item.bbsid)
                    createFragmentIfAbsent(item, -1)
                    return Fragment()
                }
                return fragment
            }
            return Fragment()
        }

        override fun getPageTitle(position: Int): CharSequence? {
            val bbsItem = getBbsItem(position)
            return if (bbsItem != null) bbsItem.bbsname else ""
        }

        /**
         * POSITION_NONE makes every page be rebuilt on notifyDataSetChanged, so pages follow
         * reordering of bbsItemList while fragmentMap keeps the instances.
         */
        override fun getItemPosition(item: Any): Int {
            return POSITION_NONE
        }
    }

    val currentBbsItem: BBSItem?
        get() = getBbsItem(currentPosition)

    /**
     * Items are loaded before the adapter is attached so getCount is correct on the first layout.
     */
    override fun setupViews(view: View) {
        loadBbsItems()
        editText = view.findViewById<TextView>(R.id.editText)
        layoutSearch = view.findViewById<View>(R.id.layoutSearch)
        imageViewMore = view.findViewById<ImageView>(R.id.imageViewMore)
        imageViewMore.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps within one second of the last tap or jump are ignored.
                if (System.currentTimeMillis() - lastClickTime < 1000) {
                    return
                }
                lastClickTime = System.currentTimeMillis()
                var o: BBSItem? = null
                if (bbsItemList != null) {
                    // Falls back to opening the chooser without a bbsid when currentPosition is
                    // out of range.
                    if (currentPosition >= 0 && currentPosition < bbsItemList!!.size) {
                        o = bbsItemList!![currentPosition]
                    }
                }
                val activity = getAppContext()
                if (o != null) {
                    BBSChooseAct.start2(activity, o.bbsid)
                } else {
                    AppUtils.startActivityNewTask(activity, BBSChooseAct::class.java)
                }
            }
        })
        editText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openSearch()
            }
        })

        layoutSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                openSearch()
            }
        })

        tabLayout = view.findViewById<SlidingTabLayout>(R.id.tab_layout)
        viewPager = view.findViewById<ViewPager>(R.id.vp)
        pagerAdapter = PageAdapter(childFragmentManager)
        viewPager!!.setAdapter(pagerAdapter)
        // Keeps up to 15 pages on each side alive instead of destroying them.
        viewPager!!.setOffscreenPageLimit(15)
        viewPager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Log.i(TAG, "canJumpPage:" + canJumpPage + " isLastPage:" + isLastPage
                        + " isDragPage:" + isDragPage + " positionOffsetPixels:" + positionOffsetPixels)
                // Fires when the user keeps dragging on the last page with zero pixel offset,
                // which opens the chooser for the last bbs; canJumpPage and the one-second window
                // gate it.
                if (isLastPage && isDragPage && positionOffsetPixels == 0) {
                    if (!canJumpPage || bbsItemList == null || bbsItemList!!.size <= 0) {
                        return
                    }
                    val o = bbsItemList!![bbsItemList!!.size - 1] ?: return
                    if (System.currentTimeMillis() - lastClickTime < 1000) {
                        return
                    }
                    lastClickTime = System.currentTimeMillis()
                    Log.i(TAG, "BBSChooseAct.startActivity")
                    BBSChooseAct.start2(getAppContext(), o.bbsid)
                }
            }

            override fun onPageSelected(position: Int) {
                // Example: with 6 tabs, isLastPage is true only for position 5.
                isLastPage = position == pagerAdapter!!.count - 1

                currentPosition = position
                // Positions 0 and 1 are the two fixed tabs, which pass false; all other tabs use
                // the default call.
                if (currentPosition == 0 || currentPosition == 1) {
                    MainActivity.broadcastPostShow(getAppContext(), false)
                } else {
                    MainActivity.broadcastPostShow(getAppContext())
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                isDragPage = state == 1
            }
        })
        // tab点击事件
        tabLayout!!.setViewPager(viewPager)
        tabLayout!!.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {}
            // Reselecting the current tab reloads it; plain selection is handled by the page
            // change listener, so onTabSelect is empty.
            override fun onTabReselect(position: Int) {
                Log.i("", "onTabReselect position:$position")
                reloadTab(position)
            }
        })

        // Observe bbs tab changes from other fragments.
        tabChangeListener = EventBus.getInstance()
            .subscribe(TAG)
        // Only true posts set needsRefresh, and the refresh waits for onResume.
        tabChangeListener!!.subscribe(Consumer<Boolean> { tabChange ->
            if (tabChange) {
                needsRefresh = true
            }
        })
        registerBbsListener()
        // Starts on the fixed tab matching this instance's tabType.
        if (tabType == TAB_GYG) {
            selectTabByBbsId(BBSItem.GYG)
        } else if (tabType == TAB_HOME) {
            selectTabByBbsId(BBSItem.HOME)
        }
        registerObserver()
    }

    fun registerObserver() {
        if (isRegistered) {
            isRegistered = false
            MyApp.getInstance().api.getSiteMap(this)
        }
    }

    /**
     * Only a bbsid equal to BBSItem.GYG gets a GygListFragment, flagged true for TAB_GYG
     * instances; every other id gets a NewsListFragment. A key mapped to null also counts as
     * absent.
     */
    fun createFragmentIfAbsent(bean: BBSItem, index: Int) {
        val bbsId = bean.bbsid
        if (bbsId != null && (!fragmentMap.containsKey(bbsId) || fragmentMap[bbsId] == null)) {
            var fragment: Fragment? = null
            if (BBSItem.GYG == bbsId) {
                fragment = if (TAB_GYG == tabType) {
                    // 关注灌水股
                    GygListFragment.newInstance(true)
                } else {
                    GygListFragment.newInstance(false)
                }
            } else if (BBSItem.FOLLOWC == bbsId) {
                fragment = NewsListFragment.newInstance(bean)
            } else {
                fragment = NewsListFragment.newInstance(bean)
            }
            if (fragment != null) {
                fragmentMap[bbsId] = fragment
            }
        }
    }

    /**
     * Registered before any views exist, so the receiver paths check pagerAdapter, tabLayout and
     * viewPager for null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBroadcastReceiver()
    }


    /**
     * Only state 1 is handled. On success status it stores the raw response, passes site map
     * fields on, and starts a fresh list-refresh thread; otherwise it shows the error message.
     */
    override fun update(observable: Observable?, o: Any?) {
        val observer = observable as BaseObserver<*>
        if (observer.state == 1) {
            siteMap = observer.result as SiteMap
            val ok = AppUtils.successStatus
            if (ok == siteMap!!.status) {
                SessionManager.getInstance().putSitemap(observer.responseData)

                PostSendUtils.handleSendResult(getAppContext(), siteMap?.news_tmp_name, siteMap?.ParkUidNum)
                MainActivity.broadcastDialogData(context, siteMap!!.dialog)
                // Interrupts any earlier refresh before starting a new one.
                if (refreshThread != null) {
                    refreshThread!!.interrupt()
                }
                refreshThread = Thread(refreshRunnable)
                refreshThread!!.start()
            } else {
                val message = observer.errorMessage
                showToast(message)
            }
        }
    }

    /**
     * Returns null when the list is not loaded yet or the position is at or past its end.
     */
    fun getBbsItem(position: Int): BBSItem? {
        if (bbsItemList != null && position < bbsItemList!!.size) {
            return bbsItemList!![position]
        }
        return null
    }

    /**
     * Null or empty id selects index tabType (0 home, 1 gyg). Otherwise it finds the first
     * matching bbsid; for example [home, gyg, A, B] with "B" selects 3. Unknown ids change
     * nothing.
     */
    open fun selectTabByBbsId(bbsId: String?) {
        var foundIndex = 0
        var found = false
        if (bbsId == null || "" == bbsId) {
            foundIndex = tabType
            found = true
        } else if (bbsItemList != null) {
            var i = 0
            val size = bbsItemList!!.size
            while (i < size) {
                val bbsItem = bbsItemList!![i] as BBSItem
                if (bbsId == bbsItem.bbsid) {
                    foundIndex = i
                    found = true
                    break
                }
                i++
            }
        }
        // tabLayout and viewPager are set together in setupViews, so a non-null tabLayout means
        // the pager exists.
        if (found && tabLayout != null) {
            tabLayout!!.setCurrentTab(foundIndex)
            viewPager!!.currentItem = foundIndex
            selectTab(foundIndex)
        }
    }

    override fun onPause() {
        Log.i(TAG, "onPause")
        super.onPause()
    }

    /**
     * needsRefresh takes priority, and refreshCurrentTab itself consumes needsSwitch, so a pending
     * switch is not lost.
     */
    override fun onResume() {
        Log.i(TAG, "onResume")
        if (needsRefresh) {
            refreshCurrentTab()
        } else if (needsSwitch) {
            needsSwitch = false
            selectTabByBbsId(pendingBbsId)
        }
        applyTheme()
        super.onResume()
    }

    override fun onStart() {
        Log.i(TAG, "onStart")
        super.onStart()
    }

    override fun onStop() {
        Log.i(TAG, "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        // Clears the shared instance only if it is this one, so a newer instance from
        // getInstance(true) survives.
        if (instance === this) {
            instance = null
        }
        EventBus.getInstance().unsubscribe(TAG, tabChangeListener!!)
        unregisterBbsListener()
        unregisterBroadcastReceiver()
        super.onDestroy()
    }

    /**
     * Example: on B at index 3, a reload moves B to index 2, and selection follows B by bbsid
     * rather than staying at index 3.
     */
    fun refreshCurrentTab() {
        if (viewPager == null) {
            return
        }
        // Store current BBS so tab order changes don't break selection.
        val currentIndex = viewPager!!.currentItem
        val oldBbs = bbsItemList!![currentIndex]
        needsRefresh = false
        loadBbsItems()
        pagerAdapter!!.notifyDataSetChanged()
        tabLayout!!.notifyDataSetChanged()
        if (needsSwitch) {
            needsSwitch = false
            selectTabByBbsId(pendingBbsId)
        } else if (oldBbs != null && oldBbs.bbsid != null) {
            selectTabByBbsId(oldBbs.bbsid)
        }
    }

    companion object {

        val TAG = "MainTabLayout"
        val ACTION_BBS_DIRECT = "MainTabLayoutBBSDirect"
        val ACTION_REFRESH_BBS_DIRECT = "MainTabLayoutRefreshBBSDirect"
        val ACTION_BBS = "MainTabLayoutBBS"
        val ACTION_FONT = "MainTabLayoutFont"
        val ACTION_REFRESH_BY_POST = "MainTabLayoutRefreshByPost"
        /**
         * These values also serve as tab indexes in selectTabByBbsId.
         */
        private val TAB_HOME = 0 // 首页tab,主要显示tab
        val TAB_GYG = 1 // 关注灌水股
        /**
         * Holds one shared fragment for callers of getInstance.
         */
        var instance: MainTabLayout? = null

        /**
         * forceNew replaces the shared instance; onDestroy clears it when the fragment is destroyed.
         */
        fun getInstance(forceNew: Boolean): MainTabLayout? {
            if (instance == null || forceNew) {
                instance = MainTabLayout()
            }
            return instance
        }

        /**
         * 通知bbs tab已改变，onResume时刷新
         */
        fun notifyBbsChange() {
            // Consumed by tabChangeListener, which defers the refresh to onResume.
            EventBus.getInstance().post(TAG, true)
        }

        /**
         * 刷新bbs tab广播
         */
        fun sendRefreshBroadcast(
            context: Context?
        ) {
            if (context == null) {
                return
            }
            val broadcastManager = LocalBroadcastManager.getInstance(context)
            // Handled by refreshCurrentTab in any registered instance.
            broadcastManager.sendBroadcast(Intent(ACTION_REFRESH_BBS_DIRECT))
        }

        /**
         * 字号改变广播
         */
        fun sendRefreshPostBroadcast(
            context: Context?
        ) {
            if (context == null) {
                return
            }
            val broadcastManager = LocalBroadcastManager.getInstance(context)
            // The receiver answers with refreshAdapter, rebuilding every page.
            broadcastManager.sendBroadcast(Intent(ACTION_FONT))
        }

        /**
         * 切换到指定bbsId的tab
         */
        fun postBbsId(bbsId: String?) {
            if (bbsId == null) {
                return
            }
            // Reaches registerBbsListener subscribers, which only store the id until onResume.
            EventBus.getInstance().post(ACTION_BBS, bbsId)
        }

        /**
         * 发送带bbsId的广播
         */
        fun sendBbsBroadcast(
            context: Context?, bbsId: String?,
            action: String?
        ) {
            // The id goes under intentStringKey, which the ACTION_BBS_DIRECT branch reads back as
            // the target bbs.
            if (bbsId == null) {
                return
            }
            if (context == null) {
                return
            }
            val broadcastManager = LocalBroadcastManager.getInstance(context)
            val intent = Intent(action)
            intent.putExtra(AppUtils.intentStringKey, bbsId)
            broadcastManager.sendBroadcast(intent)
        }
    }
}
