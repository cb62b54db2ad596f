/*
 * Shows a paged list of forum threads for one board, the home feed or the followed feed, chosen by
 * the BBSItem passed in the arguments. Loading starts lazily once the view exists and the page is
 * visible: cached rows from DbHelper are shown first and then a network request goes out with a
 * maxTime cursor. Each API reply arrives in update(), which merges or replaces threadItems,
 * advances maxTime, pushes the list to NewsAdapter and saves it on a background thread.
 * Pull-to-refresh and load-more come from SmartRefreshLayout, and a custom scroll boundary also
 * starts load-more before the real bottom is reached. On home-list refreshes a message layout can
 * be shown and is hidden 3000 ms later through a Handler message.
 */
package com.quatafen.tt.fragment

import app.adapter.NewsAdapter
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fans.BaseFragment
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.quatafen.tt.R
import com.quatafen.tt.act.MainActivity
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.act.NewsDetailActivity
import com.quatafen.tt.modules.BBSItem
import com.quatafen.tt.modules.NewsList
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.utils.PostSendUtils
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import app.api.DbHelper
import app.listener.ItemClickListener
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.SessionManager
import java.util.Observable
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider

open class NewsListFragment : BaseFragment(), ItemClickListener {
    private var handler: Handler? = null
    private var adapter: NewsAdapter? = null
    private var refreshLayout: SmartRefreshLayout? = null
    private var footer: View? = null
    /**
     * Rows currently displayed; null until cache or network data arrives, and replaced or mutated
     * by update().
     */
    private var threadItems: ArrayList<ThreadListItem>? = null
    /**
     * Copy of the rows most recently handed to saveThreadsAsync; the background save reads this
     * field when it runs.
     */
    private var threadList: ArrayList<ThreadListItem>? = null
    private var newsList: NewsList? = null
    private var bbsItem: BBSItem? = null
    /**
     * Set when a load-more request starts and cleared at the start of every update(), so the
     * scroll boundary does not send a second request while one is pending.
     */
    private var isLoadingMore = false
    private var cacheThread: Thread? = null
    /**
     * Paging cursor sent to the API. "0" asks for the first page, and it is replaced by nextStart
     * after each non-empty reply.
     */
    private var maxTime = "0"
    private var viewCreated = false
    private var visibleToUser = false
    private var cachedSettingFlag = false
    /**
     * Makes lazyLoad run its body at most once per fragment instance.
     */
    private var lazyLoaded = false
    private var firstResume = true  // 标记是否第一次onResume

    private val MSG_HIDE_LAYOUT = 1
    private var recyclerView: RecyclerView? = null
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Time of the last home-list cursor reset; it starts at 0, so the first home refresh always
     * resets.
     */
    private var lastRefreshTime: Long = 0
    private var refreshCount: Long = 0
    private val refreshInterval: Long = 30000


    /**
     * True from a pull refresh until the next update() finishes; showLayoutMessage and
     * isPrefixOfList do nothing unless it is set.
     */
    private var showLayoutMsg = false


    companion object {
        private var TAG = "NewsListFragment"
        private const val MSG_DELAY_MS = 3000
        /**
         * The BBSItem travels in the arguments Bundle under AppUtils.intentObjKey and is read back
         * by initArguments in onCreate. A null item makes both isHomeList and isFollowList true.
         */
        fun newInstance(bbsItem: BBSItem?): NewsListFragment {
            val args = Bundle()
            args.putSerializable(AppUtils.intentObjKey, bbsItem)
            val fragment = NewsListFragment()
            fragment.arguments = args
            return fragment
        }

        /** 滚动触发加载更多的提前量(px) */
        fun getDelayMs(): Int = MSG_DELAY_MS
        /**
         * Returns true only when showLayoutMsg is set, both lists are non-null, newList is no
         * longer than list, and every index of newList holds an item that is != the one in list
         * but shares its non-null cid. An index where the two items are equal stops nothing but
         * adds nothing to matched, so any such index makes the result false. Example: with newList
         * empty, len1 is 0, the loop is skipped and 0 == 0 returns true; update() calls it only
         * when the new page has 0 rows.
         */
        fun isPrefixOfList(
            list: ArrayList<ThreadListItem>?,
            newList: ArrayList<ThreadListItem>?,
            showLayoutMsg: Boolean,
        ): Boolean {

            if (!showLayoutMsg) {
                return false
            }
            if (list == null || newList == null) return false
            val len = list.size
            val len1 = newList.size
            if (len1 > len) return false

            var i = 0
            var matched = 0
            while (i < len1) {
                val item1: ThreadListItem = list[i]
                val item2: ThreadListItem = newList[i]
                if (item1 != item2) {
                    // 内容相等：比较 cid
                    if (item1.cid == null || item1.cid != item2.cid) {
                        break
                    }
                    matched++
                }
                i++
            }

            return matched == len1
        }
    }

