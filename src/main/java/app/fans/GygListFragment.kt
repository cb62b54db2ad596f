/*
 * Shows a vertical list of threads stored under the "gyg" key, first filled from the local
 * database and then refreshed through the app API. Pull gestures and the scroll boundary decider
 * call loadThreads, and the API answers by calling update with a BaseObserver. update merges the
 * returned thread list into listItems and rebinds the adapter. It also publishes a copy to the
 * app-wide thread cache and saves the new batch to the database on a background thread.
 * lastDateline steers which page the next request asks for, while loadingMore and loadTriggered
 * mark loads in progress; update resets both.
 */
package app.fans

import android.app.Activity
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
import app.adapter.ThreadListAdapter
import app.api.DbHelper
import app.listener.ItemClickListener
import app.util.AppUtils
import app.util.LoadingUtils
import com.quatafen.tt.R
import com.quatafen.tt.act.MainActivity
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.act.NewsDetailActivity
import com.quatafen.tt.fragment.MainTabLayout
import com.quatafen.tt.fragment.NewsListFragment
import com.quatafen.tt.modules.BBSHome
import com.quatafen.tt.modules.BBSItem
import com.quatafen.tt.modules.CommonParkUidResult
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.utils.PostSendUtils
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import app.observe.BaseObserver
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable

class GygListFragment : BaseFragment(), ItemClickListener {
    /**
     * Views looked up by id through findViewCached; cleared in onDestroyView so views of a
     * destroyed hierarchy are not handed back.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Copy of the latest batch handed to cacheThreads; cacheTask reads it on the worker thread.
     */
    var threads: ArrayList<ThreadListItem>? = null
        private set
    /**
     * Set by onLoadMore and cleared at the end of update; showMessage only acts while it is set.
     */
    private var loadingMore = false
    private var homeData: BBSHome? = null
    var refreshLayout: SmartRefreshLayout? = null
        private set
    var recyclerView: RecyclerView? = null
        private set
    private var adapter: ThreadListAdapter? = null
    private var listItems: ArrayList<ThreadListItem>? = null
    /**
     * Read from the arguments built by newInstance and passed to the adapter.
     */
    private var tabMode: Boolean = false
    /**
     * Set by canLoadMore when it starts an early load, so that load fires once per request; update
     * clears it.
     */
    var loadTriggered: Boolean = false
    private var messageHandler: Handler? = null
    private var worker: Thread? = null
    private val TAG = "GygListFragment"
    /**
     * Runs on worker: replaces every stored "gyg" thread in the database with the current threads
     * batch.
     */
    private var cacheTask: Runnable = object : Runnable {
        override fun run() {
            DbHelper.clearCachedThreads("gyg")
            DbHelper.saveThreadList(threads, "gyg")
        }
    }

    val hideMessageWhat: Int = 1
    /**
     * Dateline of the last thread in the last paged reply; "0" means no page has been loaded,
     * which makes loadThreads ask for the first page.
     */
    private var lastDateline: String = "0"

