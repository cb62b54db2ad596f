/*
 * Lets the user search by keyword and shows the results as a paged list of thread items, with a
 * user row on top when the result carries user info. The keyword comes from the launch intent or
 * the edit box. search() sends the keyword and the lastDateline cursor to the api together with
 * this activity, and update() takes the BaseObserver result, appends the items, moves the cursor
 * to the last item's dateline and picks a layout through setState. More pages are requested from
 * canLoadMore in the scroll boundary decider or from onLoadMore, and the loading flag limits the
 * scroll path to one open request. A cursor of "0" marks the first page, which clears the old
 * list.
 */
package com.quatafen.tt.act

import app.adapter.ThreadListAdapter2
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.fragment.NewsListFragment
import com.quatafen.tt.modules.SearchResult
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import app.listener.ItemClickListener
import app.observe.BaseObserver
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts
import java.util.ArrayList
import java.util.Observable

class SearchAct : BaseActivity(), ItemClickListener, PulltoRefreshView.OnFooterRefreshListener {
    /**
     * Footer load-more from PulltoRefreshView continues paging, because search() reuses the
     * current lastDateline rather than resetting it to "0".
     */
    override fun onLoadMore(view: PulltoRefreshView?) {
        search()
    }

    companion object Launcher {
        /**
         * Opens the search screen with keyword as the starting text of the edit box, and a null
         * context does nothing. FLAG_ACTIVITY_NEW_TASK lets the call work from a context that is
         * not an Activity, such as the application context.
         */
        fun launch(keyword: String?, activity: Context?) {
            if (activity == null) {
                return
            }
            val intent = Intent(activity, SearchAct::class.java)
            intent.putExtra(AppUtils.intentStringKey, keyword)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    private var adapter: ThreadListAdapter2? = null
    private var loading: Boolean = false
    /**
     * Replaced by the edit box text on every search(), and an empty string means no request is
     * sent.
     */
    private var keyword: String? = ""
    /**
     * Wrapped with resultSuffix around the total in the message banner; both are read from string
     * resources in onCreate.
     */
    private var resultPrefix = ""
    private var resultSuffix = ""
    private val STATE_CONTENT = 1
    private val STATE_INIT = 2
    /**
     * Holds 0, which differs from STATE_CONTENT and STATE_INIT, and is passed to setState to show
     * the empty layout.
     */
    private var emptyState = 0
    /**
     * Paging cursor sent with each search: "0" asks for the first page, and update() then sets it
     * to the dateline of the last item received.
     */
    private var lastDateline: String? = "0"
    private val MSG_HIDE_MESSAGE = 1
    private var searchResult : SearchResult? = null
    /**
     * Results gathered across pages; it stays null until the first accepted response creates it.
     */
    private var threadList: ArrayList<ThreadListItem>? = null
    private val self: SearchAct = this

    override fun initView() {
        setContentView(R.layout.act_search)
    }

    /**
     * 初始化 ui 组件
     */
    override fun loadData() {
        val layoutManager = LinearLayoutManager(self)
        // 1 is RecyclerView.VERTICAL, which gives a vertical list.
        layoutManager.setOrientation(1)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        adapter = ThreadListAdapter2(self, null)
        adapter!!.setItemClickListener(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter =adapter
        findViewById<ImageView>(R.id.imageViewClear).setOnClickListener { findViewById<EditText>(R.id.editText).setText("") }
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)

        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view)
        // Pull-down refresh is off, so onRefresh does not fire while this holds. The listener's
        // onLoadMore is empty, and paging starts from canLoadMore instead.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                this@SearchAct.onLoadMore(null)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        val r = findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view)
        r?.setEnableAutoLoadMore(true)
        val refreshLayout1 = findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view)
        if (refreshLayout1 != null) {
            refreshLayout1.setScrollBoundaryDecider(object : ScrollBoundaryDecider {
                // Allows a pull at the top only, when the list has scrolled 0 pixels.
                override fun canRefresh(contentView: View?): Boolean {
                    val recyclerView = self.findViewById<RecyclerView>(R.id.recycler_view) ?: return false

                    val offset = recyclerView.computeVerticalScrollOffset()
                    return offset == 0
                }

                override fun canLoadMore(contentView: View?): Boolean {
                    val recyclerView = self.findViewById<RecyclerView>(R.id.recycler_view) ?: return false

                    val range = recyclerView.computeVerticalScrollRange()
                    val offset = recyclerView.computeVerticalScrollOffset()
                    val extent = recyclerView.computeVerticalScrollExtent()

                    // Content shorter than the view cannot be pulled up for more; for example,
                    // height 1200 with range 800 returns false.
                    if (recyclerView.height > range) {
                        return false
                    }
                    // Very bottom reached: range 5000, offset 4000 and extent 1000 give 5000 <=
                    // 5000, so the library may start its own load-more.
                    if (range <= offset + extent) {
                        return true
                    }
                    // 接近底部时预加载下一页
                    if (range <= offset + extent + NewsListFragment.getDelayMs()) {
                        // Near the bottom, within the getDelayMs() distance compared as scroll
                        // pixels: with offset 3900, extent 1000 and a distance of 200, 5000 <=
                        // 5100 fires. The loading flag blocks repeats until update() clears it,
                        // and the final false keeps the library from starting its own load-more.
                        if (isLoading()) {
                            return false
                        }
                        // Set before the call so search() skips the loading dialog for this
                        // background page fetch.
                        setLoading(true)
                        this@SearchAct.onLoadMore(null)
                    }
                    return false
                }
            })
        }
    }