    /**
     * Load-more path: requestNewsList(true) keeps the current maxTime cursor.
     */
    override fun onLoadMore(views: PulltoRefreshView?) {
        requestNewsList(true)
    }

    /**
     * Visibility is recorded so lazyLoad can wait until both this flag and viewCreated are true.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.i(
            TAG,
            "setUserVisibleHint isVisibleToUser:" + isVisibleToUser + " bbsname:" + bbsItem?.bbsname + " this:" + this,
        )
        if (isVisibleToUser) {
            visibleToUser = true
            lazyLoad()
        } else {
            visibleToUser = false
        }
    }

    override fun onPause() {
        Log.i(TAG, "onPause bbsname:" + bbsItem?.bbsname)
        super.onPause()
    }

    /**
     * Pull refresh arms the message layout for the coming reply before requesting the first page.
     */
    override fun onRefresh(views: PulltoRefreshView?) {
        showLayoutMsg = true
        requestNewsList(false)
    }


    override fun onResume() {
        Log.e(TAG, "onResume bbsname:" + bbsItem?.bbsname + " maxTime:" + maxTime)
        super.onResume()
        // The skin mode is only recorded on the first resume; later resumes call the adapter's notifyDataSetChanged()
        // only when it differs from the value last seen.
        if (firstResume) {
            firstResume = false
            cachedSettingFlag = SessionManager.getInstance().isSkinMode
        } else {
            if (cachedSettingFlag != SessionManager.getInstance().isSkinMode) {
                cachedSettingFlag = SessionManager.getInstance().isSkinMode
                if (this@NewsListFragment.adapter != null) {
                    this@NewsListFragment.adapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onStart() {
        Log.i(TAG, "onStart bbsname:" + bbsItem?.bbsname)
        super.onStart()
    }

    override fun onStop() {
        Log.i(TAG, "onStop bbsname:" + bbsItem?.bbsname)
        super.onStop()
    }

    /**
     * The view now exists, so a page that was already marked visible can start its lazy load here.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        viewCreated = true
        lazyLoad()
        Log.i(TAG, "onViewCreated")
    }

    fun getBbsItem(): BBSItem? {
        return bbsItem
    }

    fun isLoadingMore(): Boolean {
        return isLoadingMore
    }

    open fun initArguments(bundle: Bundle?) {
        if (bundle != null) {
            bbsItem = bundle.getSerializable(AppUtils.intentObjKey) as BBSItem?
        }
    }

    fun getBbsItemValue(): BBSItem? {
        return bbsItem
    }

    fun getRefreshLayout():SmartRefreshLayout ?{
        return refreshLayout
    }
    fun getRecyclerView():RecyclerView?{
        return recyclerView
    }
    fun getHideLayoutMsgWhat():Int{
        return MSG_HIDE_LAYOUT
    }
    fun getThreadList():ArrayList<ThreadListItem>?{
        return threadList
    }
    /**
     * Builds the request from maxTime and the ah flag, which is "0" for load-more or when the
     * cursor is "0" and "1" otherwise. Non-home refreshes always restart from "0". Home refreshes
     * reset the cursor only after 30000 ms since the last reset or once refreshCount passes 3.
     * Example: counting from 0, the fourth refresh within 30 s makes refreshCount 4, so
     * resetRefreshState sets maxTime to "0" and refreshCount back to 0. Home is checked before
     * follow, so a null bbsItem requests the home list.
     */
    fun requestNewsList(isBottom: Boolean) {
        // 加载更多或 maxTime 为 "0" 时传 "0"
        var ah = "1"
        if (isBottom) {
            ah = "0"
        } else {
            refreshCount++
            if (!isHomeList) {
                Log.i(TAG, "getNewsList set maxTime=0 bbsname:" + bbsItem?.bbsname)
                maxTime = "0"
            }else{
                if (System.currentTimeMillis() - lastRefreshTime > refreshInterval || refreshCount > 3) {
                    resetRefreshState()
                }
            }

        }

        if ("0" == maxTime) {
            ah = "0"
        }

        if (isHomeList) {
            MyApp.getInstance().api.getNewsList(maxTime, ah, this)
        } else if (isFollowList) {
            MyApp.getInstance().api.getFollowedNews(maxTime, SessionManager.getInstance().isOrigin, this)
        } else {
            // Only reached when bbsItem is non-null, because a null item makes isHomeList true.
            MyApp.getInstance().api.getBbsList(maxTime, bbsItem!!.bbsid, this)
        }
    }

    /**
     * Open so a subclass can supply a different layout; initViews expects recyclerView, footer and
     * srl_news ids in it.
     */
    open fun inflateContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    /**
     * isFirst restarts paging from "0"; ignoreExisting forces a request even when rows are already
     * shown.
     */
    fun initData(isFirst: Boolean, ignoreExisting: Boolean) {
        if (isFirst) {
            maxTime = "0"
            Log.i(
                TAG,
                "initData bbsname:" + bbsItem?.bbsname + " set maxTime=0 isInitMaxTime:" + isFirst,
            )
        }
        // 这里是判断是否已经有数据了，避免多次请求浪费资源
        if (threadItems == null || threadItems!!.isEmpty() || ignoreExisting) {
            LoadingUtils.showLoading(activity, 0, false)
            requestNewsList(false)
        }
    }

    /**
     * Only the home list keeps a rolling cursor, so other lists are left untouched here.
     */
    fun resetRefreshState() {
        if (isHomeList) {
            Log.i(
                TAG,
                "initPullRefreshData  isHomeList set maxTime=0 bbsname:" + bbsItem?.bbsname,
            )
            maxTime = "0"
            lastRefreshTime = System.currentTimeMillis()
            refreshCount = 0
        }

    }

    @SuppressLint("WrongConstant")
    fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView!!.setHasFixedSize(true)
        footer = view.findViewById(R.id.footer)
        refreshLayout = view.findViewById(R.id.srl_news)

        // 使用LinearLayoutManager，列表项将垂直排列
        val manager = LinearLayoutManager(activity)
        // Value 1 is LinearLayoutManager.VERTICAL; the literal is why the lint warning is
        // suppressed.
        manager.orientation = 1
        recyclerView!!.setLayoutManager(manager)

        refreshLayout!!.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                this@NewsListFragment.onLoadMore(null)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                this@NewsListFragment.onRefresh(null)
            }
        })

        refreshLayout?.setEnableAutoLoadMore(true)
        // Decides when SmartRefreshLayout may pull: refresh only at scroll offset 0, load-more at
        // the real bottom. Load-more also starts early when the content left below the viewport is
        // at most getDelayMs() (3000).
        refreshLayout?.setScrollBoundaryDecider(object : ScrollBoundaryDecider {
            override fun canLoadMore(child: View?): Boolean {
                if(getRecyclerView()==null){
                    return false
                }else{
                    val rangeTime =  getRecyclerView()!!.computeVerticalScrollRange()
                    val offsetTime =  getRecyclerView()!!.computeVerticalScrollOffset()
                    val extentTime =  getRecyclerView()!!.computeVerticalScrollExtent()
                    // Content shorter than the list itself cannot be scrolled, so load-more is
                    // refused.
                    if (getRecyclerView()!!.getHeight() > rangeTime) {
                        return false
                    }
                    // Example: range 10000, offset 6000, extent 2000 leaves 2000 below, which is
                    // at most 3000, so a request starts here and false is returned. Once offset +
                    // extent reaches 10000, true lets the layout start its own load-more.
                    if (rangeTime > offsetTime + extentTime) {
                        if ( rangeTime <= offsetTime + extentTime + getDelayMs() ) {
                            if (isLoadingMore()) return false
                            setLoadingMore(true)
                            onLoadMore(null)
                        }
                        return false
                    }
                    return true
                }
            }

            override fun canRefresh(child: View?): Boolean {
                if(getRecyclerView()==null){
                    return false
                }else{
                    val offsetTime =  getRecyclerView()!!.computeVerticalScrollOffset()
                    return offsetTime == 0
                }

            }
        })

        // threadItems may still be null here; lazyLoad and update() pass rows in later through
        // updateItems.
        adapter = NewsAdapter(
            activity!!,
            threadItems,
            AppUtils.isTreeType(
                newsList?.show_style
            ),
            newsList?.title,
        )
        adapter!!.setItemClickListener(this)

        recyclerView!!.setAdapter(adapter)

        // Subclass hooks, called only after the adapter is attached to the RecyclerView.
        onListReady()
        onAdapterReady()
    }