    companion object {
        /**
         * Null items are ignored; otherwise the thread's board id and site name are added as a
         * board item.
         */
        fun addFromThread(item: ThreadListItem?) {
            if (item != null) {
                addBbsItem(item.bbsid, item.sitename)
            }
        }

        /**
         * Does nothing unless both id and name are non-empty. The new item is ordered after the
         * current highest order, stored, and added to the app's list. The stored items are then
         * trimmed and the tab layout is told to rebuild.
         */
        fun addBbsItem(bbsId: String?, name: String?) {
            if (bbsId != null && bbsId != "" && name != null && name != "") {
                var item = BBSItem(null, bbsId, name, 1, "", BBSItem.DEFAULT_ORDER, "")
                item.order = DbHelper.findMaxOrder().toInt() + 1
                DbHelper.saveBBSItemWithFlag(item, false)
                MyApp.getInstance().addBBSItem(item)
                DbHelper.trimBBSItems()
                MainTabLayout.notifyBbsChange()
            }
        }

        /**
         * The flag is stored under AppUtils.intentBooleanKey and becomes tabMode when onCreateView
         * calls readArguments.
         */
        fun newInstance(`param`: Boolean): GygListFragment {
            val fragment = GygListFragment()
            val args = Bundle()
            args.putBoolean(AppUtils.intentBooleanKey, `param`)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onRefresh(view: PulltoRefreshView?) {
        loadThreads(true)
    }

    override fun onPause() {
        Log.i(TAG, "onPause")
        super.onPause()
    }

    override fun onLoadMore(view: PulltoRefreshView?) {
        loadingMore = true
        loadThreads(false)
    }

    override fun onResume() {
        Log.e(TAG, "onResume")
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

    fun readArguments(bundle: Bundle?) {
        if (bundle != null) {
            tabMode = bundle.getBoolean(AppUtils.intentBooleanKey)
        }
    }

    /**
     * Sends lastDateline plus "0" for a reset and "1" otherwise, forced to "0" while lastDateline
     * is still "0". Example: a non-reset call after a page ending at dateline "1500" sends
     * ("1500", "1"); before any page it sends ("0", "0"). The reply arrives in update.
     */
    fun loadThreads(reset: Boolean) {
        val s = if (reset) "0" else "1"
        var s1 = s
        if (lastDateline != "0") {
        } else {
            s1 = "0"
        }
        MyApp.getInstance().api.getBbsHome(lastDateline, s1, this)
    }

    fun resetLastDateline() {
        lastDateline = "0"
    }

    fun initViews(view: View) {
        recyclerView = view.findViewById<View>(R.id.recycler_view) as RecyclerView?
        recyclerView!!.setHasFixedSize(true)
        refreshLayout = view.findViewById<View>(R.id.pull_refresh_layout) as SmartRefreshLayout?
        val dc = activity

        val mLayoutManager = LinearLayoutManager(dc)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView!!.setLayoutManager(mLayoutManager)
        // Only when the list is empty: the stored threads are shown at once, a loading indicator
        // appears if there are none, and fresh threads are requested.
        if (listItems == null || listItems!!.size == 0) {
            listItems = DbHelper.listThreadsByBbsId("gyg")
            saveListToCache()
            if (listItems != null && listItems!!.size == 0) {
                LoadingUtils.showLoading(getHostActivity(), 0, false)
            }
            loadThreads(false)
        }

        // Requires an attached activity, since the adapter is built with getHostActivity()!!.
        adapter = ThreadListAdapter(getHostActivity()!!, this.tabMode, this)
        adapter!!.setItems(listItems)

        recyclerView!!.setAdapter(adapter)
        adapter!!.setOnItemClickListener(this)

        // The layout's load-more gesture calls this fragment's onRefresh and its refresh gesture
        // calls onLoadMore; these end in loadThreads with reset true and false respectively.
        refreshLayout!!.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                onRefresh(null)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                onLoadMore(null)
            }
        })

        refreshLayout?.setEnableAutoLoadMore(true)
        // The decider lets the layout's load-more gesture start only at the very bottom, and its
        // refresh gesture only at the very top.
        refreshLayout?.setScrollBoundaryDecider(object : ScrollBoundaryDecider {
            //列表到底依然上拉刷新
            override fun canLoadMore(view: View): Boolean {
                if (recyclerView == null) {
                    return false
                } else {
                    // Example: range 2000, offset 1200 and extent 800 reach the bottom (2000 <=
                    // 2000), so load-more is allowed. Content shorter than the view's height never
                    // allows it.
                    val iContentHeight: Int = recyclerView!!.computeVerticalScrollRange()
                    val iScrollOffset: Int = recyclerView!!.computeVerticalScrollOffset()
                    val iVisibleHeight: Int = recyclerView!!.computeVerticalScrollExtent()
                    if (recyclerView!!.getHeight() > iContentHeight) {
                        return false
                    }


                    if (iContentHeight <= iScrollOffset + iVisibleHeight) {
                        return true
                    } else {
                        // close to the end: start loading before the bottom is reached
                        if (iContentHeight <= iScrollOffset + iVisibleHeight + NewsListFragment.getDelayMs()) {
                            // Near the bottom a load is started directly, once per request, while
                            // the gesture itself is still refused.
                            if (loadTriggered) {
                                return false
                            } else {
                                loadTriggered = true
                                onRefresh(null)
                            }
                        }
                    }

                    return false
                }
            }

            //列表到顶只允许下拉刷新
            override fun canRefresh(view: View): Boolean {
                if (recyclerView == null) {
                    return false
                }
                val iScrollOffset: Int = recyclerView!!.computeVerticalScrollOffset()

                // Refresh is allowed only at scroll offset 0, with the list scrolled fully to the
                // top.
                return iScrollOffset == 0

            }
        })
    }

    /**
     * Null or empty batches are skipped, so an empty reply never clears the stored threads.
     */
    fun cacheThreads(threadList: ArrayList<ThreadListItem>?) {
        if (threadList == null || threadList.size == 0) {
            return
        }
        threads = ArrayList(threadList)
        worker = Thread(cacheTask)
        worker!!.start()
    }

    /**
     * Publishes a separate copy of listItems as the app-wide threadCache, or null when there is no
     * list, so later changes to listItems do not reach it.
     */
    fun saveListToCache() {
        if (listItems != null) {
            MyApp.getInstance().threadCache = ArrayList()
            MyApp.getInstance().threadCache.addAll(listItems!!)
        } else {
            MyApp.getInstance().threadCache = null
        }
    }

    /**
     * Only during a load-more: shows the layoutMsg notice and posts a hide message 3000 ms later
     * to the Handler made in onCreate; before onCreate no hide is posted.
     */
    fun showMessage() {
        if (this.loadingMore) {
            val layout = findViewCached(R.id.layoutMsg) as RelativeLayout
            layout.setVisibility(View.VISIBLE)
            messageHandler?.sendEmptyMessageDelayed(hideMessageWhat, 3000)
        }
    }

