/*
 * Shows a paged list of reply items in a RecyclerView inside a SmartRefreshLayout, with one cached
 * fragment held in the companion. Pulling down calls loadPage(true), which asks for page "1".
 * Pulling up calls loadPage(false), which asks for the nextp of the last stored ActionResult.
 * Requests go through MyApp's api.doAction with this fragment passed along, and update consumes
 * BaseObserver results. A first page replaces the shared replies list, and any other page is
 * appended to it. result and replies are the state that links one load to the next.
 */
package app.fans

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ReplyAdapter
import app.listener.ItemClickListener
import app.observe.BaseObserver
import app.util.AppUtils
import app.util.LoadingUtils
import com.quatafen.tt.R
import com.quatafen.tt.act.MyApp
import com.quatafen.tt.act.MyReplysAct
import com.quatafen.tt.act.ReplyListAct
import com.quatafen.tt.modules.ActionResult
import com.quatafen.tt.modules.ReplyItem
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshViewNestScrollView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import java.util.Observable

open class AtMeFragment(
) : BaseFragment(), ItemClickListener,
    PulltoRefreshViewNestScrollView.RefreshListener,
    PulltoRefreshViewNestScrollView.LoadMoreListener {

    companion object {
        private var TAG: String = "AtMeFragment"
        /**
         * Only one fragment is cached at a time; onDestroy sets this to null so the next
         * newInstance builds a new one.
         */
        var instance: AtMeFragment? = null

        /**
         * newsTab is used only when no fragment is cached yet. Later calls return the cached
         * fragment with its first arguments, whatever newsTab they pass.
         */
        fun newInstance(newsTab: Int): AtMeFragment? {
            if (instance == null) {
                val arguments = Bundle()
                arguments.putInt(AppUtils.intentIntKey, MyReplysAct.tabThird)
                arguments.putSerializable(AppUtils.intentTypeKey, newsTab)
                instance = AtMeFragment()
                instance?.arguments = arguments
            }
            return instance
        }
    }

    private var refreshLayout: SmartRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ReplyAdapter? = null
    private var replies: ArrayList<ReplyItem>? = null
    private var result: ActionResult? = null
    private var emptyView: View? = null
    private var loadingView: View? = null
    /**
     * Starts as MyReplysAct.tabThird and is sent as a string in the second argument of every
     * doAction call.
     */
    private var pageNumber = MyReplysAct.tabThird

    override fun onRefreshRequested(view: PulltoRefreshViewNestScrollView?) {
        loadPage(refresh = true)
    }

    override fun onResume() {
        Log.e(TAG, "onResume")
        super.onResume()
    }

    /**
     * A refresh always asks for "1". A load-more asks for result.nextp, or "1" if no response has
     * been stored yet. For example, after a response with nextp "3", pulling up requests "3". If a
     * stored result has a null nextp, null is passed on.
     */
    fun loadPage(refresh: Boolean) {
        var pageToLoad: String? = "1"
        val nextPage: String? = if (result != null) result?.nextp else "1"
        if (refresh) {
            // Hides the empty view before reloading, so it shows again only if the new first page
            // comes back empty.
            emptyView?.visibility = View.GONE
        } else {
            pageToLoad = nextPage
        }

        MyApp.getInstance().api.doAction(pageToLoad, "$pageNumber", this)
    }

    fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        // The !! calls need fragment_reply_to_me to contain these ids, or view setup throws.
        recyclerView!!.setHasFixedSize(true)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        refreshLayout!!.setEnableRefresh(true)
        refreshLayout!!.setEnableLoadMore(true)
        // Pulling down reloads the first page; pulling up at the end asks for the next one.
        refreshLayout!!.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(layout: RefreshLayout) { loadPage(true) }
            override fun onLoadMore(layout: RefreshLayout) { loadPage(false) }
        })
        val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView!!.layoutManager = layoutManager
        // The host activity is set in onAttach, which runs before onCreateView, so it is expected
        // to be non-null here.
        adapter = ReplyAdapter(getHostActivity()!!)
        recyclerView!!.adapter = adapter
        loadingView = view.findViewById(R.id.progressBar)
        emptyView = view.findViewById<TextView>(R.id.empty_data_view)

        // Every time the view is created, page 1 is fetched again. The loading overlay shown next
        // is hidden at the start of update.
        loadPage(true)
        LoadingUtils.showLoading(activity, 0, false)
    }

    override fun onAttach(context: Activity) {
        setHostActivity(context)
        super.onAttach(context)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View

        view = inflater.inflate(R.layout.fragment_reply_to_me, container, false)
        initViews(view)

        return view
    }

    override fun onDestroy() {
        // Clears the cache without checking that it still points to this fragment.
        instance = null
        super.onDestroy()
    }

    /**
     * Hides the loading overlay first. Data changes only when the observer state is 1, the result
     * is an ActionResult, the status is "2200" and the list is non-null. The refresh and load-more
     * indicators are finished at the end in every case, so they stop even after a failed or
     * ignored response.
     */
    override fun update(o: Observable?, arg: Any?) {
        LoadingUtils.hideLoading()
        if (o != null) {
            val baseObserver = o as BaseObserver<*>
            if (baseObserver.state == 1) {
                val response = baseObserver.result
                if (response is ActionResult) {
                    // Stored before the status check, so nextp for the next load-more always comes
                    // from the latest ActionResult, including a failed one.
                    result = response
                    if ("2200" == response.status) {
                        if (result?.list != null) {
                            // A response with p "1" replaces the whole list. Any other p is
                            // treated as a following page and appended.
                            if ("1" == result?.p) {
                                replies = result?.list
                                adapter?.setItems(replies)
                                adapter?.notifyDataSetChanged()
                                if (replies == null || replies!!.size == 0) {
                                    emptyView?.visibility = View.VISIBLE
                                }
                            } else {
                                if (replies == null) replies = ArrayList()
                                // The old size is taken before addAll because it is where the
                                // insert starts. For example, 20 existing replies plus 10 new ones
                                // gives notifyItemRangeInserted(20, 10).
                                val newSize: Int = replies!!.size
                                val remaining = result?.list?.size
                                if (replies != null) {
                                    val reply = result?.list
                                    replies!!.addAll(reply!!)
                                }
                                adapter?.setItems(replies)
                                if (remaining != null) {
                                    adapter?.notifyItemRangeInserted(newSize, remaining)
                                } else {
                                    adapter?.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                }
            }
        }
        refreshLayout?.finishRefresh()
        refreshLayout?.finishLoadMore()
    }

    override fun onItemClick(view: View?, positions: Int) {
        if (adapter != null) {
            val item: ReplyItem? = adapter?.getItem(positions)
            if (item != null) {
                // Opens the reply list with the item's cid and rid, the value 1, and whether
                // sizeInt is above zero.
                ReplyListAct.start(getHostActivity(), item.cid, item.rid, 1, item.sizeInt > 0)
            }
        }
    }

    override fun onLoadMoreRequested(view: PulltoRefreshViewNestScrollView?) {
        loadPage(refresh = false)
    }

    /**
     * These PulltoRefreshView callbacks do nothing; paging runs through the SmartRefreshLayout
     * listener and the nest-scroll-view methods.
     */
    override fun onRefresh(view: PulltoRefreshView?) {}

    override fun onLoadMore(view: PulltoRefreshView?) {}

}
