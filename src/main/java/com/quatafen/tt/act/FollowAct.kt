/*
 * Shows the user's follow list in a recycler view, with an empty-state text. The list comes from
 * the server through getMyFriends and update when the session uid is valid, and from the local
 * database otherwise. Tapping an item opens ChannelAct with that entry's uid. onCreate turns
 * pull-to-refresh off, although onRefresh would request the list again.
 */
package com.quatafen.tt.act

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.FollowAdapter2
import app.api.DbHelper
import app.listener.ItemClickListener
import app.observe.BaseObserver
import app.util.SessionManager
import app.util.AppUtils
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.FollowDB
import com.quatafen.tt.modules.MyFrends
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import kotlinx.android.synthetic.main.act_follow.*
import java.util.Observable

class FollowAct : BaseActivity(), ItemClickListener, PulltoRefreshView.OnRefreshListener {
    /**
     * The message code that the handler in onCreate matches before handing follows to the adapter.
     */
    var refreshWhat = 0
    private var friends : MyFrends? = null
    var adapter: FollowAdapter2? = null
    var follows: ArrayList<FollowDB>? = null
    private var self: FollowAct = this

    companion object {
    }

    override fun onRefresh(view: PulltoRefreshView?) {
        requestFollows()
    }

    override fun initView() {
        setContentView(R.layout.act_follow)
    }

    override fun loadData() {
        val linearLayoutManager = LinearLayoutManager(self)
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        recycler_view.layoutManager = linearLayoutManager
        recycler_view.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        adapter = FollowAdapter2(self)
        recycler_view.adapter = adapter
        adapter!!.setOnItemClickListener(this)
    }

    /**
     * Fires an asynchronous request whose MyFrends result comes back through update.
     */
    fun requestFollows() {
        MyApp.getInstance().api.getMyFriends(self)
    }

    /**
     * Gives the current list to the adapter, then, for a null or empty list, shows textEmpty and
     * hides the list view; otherwise it does the reverse. It does not call notifyDataSetChanged
     * itself.
     */
    fun updateEmptyState() {
        adapter!!.follows = follows
        if (follows == null || follows!!.size == 0) {
            textEmpty.visibility = TextView.VISIBLE
            main_pull_refresh_view.visibility = PulltoRefreshView.GONE
        } else {
            main_pull_refresh_view.visibility = PulltoRefreshView.VISIBLE
            textEmpty.visibility = TextView.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SessionManager.getInstance().release()
        val channelId: String? = intent.getStringExtra(AppUtils.intentStringKey)
        recycler_view.setHasFixedSize(true)
        main_pull_refresh_view.setEnablePullTorefresh(false)
        val handler: Handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                if (msg.what == refreshWhat) {
                    if (adapter != null) {
                        adapter!!.follows = follows
                    }
                }
            }
        }
        val s = SessionManager.getInstance()
        // With a valid uid the list is fetched from the server; otherwise it is read from
        // DbHelper, and the view is updated only if the adapter exists.
        if (s.isUidValid) {
            requestFollows()
        } else {
            follows = DbHelper.listFollows() as ArrayList<FollowDB>?
            if (adapter != null) {
                updateEmptyState()
                // Called after updateEmptyState so the adapter redraws with the list it was just
                // given.
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * A null observable is ignored; any MyFrends result replaces follows with its follow list and
     * refreshes the empty state.
     */
    override fun update(observable: Observable?, o: Any?) {
        observable ?: return
        val b = observable as BaseObserver<*>
        if (b.result is MyFrends) {
            friends = b.result as MyFrends
            follows = friends!!.follow
            updateEmptyState()
        }
    }

    /**
     * Looks up the clicked position in the adapter; a missing adapter or a null entry does
     * nothing.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (adapter != null) {
            val db = adapter!!.getItem(position)
            if (db != null) {
                // 跳转 ChannelAct
                ChannelAct.launch(db.uid, self)
            }
        }
    }
}