    /**
     * True for a null bbsItem or the FOLLOWC board id.
     */
    val isFollowList: Boolean
        get() = bbsItem == null || BBSItem.FOLLOWC == bbsItem!!.bbsid

    val isHomeList: Boolean
        get() = bbsItem == null || BBSItem.HOME == bbsItem!!.bbsid

    /**
     * Runs once, after both onViewCreated and a visible hint. The home list with no rows first
     * shows DbHelper's cached rows for the board, or a loading indicator if there are none, then
     * refreshes from the network. Other lists refresh only when no rows are held. Both flags are
     * cleared afterwards.
     */
    fun lazyLoad() {
        if (viewCreated && visibleToUser && !lazyLoaded) {
            lazyLoaded = true
            if (threadItems == null || threadItems!!.size == 0) {
                if (isHomeList) {
                    if (bbsItem != null) {
                        // With a null bbsItem no cached rows are read and threadItems stays as it
                        // was.
                        threadItems = DbHelper.listThreadsByBbsId(bbsItem!!.bbsid)
                    }
                    syncThreadListToApp()
                    if (threadItems != null) {
                        if (threadItems!!.size != 0) {
                            if (adapter != null) {
                                adapter!!.updateItems(threadItems)
                            }
                        } else {
                            LoadingUtils.showLoading(activity, 0, false)
                        }
                    } else {
                        LoadingUtils.showLoading(activity, 0, false)
                    }
                    onRefresh(null)
                    viewCreated = false
                    visibleToUser = false
                    Log.i(TAG, "lazyload")
                    return
                }
            }

            if (threadItems != null) {
                if (threadItems!!.size == 0) {
                    LoadingUtils.showLoading(activity, 0, false)
                    onRefresh(null)
                }

            } else {
                LoadingUtils.showLoading(activity, 0, false)
                onRefresh(null)
            }


            viewCreated = false
            visibleToUser = false
            Log.i(TAG, "lazyload")
        }
    }