    fun resetPaging() {

    }

    fun isLoading(): Boolean {
        return loading
    }






    /**
     * 根据关键词搜索
     */
    fun search() {
        // The box is read each time, so a later page uses whatever text is there now, even if it
        // changed after the first page.
        keyword = findViewById<EditText>(R.id.editText).editableText.toString()
        if ("" != keyword) {
            MyApp.getInstance().api.search(keyword, lastDateline, this)
            // The dialog appears only for searches not started by the scroll prefetch, because
            // that path sets loading first.
            if (!loading) {
                LoadingUtils.showLoading(self, 0, false)
            }
        } else {
            // Empty input sends nothing and returns to the initial layout.
            setState(STATE_INIT)
        }
    }

    fun getSelf(): SearchAct {
        return self
    }

    fun getMsgWhat(): Int {
        return MSG_HIDE_MESSAGE
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    /**
     * Sets the cursor that the next search() sends; "0" restarts from the first page.
     */
    fun setDateline(dateline: String?) {
        this.lastDateline = dateline
    }

    /**
     * 显示提示
     */
    fun showMessage(msg: String?) {
        // The banner is hidden only by setState for the empty or init state, or by the handler
        // message in onCreate.
        findViewById<RelativeLayout>(R.id.layoutMsg).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textViewMsg).text = resultPrefix + msg + resultSuffix
    }

