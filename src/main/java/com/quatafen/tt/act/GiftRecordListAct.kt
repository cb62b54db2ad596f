/*
 * Shows a paged list of gift records with pull-to-refresh and load-more. loadData sets up the
 * RecyclerView and refresh layout, shows a loading dialog and asks for page "1". Both refresh
 * callbacks go through requestData, and the API reports back through update. update replaces the
 * list on page "1" and appends on later pages. It keeps the response in lastResult so the next
 * load-more can use its nextp, then switches the empty view and hands the list to the adapter.
 */
package com.quatafen.tt.act

import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import app.adapter.GiftRecordAdapter
import app.observe.BaseObserver
import app.util.LoadingUtils
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.GiftLogResult
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

class GiftRecordListAct: BaseActivity(), OnRefreshLoadMoreListener, OnLoadMoreListener {
    private val activity = this
    /**
     * Holds every page loaded so far. A page "1" response swaps in that response's own list
     * object, which may be null, and later pages append to it.
     */
    private var gifts: ArrayList<GiftLogResult.GiftItem>? = ArrayList<GiftLogResult.GiftItem>()
    private var adapter: GiftRecordAdapter? = null
    /**
     * The latest successful response; its nextp is the page the next load-more asks for.
     */
    private var lastResult: GiftLogResult? = null

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        requestData(false)
    }

    override fun initView() {
        setContentView(R.layout.act_gift_record_list)
    }

    override fun loadData() {
        var layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
        layoutManager.orientation = androidx.recyclerview.widget.LinearLayoutManager.VERTICAL
        (getCachedView(R.id.giftRv) as RecyclerView).layoutManager = layoutManager

        adapter = GiftRecordAdapter(activity, gifts)
        (getCachedView(R.id.giftRv) as RecyclerView).adapter = adapter

        (getCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.setOnRefreshListener(this)
        (getCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.setOnLoadMoreListener(this)
        (getCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableLoadMore(true)
        (getCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.setEnableRefresh(true)
        LoadingUtils.showLoading(activity, 0, false)

        requestData(true)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        requestData(true)
    }

    /**
     * A load-more before any response falls back to page "1". Example: after a response with nextp
     * "3", requestData(false) asks for "3", while requestData(true) always asks for "1" and hides
     * the empty view until the answer comes.
     */
    fun requestData(isNew: Boolean) {
        var page = if (lastResult != null)  lastResult?.nextp else  "1"
        if (isNew) {
            page = "1"
            (getCachedView(R.id.layoutEmpty) as RelativeLayout).visibility = View.GONE
        }

        MyApp.getInstance().api.getGiftLog(page, this)
    }

    /**
     * A null observer counts as a network failure. A state other than 1 leaves the list alone and
     * shows nothing. In every case both refresh animations are finished at the end, so the layout
     * never keeps spinning.
     */
    override fun update(o: Observable?, arg: Any?) {
        LoadingUtils.hideLoading()
        if (o != null) {
            val observer = o as BaseObserver<*>
            if (observer.getState() == 1) {
                var item = observer.result
                if (item != null && item is GiftLogResult) {
                    if (item.p == "1") {
                        gifts = item.list
                    } else  {
                        if (item.list != null && item.list!!.size > 0) gifts?.addAll(item.list!!)
                    }

                    lastResult = item
                    // The empty view follows the whole list, not the last page, so a load-more
                    // that adds nothing keeps the rows visible.
                    if (gifts == null || gifts!!.size == 0) {
                        if ((getCachedView(R.id.layoutEmpty) as RelativeLayout).visibility != View.VISIBLE) (getCachedView(R.id.layoutEmpty) as RelativeLayout).visibility = View.VISIBLE
                    } else {
                        if ((getCachedView(R.id.layoutEmpty) as RelativeLayout).visibility != View.GONE) (getCachedView(R.id.layoutEmpty) as RelativeLayout).visibility = View.GONE
                    }

                    if (lastResult != null && lastResult?.list != null) {
                        var list = lastResult?.list
                        // An empty page is taken as the end of the data, and a toast says
                        // everything is loaded.
                        if (list?.size == 0)Toasts.showShortRes(activity, R.string.load_all_content)
                    }
                    // Reassigned each time because a page "1" response replaces gifts with a
                    // different list object.
                    adapter?.records = gifts
                }
            }
        } else  {
            Toasts.showShortRes(activity, R.string.network_fail_normal)
        }

        (getCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.finishRefresh(true)
        (getCachedView(R.id.refreshLayout) as SmartRefreshLayout?)?.finishLoadMore(true)
    }


    private var viewCache: HashMap<Int, View>? = null

    /**
     * Looks a view up by id on first use and keeps it. A null result is stored, but a null entry
     * counts as a miss, so that id is searched again next time. It must only be called after
     * setContentView.
     */
    fun getCachedView(i: Int): View? {
        if (viewCache == null) viewCache = java.util.HashMap()

        val cachedView = viewCache!![i]

        if (cachedView == null) {
            val view = findViewById<View>(i)
            viewCache!![i] = view

            return view
        }
        return cachedView
    }
}