    /**
     * Passes isFirst as fromMain and true as isFirst, so refreshData(true) forces a request with a
     * loading indicator, while refreshData(false) reloads only when no rows are held.
     */
    fun refreshData(isFirst: Boolean) {
        refreshList(isFirst, true)
    }

    /**
     * Runs only when no rows are held or fromMain is set, and always restarts paging from "0". A
     * forced refresh goes straight to the network; otherwise cached rows from DbHelper are shown
     * first and then a request goes out.
     */
    fun refreshList(fromMain: Boolean, isFirst: Boolean) {
        // 这里是判断是否已经有数据了，避免多次请求浪费资源
        if (threadItems == null || threadItems!!.isEmpty() || fromMain) {
            Log.i(
                TAG, "refresh force:" + fromMain + " set maxTime=0 bbsname:" + bbsItem?.bbsname,
            )
            maxTime = "0"
            if (fromMain) {
                if (isFirst) {
                    LoadingUtils.showLoading(activity, 0, false)
                }
                requestNewsList(false)
            } else {
                if (bbsItem != null) {
                    threadItems = DbHelper.listThreadsByBbsId(bbsItem!!.bbsid)
                }
                syncThreadListToApp()
                adapter?.updateItems(threadItems)
                if (threadItems != null) {
                    if (threadItems!!.size == 0) {
                        LoadingUtils.showLoading(activity, 0, false)
                    }
                } else {
                    LoadingUtils.showLoading(activity, 0, false)
                }
                requestNewsList(false)
            }
        }

    }

    /**
     * A null or empty list returns early, so stored rows are never cleared by an empty page. Each
     * call copies the list into threadList, interrupts a still-running earlier save and starts a
     * new thread that clears the board's cached rows and saves threadList. Nothing is saved while
     * bbsItem is null.
     */
    fun saveThreadsAsync(list: ArrayList<ThreadListItem>?) {
        if (list == null || list.size == 0) {
            return
        }
        threadList = ArrayList(list)
        val cacheRunnable: Runnable = object : Runnable {
            override fun run() {
                if (getBbsItemValue() != null) {
                    DbHelper.clearCachedThreads(getBbsItemValue()?.bbsid)
                    DbHelper.saveThreadList(getThreadList(), getBbsItemValue()!!.bbsid)
                }
            }
        }
        if (cacheThread != null) {
            if (cacheThread!!.isAlive) {
                if (cacheThread != null) {
                    cacheThread!!.interrupt()
                }
            }
        }
        cacheThread = Thread(cacheRunnable)
        cacheThread!!.start()
    }