    /**
     * 设置显示状态，参数 state 取值如下：
     * STATE_INIT：初始状态
     * STATE_CONTENT：内容状态
     * emptyState：无内容状态
     */
    fun setState(state: Int) {
        if (state == emptyState) {
            findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.layoutInit).visibility = View.GONE
            findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layoutMsg).visibility = View.GONE
        } else if (state == STATE_INIT) {
            findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layoutInit).visibility = View.VISIBLE
            findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layoutMsg).visibility = View.GONE
        } else if (state == STATE_CONTENT) {
            // Leaves layoutMsg as it is, so a banner set by showMessage earlier in the same update
            // stays visible.
            findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.layoutInit).visibility = View.GONE
            findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view).visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        // Prefix and suffix are loaded before any search can run, because showMessage joins them
        // around the result total.
        resultPrefix = getResources().getString(R.string.search_result_pre)
        resultSuffix = getResources().getString(R.string.search_result_end)
        keyword = intent.getStringExtra(AppUtils.intentStringKey)
        findViewById<EditText>(R.id.editText).setText(keyword)
        // The search key, or IME_NULL with a null event, starts a fresh search by resetting the
        // cursor to "0"; other actions return false and are not consumed.
        findViewById<EditText>(R.id.editText).setOnEditorActionListener(TextView.OnEditorActionListener({ view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (actionId == EditorInfo.IME_NULL &&
                    event == null)) {
                lastDateline = "0"
                search()
                true
            } else {
                false
            }
        }))
        setState(STATE_INIT)
        // Hides the message banner when a message whose what equals getMsgWhat() arrives, unless
        // the activity is finishing.
        val handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == getMsgWhat()) {
                    if (getSelf() != null && !getSelf().isFinishing()) {
                        findViewById<RelativeLayout>(R.id.layoutMsg).visibility = View.GONE
                    }
                }
            }
        }
        // Above API level 23, focuses the edit box and toggles the soft keyboard one second after
        // creation.
        if (Build.VERSION.SDK_INT > 23) { // 弹出软键盘
            val handler2 = Handler()
            handler2.postDelayed({
                val et: EditText? = findViewById(R.id.editText)
                et?.requestFocus()
                AppUtils.toggleKeyboard(self)
            }, 1000)
        }
    }

    /**
     * 根据数据状态，显示不同的 ui 内容
     * 若有结果，刷新列表
     */
    override fun update(observable: Observable?, data: Any?) {
        // Cleared first on every callback, success or failure, so the scroll prefetch can fire
        // again.
        loading = false
        LoadingUtils.hideLoading()
        if (observable != null) {
            val baseObserver = observable as BaseObserver<*>?
            if (baseObserver!!.state == 1) {
                searchResult = baseObserver.result as SearchResult?
                if (searchResult != null) {
                    // Only status "2201" updates the list; any other status leaves the list and
                    // layouts as they are.
                    if ("2201" == searchResult!!.status) {
                        showMessage(searchResult!!.total)
                        // First page: drops the previous search's items before the new ones are
                        // added.
                        if (lastDateline == "0") {
                            threadList?.clear()
                            resetPaging()
                        }
                        if (threadList == null) {
                            threadList = ArrayList()
                        }
                        // On the first page only, a row holding the user's uid and username goes
                        // to position 0. onItemClick opens that row in ChannelAct because its uid
                        // is set.
                        if (lastDateline == "0" && searchResult!!.userinfo != null
                                && !TextUtils.isEmpty(searchResult!!.userinfo?.uid)) {
                            val user = ThreadListItem()
                            user.uid = searchResult!!.userinfo?.uid
                            user.username = searchResult!!.userinfo?.username
                            threadList!!.add(0, user)
                        }
                        val threadListSize = searchResult!!.threadlist!!.size
                        // An empty page leaves the cursor unchanged, so the next request sends the
                        // same dateline again.
                        if (threadListSize > 0) {
                            lastDateline = searchResult!!.threadlist!![threadListSize - 1].dateline
                        }
                        threadList!!.addAll(searchResult!!.threadlist!!)
                        adapter!!.updateItems(threadList)
                        // With the user row present, the list is not empty even when no threads
                        // came back, so the content layout shows.
                        if (threadList!!.size == 0) {
                            setState(emptyState)
                        } else {
                            setState(STATE_CONTENT)
                        }
                    }
                }
            } else {
                // A state other than 1 is treated as a failure. The empty layout shows only for a
                // first-page request or when no items are held, so a failed later page keeps the
                // existing list on screen.
                if (lastDateline == "0" || threadList.isNullOrEmpty()) {
                    setState(emptyState)
                }
                Toasts.show(self, R.string.network_fail)
            }
        }
        // Runs on every callback, so the footer's load-more always ends.
        findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view).finishLoadMore()
    }

    override fun onItemClick(view: View?, position: Int) {
        if (adapter == null) return
        // When no item exists at that position, the click ends there.
        val entity = adapter!!.getItem(position) ?: return
        // The entry is marked read and redrawn at once. Entries with a uid open ChannelAct, and
        // all other entries open the detail screen by cid.
        entity.is_read = true
        adapter!!.notifyItemChanged(position)
        if (!TextUtils.isEmpty(entity.uid)) {
            ChannelAct.launch(entity.uid, self)
        } else {
            NewsDetailActivity.start(self, entity.cid, entity)
        }
    }

}
