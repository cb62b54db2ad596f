/*
 * Shows one user's channel page: a profile header, follow, block, message and share actions, up to
 * six tag tabs, and a paged, searchable list of threads. onCreate takes channelUid from the launch
 * intent and wires the refresh, scroll and search controls, and loadData sets up the actions and
 * adapter and sends the first requestThreads. Every request goes to getBlogHome with this activity
 * as observer, and update receives the BlogHome, binds the header on a first page and appends
 * threads. maxTime is the shared paging cursor: "0" means start over, and any other value is the
 * one returned by the last response.
 */
package com.quatafen.tt.act

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.fragment.NewsListFragment
import com.quatafen.tt.modules.BlogHome
import com.quatafen.tt.modules.CommonResult
import com.quatafen.tt.modules.FollowDB
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.modules.UserInfo
import com.quatafen.tt.service.MService
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.quatafen.tt.view.RoundImageView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import app.adapter.NewsAdapter
import app.api.DbHelper
import app.listener.ItemClickListener
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.FollowTracker
import app.util.GlideUtils
import app.util.ImmersionUtils
import app.util.SessionManager
import app.util.ShareDialogs
import app.util.Toasts

import java.util.ArrayList
import java.util.Observable

class ChannelAct : BaseActivity(), ItemClickListener, PulltoRefreshView.OnRefreshListener, PulltoRefreshView.OnFooterRefreshListener {

    /**
     * Latest successful response from update. The follow, message, share and block handlers read
     * it, so before the first response they see null.
     */
    var blogHome: BlogHome? = null
    private var adapter: NewsAdapter? = null
    /**
     * Threads gathered across pages. It is created on the first response, cleared when a first
     * page arrives, and handed whole to the adapter each time.
     */
    private var threadList: ArrayList<ThreadListItem>? = null
    var channelUid: String? = ""
    var searchKeyword = ""
    /**
     * Paging cursor sent to getBlogHome. Refresh, search and tag clicks reset it to "0", and
     * update replaces it with blogHome.maxtime whenever a page has threads.
     */
    var maxTime: String? = "0"
    /**
     * These lateinit labels are assigned in onCreate and read by bindUserInfo; reading one before
     * assignment throws UninitializedPropertyAccessException.
     */
    lateinit var mStrLikes: String
    lateinit var mStrReplies: String
    lateinit var mStrViews: String
    lateinit var mStrBBSManager: String
    private var colorWhite: Int = 0
    private var colorWhiteDark: Int = 0
    var imageViewHome: View? = null
    /**
     * Set true by the scroll listener before it asks for the next page and cleared at the top of
     * update, so only one page request is outstanding from scrolling.
     */
    var isLoadingMore: Boolean = false
    private var logoutReceiver: BroadcastReceiver? = null
    /**
     * Set when the post button opens the editor; the broadcast receiver finishes this activity
     * only while it is true.
     */
    var finishOnLogout: Boolean = false
    val self: ChannelAct = this
    /**
     * Local follow record for channelUid. Null means not followed, and the follow button's text
     * and click branch both key off it.
     */
    var followDb: FollowDB? = null

    override fun initView() {
        setContentView(R.layout.act_channel)
    }

