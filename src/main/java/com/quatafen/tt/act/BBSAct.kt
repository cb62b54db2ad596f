/*
 * Screen that lists the threads of one board, whose id comes from an intent extra or from the
 * bbsid query parameter of a VIEW link. onCreate wires the views and an EventBus subscription,
 * shows a loading indicator and calls loadThreads. loadThreads asks the api for the page after
 * lastDateline, with this activity as the observer. update receives the result, adds its threads
 * to threadList and pushes them to the adapter. Setting lastDateline back to "0" makes the next
 * result replace the list. A true EventBus event sets needRefresh, so the next onResume reloads
 * from the first page.
 */
package com.quatafen.tt.act

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.NewsAdapter
import app.observe.BaseObserver
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.EventBus

import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.BBSDetail
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView

import io.reactivex.functions.Consumer
import app.listener.ItemClickListener

import java.util.ArrayList
import java.util.Observable

class BBSAct : BaseActivity(), ItemClickListener, PulltoRefreshView.OnFooterRefreshListener {
    private var tabObservable: io.reactivex.Observable<Boolean>? = null
    private var bbsDetail: BBSDetail? = null
    private var adapter: NewsAdapter? = null
    private var threadList: ArrayList<ThreadListItem>? = null
    /**
     * Set by a true event on the TAG channel; onResume checks and clears it to reload from the
     * first page.
     */
    private var needRefresh = false
    private var bbsId: String? = ""
    private var bbsName: String? = ""
    private var activity: BBSAct = this
    /**
     * Paging cursor passed to getBbsDetail: "0" asks for the first page, and update replaces it
     * with the dateline of the last thread received.
     */
    private var lastDateline: String? = "0"

    override fun initView() {
        setContentView(R.layout.act_bbsdetail)
    }

    override fun loadData() {

        val layoutManager = LinearLayoutManager(activity)
        layoutManager.setOrientation(RecyclerView.VERTICAL)
        findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(layoutManager)
        // The adapter starts with no items and update fills it through updateItems; update uses
        // adapter!!, so this must run before any result arrives.
        adapter = NewsAdapter(activity, null)
        adapter!!.setItemClickListener(this)
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(adapter)
    }

    /**
     * The next page is requested from the current lastDateline, so its threads are appended, not
     * replacing the list.
     */
    override fun onLoadMore(view: PulltoRefreshView) {
        this.loadThreads()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        bbsId = intent.getStringExtra(AppUtils.intentIdKey)
        bbsName = intent.getStringExtra(AppUtils.intentStringKey)
        // With no id extra, the bbsid query parameter of an ACTION_VIEW link is used; bbsName may
        // stay empty until update fills it from linkInfo.
        if (TextUtils.isEmpty(bbsId)) {
            val action = intent.action
            if (Intent.ACTION_VIEW == action) {
                val uri = intent.data
                if (uri != null) {
                    bbsId = uri.getQueryParameter("bbsid")
                }
            }
        }

        findViewById<TextView>(R.id.textViewName).text = bbsName
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view).setEnablePullTorefresh(false)
        findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view).setOnFooterRefreshListener(this)
        findViewById<TextView>(R.id.textViewEdit).setOnClickListener(){
            val settings = SessionManager.getInstance()
            // Posting needs a valid uid; otherwise the login screen opens in a new task.
            if (settings.isUidValid) {
                PostAct.openEditPost(this.getBbsId(), this.getBbsName(), this.getSelfActivity())
            } else {
                AppUtils.startActivityNewTask(this.getSelfActivity(), LoginActivity::class.java)
            }
        }
        // The subscription is kept so onDestroy can unsubscribe it under the same TAG.
        tabObservable =
                EventBus.getInstance().subscribe(TAG)
        tabObservable!!.subscribe(object : Consumer<Boolean> {
            override fun accept(tabChange: Boolean) {
                if (tabChange) {
                    setNeedRefresh(true)
                }
            }
        })
        LoadingUtils.showLoading(this, 0, false)
        loadThreads()
    }

    override fun onDestroy() {
        EventBus.getInstance().unsubscribe(TAG, tabObservable!!)
        super.onDestroy()
    }

    override fun onResume() {
        // The flag is cleared first so a later resume does not fetch again. The "0" cursor makes
        // update clear the old threads.
        if (needRefresh) {
            needRefresh = false
            lastDateline = "0"
            LoadingUtils.showLoading(activity, 0, false)
            loadThreads()
        }
        super.onResume()
    }

    fun loadThreads() {
        MyApp.getInstance().api.getBbsDetail(bbsId, lastDateline, this)
    }

    /**
     * The loading indicator and footer refresh end whatever the outcome; the list changes only
     * when the state is 1 and the result is not null.
     */
    override fun update(o: Observable?, arg: Any?) {
        LoadingUtils.hideLoading()

        if (o != null) {
            val event = o as BaseObserver<*>
            if (event.getState() == 1) {
                bbsDetail = event.result as BBSDetail?
                if (bbsDetail != null) {
                    if (threadList == null) {
                        threadList = ArrayList()
                    }
                    // A "0" cursor means this response is the first page, so the old threads are
                    // dropped before adding.
                    if ("0" == lastDateline) {
                        threadList!!.clear()
                    }
                    // If threadlist is null, !! throws. An empty page leaves the cursor unchanged;
                    // with three threads, threadlist[2].dateline becomes the cursor.
                    val size = bbsDetail!!.threadlist!!.size
                    if (size > 0) {
                        lastDateline = bbsDetail!!.threadlist!![size - 1].dateline
                    }
                    threadList!!.addAll(bbsDetail!!.threadlist!!)
                    adapter!!.updateItems(threadList)
                    // A name from the intent is kept; the board's linkInfo name is used only when
                    // none was given.
                    if (TextUtils.isEmpty(bbsName)) {
                        bbsName = bbsDetail?.linkInfo?.bbsname
                        findViewById<TextView>(R.id.textViewName).text = bbsName
                    }
                }
            }
        }
        findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view).onRefreshComplete()
    }

    override fun onItemClick(view: View, position: Int) {
        // The tapped item is marked read and only its row is redrawn before its detail screen
        // opens with its cid.
        val item = adapter?.getItem(position)
        if (item != null) {
            item.is_read = true
            adapter!!.notifyItemChanged(position)
            NewsDetailActivity.start(activity, item.cid, item)
        }

    }

    fun getBbsName(): String? {
        return bbsName
    }


    fun getBbsId(): String? {
        return bbsId
    }

    fun getSelfActivity(): BBSAct {
        return activity
    }

    fun setNeedRefresh(needRefresh: Boolean) {
        this.needRefresh = needRefresh
    }

    companion object {

        /**
         * Key of this screen's EventBus channel, used by both subscribe and unsubscribe.
         */
        private val TAG = "BBSAct"
    }
}