    override fun onAttach(context: Activity) {
        setHostActivity(context)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(TAG, "onCreate")
        // Hides layoutMsg on hideMessageWhat, only while the fragment has an activity, is not
        // detached and can still find the view.
        messageHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == hideMessageWhat) {
                    if (getHostActivity() != null && !isDetached && this@GygListFragment.findViewCached(R.id.layoutMsg) != null) {
                        val layout = this@GygListFragment.findViewCached(R.id.layoutMsg) as RelativeLayout
                        layout.setVisibility(View.GONE)
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_gyg_list, container, false)
        this.readArguments(getArguments())
        Log.i(TAG, "onCreateView")
        this.initViews(rootView)
        return rootView
    }

    /**
     * Called with the BaseObserver of an API request. State 1 carries a result; any other state
     * only stops the refresh indicators. A BBSHome is merged only when its status is tier1300 or
     * tier1400, and a CommonParkUidResult goes to PostSendUtils.
     */
    override fun update(observable: Observable?, o: Any?) {
        loadTriggered = false
        LoadingUtils.hideLoading()
        val observer = observable as BaseObserver<*>
        when (observer.state) {

            1 -> {
                val o: Any? = observer.result
                if (o is BBSHome) {
                    homeData = o
                    if (homeData != null && (AppUtils.tier1300 == homeData!!.status || AppUtils.tier1400 == homeData!!.status)) {
                        MainActivity.broadcastDialogData(context, homeData?.dialog)

                        var params  = observer.params

                        // The request's maxtime and showtop parameters decide how the reply is
                        // merged; currentDateline also decides the scroll to the top at the end.
                        var currentDateline = params["maxtime"] as String?
                        if (listItems == null) {
                            listItems = ArrayList()
                        }
                        if (homeData!!.threadlist != null) {
                            val refresh = params["showtop"] as String?
                            if ("1" == refresh) {
                                if (listItems!!.size == 0) {
                                    listItems = homeData!!.threadlist
                                } else {
                                    var len: Int = homeData!!.threadlist!!.size
                                    // Walks backwards so that inserting each thread at index 0
                                    // keeps the server order: [A, B, C] onto [X] gives [C, X],
                                    // then [B, C, X], then [A, B, C, X].
                                    var i: Int = len - 1
                                    while (i >= 0) {
                                        if (i == len) {
                                            lastDateline = homeData!!.threadlist!![i].dateline
                                        }
                                        listItems!!.add(0, homeData!!.threadlist!![i])
                                        i--
                                    }
                                    if (len == 0 && NewsListFragment.isPrefixOfList(listItems, homeData?.threadlist, loadingMore)) {
                                        showMessage()
                                        // Setting this to "1" keeps the list from scrolling to the
                                        // top after the notice.
                                        currentDateline = "1"
                                    }
                                }
                                // The stored "gyg" threads are cleared and replaced by just this
                                // new batch, not by the merged list.
                                cacheThreads(homeData!!.threadlist!!)
                            } else {
                                // An answer to a first-page request (maxtime "0") replaces the list.
                                // One to a next-page request is appended.
                                if (currentDateline == "0") {
                                    if (NewsListFragment.isPrefixOfList(listItems, homeData?.threadlist, loadingMore)) {
                                        showMessage()
                                        currentDateline = "1"
                                    }
                                    cacheThreads(homeData!!.threadlist)
                                    listItems = homeData!!.threadlist!!
                                    saveListToCache()
                                } else {
                                    listItems!!.addAll(homeData!!.threadlist!!)
                                }

                                var len: Int = homeData!!.threadlist!!.size
                                // The next paged request starts from the dateline of the last
                                // thread received; an empty reply leaves it unchanged.
                                if (len > 0) {
                                    lastDateline = homeData!!.threadlist!![len - 1].dateline
                                }
                            }
                            adapter!!.setItems(listItems)
                            saveListToCache()
                            // Scrolls to the top only while currentDateline is still "0".
                            if (currentDateline == "0") {
                                recyclerView?.smoothScrollToPosition(0)
                            }
                        }
                    }
                } else if (o is CommonParkUidResult) {
                    PostSendUtils.handleSendResult(getHostActivity(), o.news_tmp_name, o.ParkUidNum)
                }
            }
        }
        // Runs for every reply, failed or not, so both indicators stop and loadingMore is cleared
        // for the next load.
        if (refreshLayout != null) {
            refreshLayout!!.finishRefresh(true)
            refreshLayout!!.finishLoadMore(true)
        }
        loadingMore = false
    }

    override fun onItemClick(view: View?, position: Int) {
        // Ignores positions past the end of listItems.
        if (listItems != null && listItems!!.size > position) {
            val item = listItems!!.get(position)
            NewsDetailActivity.start(getHostActivity(), item.cid, item)
        }
    }

    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    /**
     * Looks each id up in the current view once and reuses the result; without a view it returns
     * null and caches nothing.
     */
    fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var v = viewCache!!.get(id)
        if (v == null && view != null) {
            v = view!!.findViewById<View>(id)
            viewCache!!.put(id, v)
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewCache()
    }
}