    override fun loadData() {
        // Labels start from the saved font size before any data arrives.
        applyTextSize()
        // my channel, can not follow self
        if (channelUid != "" && channelUid == SessionManager.getInstance().getUid()) {
            findViewById<TextView>(R.id.textViewFollow).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layoutTaFollow).visibility = View.GONE
            findViewById<TextView>(R.id.textViewManage).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.textViewFollow).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutTaFollow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewManage).visibility = View.GONE
        }
        // follow or not
        followDb = DbHelper.findFollow(channelUid)
        findViewById<TextView>(R.id.textViewFollow).setText(if (followDb != null) R.string.followed else R.string.follow)
        findViewById<RelativeLayout>(R.id.layoutFollow).setOnClickListener {
            // With a record present, the click passes it to DbHelper.saveFollow and
            // FollowTracker.unfollow, then clears followDb so the next click takes the follow
            // branch. Without one, it builds a record from channelUid and, when already loaded,
            // the username.
            if (followDb != null) {
                DbHelper.saveFollow(followDb)
                FollowTracker.unfollow(channelUid)
                followDb = null
                findViewById<TextView>(R.id.textViewFollow).setText(R.string.follow)
            } else {
                followDb = FollowDB()
                followDb!!.uid = channelUid
                followDb!!.username = if (blogHome != null && blogHome!!.userInfo != null) blogHome!!.userInfo!!.username else null
                FollowTracker.follow(channelUid)
                findViewById<TextView>(R.id.textViewFollow).setText(R.string.followed)
                DbHelper.upsertFollow(followDb)
            }
        }

        // menu
        findViewById<RelativeLayout>(R.id.layoutMsg).setOnClickListener {
            // The username comes only from a loaded response, so before update has run the user is
            // asked to retry.
            if (blogHome?.userInfo != null) {
                MsgSendAct.startFromContext(self, blogHome!!.userInfo!!.username)
            } else {
                Toasts.show(this@ChannelAct, R.string.get_data_retry)
            }
        }
        findViewById<RelativeLayout>(R.id.layoutBlack).setOnClickListener { toggleBlack() }
        findViewById<RelativeLayout>(R.id.layoutShare).setOnClickListener {
            ShareDialogs.shareByIntent(self, "", blogHome?.shareInfo?.title, blogHome?.shareInfo?.title, blogHome?.shareInfo?.url, null, 0)
        }

        findViewById<ImageView>(R.id.imageViewPost).setOnClickListener {
            // Posting needs a login; once the editor opens, finishOnLogout arms the receiver so a
            // matching broadcast closes this page.
            if (AppUtils.isLoggedInOrRedirect()) {
                finishOnLogout = true
                PostAct.openEditPost("49", resources.getString(R.string.channel_share), this@ChannelAct)
            }
        }
        // home button
        imageViewHome = findViewById<View>(R.id.imageViewReload) as ImageView
        imageViewHome!!.setOnClickListener { BaseActivity.postExitSignal() }

        imageViewHome!!.visibility = if (isStackDeep()) View.VISIBLE else View.GONE

        val manager = LinearLayoutManager(self)
        // 1 is LinearLayoutManager.VERTICAL.
        manager.setOrientation(1)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = manager
        // main data adapter
        adapter = NewsAdapter(self, null)
        adapter!!.setItemClickListener(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The spinner stays up until update calls hideLoading, whatever the outcome.
        LoadingUtils.showLoading(self, 0, false)
        requestThreads()
    }

    /**
     * Page-by-page loading reuses the current maxTime and searchKeyword, so the next page follows
     * the last one received.
     */
    override fun onLoadMore(view: PulltoRefreshView?) {
        requestThreads()
    }

    override fun onRefresh(view: PulltoRefreshView?) {
        // Unlike the SmartRefreshLayout refresh listener, this one leaves searchKeyword as it is,
        // so a keyword still in effect is sent again with the cleared field.
        findViewById<EditText>(R.id.editText).setText("")
        maxTime = "0"
        requestThreads()
    }

    /**
     * The search flag is "1" exactly when searchKeyword is not empty, and a null tag is sent as an
     * empty string. The result comes back asynchronously through update.
     */
    fun requestThreads(tag: String? = "") {
        val isSearch: String
        if (searchKeyword != "") {
            isSearch = "1"
        } else {
            isSearch = "0"
            searchKeyword = ""
        }

        MyApp.getInstance().api.getBlogHome(channelUid, isSearch, searchKeyword, maxTime, tag ?: "", this)
    }

    /**
     * The local isBlack value and its label flip right after blockUser is called, and the toast
     * shows at once, without waiting for the server's reply. Example: isBlack "1" sends "del" and
     * sets "0"; anything else, null included, sends "add" and sets "1".
     */
    fun toggleBlack() {
        if (AppUtils.isLoggedInOrRedirect()) {
            AlertDialog.Builder(this@ChannelAct).setMessage(if ("1" == blogHome?.isBlack) R.string.black_cancel_dialog_title else R.string.black_dialog_title).setPositiveButton(R.string.yes
            ) { di, i ->
                if ("1" == blogHome?.isBlack) {
                    MyApp.getInstance().api.blockUser(channelUid, "del", this@ChannelAct)
                    if (blogHome != null) {
                        blogHome!!.isBlack = "0"
                    }
                    updateBlackStatus()
                    Toasts.show(this@ChannelAct, R.string.cancel_black_list_ok)
                } else {
                    MyApp.getInstance().api.blockUser(channelUid, "add", this@ChannelAct)
                    if (blogHome != null) {
                        blogHome!!.isBlack = "1"
                    }
                    updateBlackStatus()
                    Toasts.show(this@ChannelAct, R.string.add_black_list_ok)
                }
            }.setNegativeButton(R.string.no) { _, _ -> }.create().show()
        }
    }

    /**
     * Sizes are in sp: font setting 13 gives 18, 15 gives 21, 19 gives 24. Any other setting
     * leaves the layout's size unchanged.
     */
    fun applyTextSize() {
        when (SessionManager.getInstance().getFontSize()) {
            13 -> {
                findViewById<TextView>(R.id.textViewDyn).textSize = 18f
            }
            15 -> {
                findViewById<TextView>(R.id.textViewDyn).textSize = 21f
            }
            19 -> {
                findViewById<TextView>(R.id.textViewDyn).textSize = 24f
            }
        }
    }

    fun updateBlackStatus() {
        // Any isBlack that parses above zero shows the blocked label, e.g. "1"; "0" shows the
        // plain one.
        findViewById<TextView>(R.id.textViewBlackStatus).setText(if (AppUtils.parseIntOrZero(blogHome?.isBlack) > 0) R.string.blacked else R.string.black)
    }

    /**
     * Fills the header from blogHome. update calls it only for first pages, so reloading after a
     * refresh, search or tag click redraws it.
     */
    fun bindUserInfo() {
        if (blogHome == null || blogHome!!.userInfo == null) {
            return
        }
        val user: UserInfo? = if (blogHome != null) blogHome!!.userInfo else null
        // user info
        if (user?.uid != null && TextUtils.isEmpty(user.uid) == false) {
            // name / sex
            findViewById<TextView>(R.id.textViewName).text = user?.username.toString() + " " + user!!.sex
            // grade
            findViewById<TextView>(R.id.textViewGrade).text = user!!.grade
            // likes / replies / views
            findViewById<TextView>(R.id.textViewViews).text = "" + AppUtils.formatNumber(user.likes) + " " + mStrLikes + "    " + AppUtils.formatNumber(user.replies) + " " + mStrReplies + "    " + AppUtils.formatNumber(user.views) + " " + mStrViews
            // The small avatar is loaded by uid with the shared imageOptions. The "&s=b" variant
            // is both opened on tap and preloaded, so the full view can usually show from cache.
            GlideUtils.loadAvatar(self, imageOptions, channelUid, findViewById<RoundImageView>(R.id.roundImageView))
            // show big avatar on click, preload it
            findViewById<RoundImageView>(R.id.roundImageView).setOnClickListener(View.OnClickListener { SeeBigPicActivity.start(self, GlideUtils.faceUrl(channelUid) + "&s=b") })
            GlideUtils.preloadImage(self, imageOptions, GlideUtils.faceUrl(channelUid) + "&s=b")
            // follow / black status
            if (SessionManager.getInstance().isUidValid()) {
                // The server's isFollow flag overrides the text set from the local record in
                // loadData, but only when the session uid is valid.
                findViewById<TextView>(R.id.textViewFollow).setText(if (AppUtils.parseIntOrZero(blogHome?.isFollow) > 0) R.string.followed else R.string.follow)
                updateBlackStatus()
            }
            // vip flag
            findViewById<ImageView>(R.id.imageViewVip).setVisibility(if ("1" == user.isVip) View.VISIBLE else View.INVISIBLE)
            // managed bbs
            if (user.diybbs != null && TextUtils.isEmpty(user.diybbs!!.bbsname) == false) {
                // A managed board shows its name plus the manager suffix. Otherwise, when
                // ParkUidNum matches this user, the label offers to create a board; in neither
                // case it keeps whatever visibility it had.
                findViewById<TextView>(R.id.textViewManage).text = user.diybbs!!.bbsname + mStrBBSManager
                findViewById<TextView>(R.id.textViewManage).visibility = View.VISIBLE
            } else if (blogHome!!.ParkUidNum != null && blogHome!!.ParkUidNum == user.uid) {
                findViewById<TextView>(R.id.textViewManage).setText(R.string.create_bbs_channel)
                findViewById<TextView>(R.id.textViewManage).visibility = View.VISIBLE
                findViewById<TextView>(R.id.textViewManage).setOnClickListener { CreateBBSAct.start(self) }
            }
        }

        // tags
        if (blogHome!!.tag != null && blogHome!!.tag!!.size > 0 && findViewById<LinearLayout>(R.id.layoutTabLinearLayout).getChildCount() == 0) {
            val inflater = layoutInflater
            val tagCount = if (blogHome!!.tag!!.size > 6) 6 else blogHome!!.tag!!.size
            findViewById<HorizontalScrollView>(R.id.layoutTabScrollView).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layoutTabLinearLayout).removeAllViews()
            for (i in 0 until tagCount) {
                val tagLayout = inflater.inflate(R.layout.channel_tab_item, null)
                (tagLayout.findViewById<View>(R.id.textView) as TextView).text = blogHome!!.tag!![i].tag
                // The tag text is kept on the view so the click handler can pass it to
                // requestThreads.
                tagLayout.tag = blogHome!!.tag!![i].tag
                tagLayout.setOnClickListener {
                    // Resetting maxTime makes update treat the reply as a first page.
                    // searchKeyword is left as it is, so a search and a tag filter are sent
                    // together.
                    maxTime = "0"
                    LoadingUtils.showLoading(self, 0, false)
                    requestThreads(tagLayout.tag as String?)
                }
                findViewById<LinearLayout>(R.id.layoutTabLinearLayout).addView(tagLayout)
            }
        } else if (findViewById<LinearLayout>(R.id.layoutTabLinearLayout).getChildCount() == 0) {
            findViewById<HorizontalScrollView>(R.id.layoutTabScrollView).visibility = View.GONE
        }
    }

    fun registerLogoutReceiver() {
        // Listens for MService.getPostOkAction(). The activity closes only when finishOnLogout is
        // true and it is not already finishing.
        logoutReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent != null && intent.action != null) {
                    if (intent.action == MService.getPostOkAction()) {
                        if (!finishOnLogout) {
                            return
                        }
                        if (self != null && !self.isFinishing) {
                            finish()
                        }
                    }
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction(MService.getPostOkAction())
        registerReceiver(logoutReceiver, filter)
    }

    fun unregisterLogoutReceiver() {
        // Only a receiver registered in onCreate is unregistered, in onDestroy.
        if (logoutReceiver != null) {
            unregisterReceiver(logoutReceiver)
        }
    }

    // open channel activity with uid string
    companion object ChannelLauncher {
        /**
         * Shared by all instances: disk cache keeps decoded resources, and img_s is used both
         * while loading and on error.
         */
        private var imageOptions: RequestOptions = (RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.mipmap.img_s) as RequestOptions).placeholder(R.mipmap.img_s) as RequestOptions

        /**
         * Nothing starts if uid or context is null. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
         * context start this page.
         */
        fun launch(uid: String?, context: Context?) {
            if (uid != null && context != null) {
                val intent = Intent(context, ChannelAct::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra(AppUtils.intentStringKey, uid)
                context.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val intent = intent
        // The uid comes from the extra set by launch; when that is missing, a VIEW intent such as
        // a deep link supplies it as the "uid" query parameter.
        channelUid = intent.getStringExtra(AppUtils.intentStringKey)
        if (channelUid == null || "" == channelUid) {
            if ("android.intent.action.VIEW" == intent.action) {
                val uri = intent.data
                if (uri != null) {
                    channelUid = uri.getQueryParameter("uid")
                    Log.i("", "ACTION_VIEW uid:" + channelUid)
                }
            }
        }
        // The labels and channelUid are set before super.onCreate.
        mStrLikes = resources.getString(R.string.zan)
        mStrReplies = resources.getString(R.string.replies)
        mStrViews = resources.getString(R.string.views_channel)
        mStrBBSManager = resources.getString(R.string.bbs_manager)
        super.onCreate(savedInstanceState)
        colorWhite = resources.getColor(R.color.white)
        colorWhiteDark = resources.getColor(R.color.white_dark)
        registerLogoutReceiver()
        // The loader only runs when scrolling down, once the bottom edge is within
        // getDelayMs() of the end: scrollY + offset >= content height - viewport height.
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        // Pull to refresh data
        findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view).setEnableRefresh(true)
        // Auto load-more and the scroll listener both call requestThreads with the current cursor.
        findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view).setOnLoadMoreListener(OnLoadMoreListener { refreshLayout -> requestThreads() })
        findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view).setOnRefreshListener(OnRefreshListener { refreshLayout ->
            findViewById<EditText>(R.id.editText).setText("")
            // Pull-to-refresh drops the keyword too, so the reloaded list is unfiltered.
            searchKeyword = ""
            maxTime = "0"
            requestThreads()
        })
        findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view).setEnableAutoLoadMore(true)
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            if (v == null) {
                return@OnScrollChangeListener
            }
            // Only downward scrolls can trigger loading, and a request already in flight blocks
            // another until update clears isLoadingMore.
            if (scrollY > oldScrollY) {
                if (scrollY + NewsListFragment.getDelayMs() >= v.getChildAt(0).measuredHeight - v.measuredHeight) {
                    if (isLoadingMore) {
                        // Prevent duplicate
                        return@OnScrollChangeListener
                    }
                    isLoadingMore = true
                    // Load next page
                    onLoadMore(null)
                }
            }
        })

        // Change status bar color
        ImmersionUtils.applyStatusBarByMode(this, R.color.colorStatusGrey, R.color.colorPrimaryDarkNew)
        findViewById<RelativeLayout>(R.id.layoutSearchBtn).setOnClickListener {
            // The search button copies the field into searchKeyword before resetting the cursor,
            // so an empty field turns search off.
            searchKeyword = findViewById<EditText>(R.id.editText).getText().toString()
            maxTime = "0"
            LoadingUtils.showLoading(self, 0, false)
            requestThreads()
        }
        findViewById<EditText>(R.id.editText).setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL && event == null) {
                maxTime = "0"
                LoadingUtils.showLoading(self, 0, false)
                requestThreads()
                return@OnEditorActionListener true
            }
            false
        })
    }

    override fun onDestroy() {
        unregisterLogoutReceiver()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        val settings = SessionManager.getInstance()
        // The background follows the skin mode on every resume, so a change made elsewhere shows
        // on return.
        if (settings.isSkinMode()) {
            findViewById<NestedScrollView>(R.id.scrollView).setBackgroundColor(colorWhiteDark)
        } else {
            findViewById<NestedScrollView>(R.id.scrollView).setBackgroundColor(colorWhite)
        }
    }

    override fun update(observable: Observable?, data: Any?) {
        var isSearch = false
        // Cleared first so the scroll listener can request again, even when the response fails.
        isLoadingMore = false
        LoadingUtils.hideLoading()
        if (observable != null) {
            val ob: BaseObserver<*> = observable as BaseObserver<*>
            // Only a state of 1 with status "2200" changes the list. Other responses only stop the
            // spinners.
            if (ob.getState() == 1) {
                if (ob.result is BlogHome) {
                    blogHome = ob.result as BlogHome
                    if ("2200" == blogHome!!.status) {
                        // A cursor of "0" marks a first page: the header is rebound and old
                        // threads are dropped before the new ones are added.
                        if (maxTime == "0") {
                            bindUserInfo()
                            if (threadList != null) {
                                threadList!!.clear()
                            }
                        }
                        if (threadList == null) {
                            threadList = ArrayList()
                        }
                        if (blogHome!!.threadlist != null) {
                            // Worked example: the first page returns 20 threads and maxtime "T",
                            // so the list holds 20 and maxTime becomes "T"; the next scroll sends
                            // "T" and appends. An empty page leaves maxTime unchanged and shows
                            // either the search-empty or the all-loaded toast.
                            isSearch = maxTime == "0" && !TextUtils.isEmpty(searchKeyword)
                            if (blogHome!!.threadlist != null && blogHome!!.threadlist!!.size > 0) {
                                maxTime = blogHome!!.maxtime
                                threadList!!.addAll(blogHome!!.threadlist!!)
                            } else {
                                if (isSearch) {
                                    Toasts.show(self, R.string.channel_search_empty)
                                } else {
                                    Toasts.show(self, R.string.load_all_content)
                                }
                            }
                        }
                        adapter!!.updateItems(threadList)
                        // After a first-page search, the view returns to the top half a second
                        // later, so new results are not shown at the old scroll position.
                        if (isSearch) {
                            if (self != null && !self.isFinishing) {
                                self.runOnUiThread { // Update UI on main thread
                                    val scrollView = findViewById<NestedScrollView>(R.id.scrollView)
                                    scrollView.postDelayed({ scrollView.scrollTo(0, 0) }, 500)
                                }
                            }
                        }
                    }
                } else if (ob.result is CommonResult) {
                }
            }
        }
        // Both indicators are stopped on every response, whatever its result.
        findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view).finishLoadMore()
        findViewById<SmartRefreshLayout>(R.id.main_pull_refresh_view).finishRefresh()
    }

    override fun onItemClick(view: View?, position: Int) {
        val item = adapter?.getItem(position)
        if (item != null) {
            // The item is marked read and its row redrawn before the detail page opens, so the
            // list shows it as read on return.
            item.is_read = true
            adapter?.notifyItemChanged(position)
            NewsDetailActivity.start(self, item.cid, item)
        }
    }
}