    /**
     * Only the home list is mirrored into MyApp.homeThreads, as a fresh ArrayList copy, or null
     * when no rows are held.
     */
    fun syncThreadListToApp() {
        if (!isHomeList) {
            return
        }
        if (threadItems != null) {
            MyApp.getInstance().homeThreads = ArrayList()
            MyApp.getInstance().homeThreads.addAll(threadItems!!)
        } else {
            MyApp.getInstance().homeThreads = null
        }
    }

    fun setBbsItem(item: BBSItem?) {
        this.bbsItem = item
    }

    /**
     * Hands the host activity to the base class before the framework attach.
     */
    override fun onAttach(activity: Activity) {
        setHostActivity(activity)
        super.onAttach(activity)
    }

    fun setLoadingMore(loadingMore: Boolean) {
        isLoadingMore = loadingMore
    }

    override fun onAttach(context: Context) {
        Log.i(TAG, "onAttach bbsname:" + bbsItem?.bbsname)
        super.onAttach(context)
    }
    /**
     * Shows layoutMsg only during a pull refresh, then posts MSG_HIDE_LAYOUT to hide it 3000 ms
     * later.
     */
    fun showLayoutMessage(){
        if(showLayoutMsg){
            val layoutMsg = getCachedView(R.id.layoutMsg) as RelativeLayout?
            if (layoutMsg != null) {
                val layoutMsg2 = getCachedView(R.id.layoutMsg) as RelativeLayout
                layoutMsg2.visibility = View.VISIBLE
            }
            this@NewsListFragment.handler?.sendEmptyMessageDelayed(MSG_HIDE_LAYOUT, 3000)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initArguments(arguments)
        Log.i(
            TAG,
            "onCreate bbsid: bbsname:" + bbsItem?.bbsname + bbsItem?.bbsid,
        )
        // Handler() binds to the looper of the thread running onCreate. The layout is hidden only
        // if the fragment still has an activity and is not detached.
        this.handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == getHideLayoutMsgWhat() && this@NewsListFragment.activity != null && !this@NewsListFragment.isDetached) {
                    val layoutMsg = getCachedView(R.id.layoutMsg) as RelativeLayout?
                    if (layoutMsg != null) {
                        val layoutMsg2 =
                            getCachedView(R.id.layoutMsg) as RelativeLayout
                        layoutMsg2.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflateContentView(inflater, container)
        Log.i(
            TAG, "onCreateView this:" + this + " bbsname:" + bbsItem?.bbsname + " mList:" + threadItems + " mList.size():" + threadItems?.size)
        initViews(view)
        return view
    }
    /**
     * Callback for every request this fragment starts, whether refresh or load-more. Synchronized,
     * so replies are merged one at a time. A reply is merged only when its state is 1 and its
     * status equals AppUtils.tier1300 or tier1400; any other status with state 1 shows
     * errorMessage as a toast. Whatever the outcome, both refresh and load-more spinners are
     * finished and showLayoutMsg is cleared.
     */
    @Synchronized
    override fun update(observable: Observable?, data: Any?) {
        var show = false
        isLoadingMore = false
        LoadingUtils.hideLoading()
        val baseObserver = observable as BaseObserver<*>
        if (baseObserver.state == 1) {
            // The maxtime the request was sent with decides between replacing and merging, not the
            // current maxTime field.
            var paramMaxTime = baseObserver.params.get("maxtime") as String?
            newsList = baseObserver.result as NewsList
            if (AppUtils.tier1300 == newsList!!.status || AppUtils.tier1400 == newsList!!.status) {
                PostSendUtils.handleSendResult(
                    activity,
                    newsList?.news_tmp_name,
                    newsList?.ParkUidNum,
                )
                MainActivity.broadcastDialogData(context, newsList?.dialog)
                val params = baseObserver.params
                if (threadItems == null) {
                    threadItems = ArrayList<ThreadListItem>()
                }
                if (newsList!!.threadlist != null) {
                    val newLen = newsList!!.threadlist!!.size
                    // With showtop "1", new rows are prepended unless the list is empty or the
                    // request started from "0", in which case the page replaces the list.
                    if ("1" == params.get("showtop")) {
                        if (threadItems!!.size == 0) {
                            threadItems = newsList!!.threadlist
                        } else {
                            if ("0" == paramMaxTime) {
                                threadItems = newsList!!.threadlist
                                if (newLen == 0) {
                                    show =
                                        isPrefixOfList(threadItems, newsList?.threadlist, showLayoutMsg)
                                    if (show) {
                                        showLayoutMessage()
                                    }
                                }
                            } else {
                                if (newLen == 0) {
                                    show =
                                        isPrefixOfList(threadItems, newsList?.threadlist, showLayoutMsg)
                                    if (show) {
                                        showLayoutMessage()
                                    }
                                }
                                // Walking backwards and inserting at 0 keeps page order. Example:
                                // [A,B] plus page [X,Y] inserts Y, giving [Y,A,B], then X, giving
                                // [X,Y,A,B].
                                for (i in newLen - 1 downTo 0) {
                                    threadItems!!.add(0, newsList!!.threadlist!![i])
                                }
                            }
                        }
                        // The stored rows are replaced, so the whole list is stored, not only the new threads.
                        saveThreadsAsync(threadItems)
                    } else {
                        // Without showtop, a first page replaces the list and later pages are
                        // appended. Setting paramMaxTime to "1" when the message layout is shown
                        // skips the scroll-to-top and the save below.
                        if ("0" == paramMaxTime) {
                            show =
                                isPrefixOfList(threadItems, newsList?.threadlist, showLayoutMsg)
                            if (show) {
                                showLayoutMessage()
                                paramMaxTime = "1"
                            }
                            threadItems = newsList!!.threadlist!!
                        } else {
                            threadItems!!.addAll(newsList!!.threadlist!!)
                        }
                    }
                    // For a first-page reply the list scrolls to the top, the adapter takes the
                    // reply's style and title, and only this page is saved.
                    if ("0" == paramMaxTime) {
                        Log.i(TAG, "paramMaxTime==0 smoothScrollToPosition 0")
                        if (recyclerView != null) {
                            recyclerView!!.smoothScrollToPosition(0)
                        }
                        if (adapter != null) {
                            adapter?.followMode =
                                AppUtils.isTreeType(
                                    newsList?.show_style,
                                )
                            if (adapter != null) {
                                adapter!!.headerText = newsList?.title
                            }
                        }
                        if (newLen == 0) {
                            show =
                                isPrefixOfList(threadItems, newsList?.threadlist, showLayoutMsg)
                            if (show) {
                                showLayoutMessage()
                            }
                        }
                        saveThreadsAsync(newsList!!.threadlist)
                    }
                    // An empty page leaves maxTime unchanged, so the next request reuses the same
                    // cursor.
                    if (newLen > 0) {
                        Log.i(
                            TAG, "newLen>0 maxTime:" + maxTime + " nextStart:" + newsList!!.nextStart + " bbsname:" + bbsItem?.bbsname,
                        )
                        maxTime = newsList!!.nextStart
                    }
                    // The home-list mirror in MyApp is refreshed only when an adapter exists.
                    if (adapter != null) {
                        adapter!!.updateItems(threadItems)
                        syncThreadListToApp()
                    }
                }
            } else {
                showToast(baseObserver.errorMessage)
            }
        }
        if (refreshLayout != null) {
            refreshLayout!!.finishRefresh(true)
            refreshLayout!!.finishLoadMore(true)
        }
        showLayoutMsg = false
    }

    /**
     * Marks the row read and redraws it before opening the detail screen with the item's cid.
     */
    override fun onItemClick(view: View?, pos: Int) {
        if (adapter != null) {
            val item: ThreadListItem? = adapter!!.getItem(pos)
            if (item != null) {
                item.is_read = true
                adapter!!.notifyItemChanged(pos)
                NewsDetailActivity.start(activity, item.cid, item)
            }
        }
    }

    override fun onDetach() {
        Log.i(TAG, "onDetach bbsname:" + bbsItem?.bbsname)
        super.onDetach()
    }


    /**
     * Called from onDestroyView so views from a destroyed layout are not returned for the next
     * one.
     */
    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Views are looked up from the fragment's current root view and kept by id until
     * clearViewCache.
     */
    open fun getCachedView(id: Int): View? {
        if (this.viewCache == null) {
            this.viewCache = HashMap<Int, View?>()
        }
        // A null from findViewById is stored too, but the null check means it is looked up again
        // next time; with no view nothing is cached.
        var view: View? = this.viewCache!![id]
        if (view == null) {
            if (this.view == null) {
                return null
            }
            view = this.view!!.findViewById<View>(id)
            this.viewCache!![id] = view
        }
        return view
    }


    /**
     * Empty hooks that subclasses may override; initViews calls both once the adapter is set.
     */
    open fun onListReady() {}

    open fun onAdapterReady() {}

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
