/*
 * Shows a paged list of replies for one tab in a RecyclerView inside a SmartRefreshLayout.
 * onAttach stores the host activity, onCreate reads the tab id into page, and onCreateView runs
 * initViews, which builds the adapter and starts the first load. loadData asks MyApp's api for a
 * page, and update then reads the ActionResult from a BaseObserver: it replaces the list when the
 * result's p is "1", appends otherwise, and then closes both refresh indicators. Pull gestures
 * from either SmartRefreshLayout or PulltoRefreshViewNestScrollView end in loadData. The companion
 * holds at most one shared fragment per tab, created lazily and released in onDestroy.
 */
package app.fans

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SimpleReplyAdapter
import callback.ReplyActionListener
import app.listener.ItemClickListener
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.act.MyReplysAct
import com.quatafen.tt.act.NewsDetailActivity
import com.quatafen.tt.act.ReplyListAct
import com.quatafen.tt.modules.ActionResult
import com.quatafen.tt.modules.ReplyItem
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshViewNestScrollView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable

class ReplyToMeFragment : BaseFragment(), ItemClickListener, PulltoRefreshViewNestScrollView.RefreshListener, PulltoRefreshViewNestScrollView.LoadMoreListener {
    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SimpleReplyAdapter? = null
    private var replies: ArrayList<ReplyItem>? = null
    /**
     * Holds a tab id (MyReplysAct.tabFirst or tabSecond) rather than a page number; it picks the
     * adapter mode and is sent as doAction's second argument.
     */
    private var page: Int = MyReplysAct.tabFirst
    /**
     * Last ActionResult seen by update; its nextp is the page requested by the next load-more.
     */
    private var result: ActionResult? = null
    private var itemListener: ReplyActionListener? = null
    private var emptyView: View? = null
    private var placeholderView: View? = null
    private var cache: HashMap<Int, View>? = null

    override fun onResume() {
        Log.e(TAG, "onResume")
        super.onResume()
    }

    /**
     * A null bundle leaves page unchanged, and a bundle without the key falls back to tabFirst.
     */
    fun restoreArguments(arguments: Bundle?) {
        arguments?.run {
            page = getInt(AppUtils.intentIntKey, MyReplysAct.tabFirst)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_reply_to_me, container, false)
        initViews(view)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so page is already set when initViews passes it to the
        // adapter.
        restoreArguments(arguments)
    }

    fun loadData(isRefresh: Boolean) {
        // A refresh, or a load-more before any result has arrived, asks for page "1"; otherwise
        // the server's nextp is used, so after a first page whose nextp is "2" the next pull-up
        // sends "2".
        val nextP = if( isRefresh ) "1" else if( result == null) "1" else result!!.nextp
        if(isRefresh) {
            // Hidden on refresh so that it shows again only if the new first page comes back
            // empty.
            emptyView?.visibility = View.GONE
        }
        MyApp.getInstance().api.doAction(nextP, page.toString(), this)
    }

    fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView!!.setHasFixedSize(true)
        refreshLayout = view.findViewById(R.id.smartLayout)
        refreshLayout!!.setEnableRefresh(true) //是否启用下拉刷新功能
        refreshLayout!!.setEnableLoadMore(true) //是否启用上拉加载功能
        // Pulling down reloads the first page; pulling up at the end asks for the next one.
        refreshLayout!!.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(layout: RefreshLayout) { loadData(true) }
            override fun onLoadMore(layout: RefreshLayout) { loadData(false) }
        })
        val activity = this.activity
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView!!.layoutManager = layoutManager
        // A rid that parses to 0 means there is no reply thread. In that case the news item opens
        // by cid, or a "deleted" toast appears if cid also parses to 0. Any other rid opens
        // ReplyListAct for that cid and rid.
        itemListener = object : ReplyActionListener {
            override fun onReplyAction(
                item: ReplyItem,
                context: Context,
                cid: String,
                rid: String,
                size: Int,
                canReply: Boolean,
            ) {
                val ri: Int = AppUtils.parseIntOrZero(rid)
                if (ri == 0) {
                    val ci: Int = AppUtils.parseIntOrZero(item?.cid)
                    if (ci == 0) {
                        Toasts.show(context, R.string.news_detail_deleted)
                        return
                    }
                    NewsDetailActivity.start(context, item?.cid, null)
                } else {
                    ReplyListAct.start(getHostActivity(), item?.cid, rid, 1, canReply)
                }
            }

        }
        // getHostActivity() is set in onAttach, which runs before onCreateView, so the !! holds here.
        adapter = SimpleReplyAdapter(getHostActivity()!!, page, this)
        // Floor taps inside a row go to itemListener, while whole-row clicks go to onItemClick.
        adapter!!.upFloorListener = itemListener
        adapter!!.setOnItemClickListener(this)
        recyclerView!!.adapter = adapter
        placeholderView = view.findViewById(R.id.rl_placeholder)
        emptyView = view.findViewById<TextView>(R.id.ll_empty)
        loadData(true)
        // The loading indicator shown here is hidden at the top of update.
        LoadingUtils.showLoading(activity, 0, false)
    }

    /**
     * The host activity is stored before super so that initViews can pass it to the adapter.
     */
    override fun onAttach(context: Activity) {
        setHostActivity(context)
        super.onAttach(context)
    }

    override fun onDestroy() {
        // Only a slot that still points at this fragment is cleared, so a newer instance already
        // stored there is kept.
        if (instance === this) instance = null
        if (secondInstance === this) secondInstance = null
        super.onDestroy()
    }

    override fun update(observable: Observable?, data: Any?) {
        // Hidden on every callback, whatever its state, so a failed request doesn't leave the
        // indicator up.
        LoadingUtils.hideLoading()
        if (observable != null) {
            val baseObservable = observable as BaseObserver<*>
            // Only state 1 reads the result; any other state goes straight to closing the refresh
            // indicators.
            if (baseObservable.state == 1) {
                val obResult = baseObservable.result
                if (obResult is ActionResult) {
                    // Stored before the status check, so a response with another status still
                    // replaces the nextp used by the next load-more.
                    result = obResult
                    if (result!!.status == "2200" && result!!.list != null) {
                        // Page "1" replaces the whole list; any other page is appended.
                        if ("1" == result!!.p) {
                            replies = result?.list
                            adapter?.setItems(replies)
                            adapter?.notifyDataSetChanged()
                            // The empty view is shown only after a first page that is null or has
                            // no items.
                            if(replies == null || replies!=null && replies!!.size == 0) {
                                emptyView?.visibility = View.VISIBLE
                            }
                        } else {
                            // The count is taken before addAll so the inserted range starts at the
                            // old end. For example, 20 existing rows plus 10 new rows notify
                            // positions 20 to 29.
                            if (replies == null) replies = ArrayList()
                            val count = replies!!.size
                            val addNewItemCount = result?.list?.size
                            replies?.addAll(result?.list!!)
                            adapter?.setItems(replies)
                            if (addNewItemCount != null) {
                                adapter?.notifyItemRangeInserted(count, addNewItemCount)
                            } else {
                                adapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
        // Both calls run on every response, which closes whichever gesture started the request.
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        cache?.clear()
    }

    override fun onItemClick(view: View?, position: Int) {
        if (adapter != null) {
            val item = adapter!!.getItem(position)
            if (item != null) {
                // The reply list allows replying only when the item's sizeInt is above 0.
                ReplyListAct.start(getHostActivity(), item.cid, item.rid, 1, item.sizeInt > 0)
            }
        }
    }

    /**
     * The PulltoRefreshView callbacks do nothing here; the nested-scroll variants below are the
     * ones that load.
     */
    override fun onRefresh(view: PulltoRefreshView?) { }

    override fun onLoadMore(view: PulltoRefreshView?) { }

    override fun onRefreshRequested(view: PulltoRefreshViewNestScrollView) {
        loadData(true)
    }

    override fun onLoadMoreRequested(view: PulltoRefreshViewNestScrollView?) {
        loadData(false)
    }

    companion object {
        private var instance: ReplyToMeFragment? = null
        private var secondInstance: ReplyToMeFragment? = null
        private var TAG: String = "ReplyToMeFragment"

        /**
         * A fragment is created only while the slot is empty, so later calls return the existing
         * one with its first arguments, whatever type they pass.
         */
        fun obtainInstance(type: Int): ReplyToMeFragment? {
            if (getInstance() == null) {
                val args = Bundle()
                args.putInt(AppUtils.intentIntKey, MyReplysAct.tabFirst)
                args.putSerializable(AppUtils.intentTypeKey, type)
                setInstance(ReplyToMeFragment())
                getInstance()?.arguments = args
            }
            return getInstance()
        }

        /**
         * Works like obtainInstance but fills the second slot with the tabSecond tab id.
         */
        fun obtainSecondInstance(type: Int): ReplyToMeFragment? {
            if (getSecondInstance() == null) {
                val args = Bundle()
                args.putInt(AppUtils.intentIntKey, MyReplysAct.tabSecond)
                args.putSerializable(AppUtils.intentTypeKey, type)
                setSecondInstance(ReplyToMeFragment())
                getSecondInstance()?.arguments = args
            }
            return getSecondInstance()
        }

        fun getInstance(): ReplyToMeFragment? {
            return instance
        }

        fun getSecondInstance(): ReplyToMeFragment? {
            return secondInstance
        }

        fun setInstance(instance: ReplyToMeFragment?) {
            Companion.instance = instance
        }

        fun setSecondInstance(instance: ReplyToMeFragment?) {
            Companion.secondInstance = instance
        }
    }
}
