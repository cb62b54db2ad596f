/*
 * Shows the user's list of conversations, paged with pull-to-refresh and load-more, and opens
 * MsgDetailListAct for a tapped row. loadMessages requests a page from the API with this activity
 * as observer. update replaces the list when the server reports page "1" and appends otherwise. A
 * refresh can be started in three ways: by pulling the list, by MsgDetailListAct returning
 * RESULT_OK, or by a value posted on the event bus under the refresh key. That event is turned
 * into autoRefresh by the subscription made in onCreate and removed in onDestroy.
 */
package com.quatafen.tt.act

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.ChatListResult
import com.quatafen.tt.modules.ChatListResult.Msglist
import app.adapter.MsgListAdapter
import app.observe.BaseObserver
import kotlinx.android.synthetic.main.act_msg_list.*
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.EventBus
import java.util.ArrayList
import java.util.Observable
import io.reactivex.functions.Consumer
import app.listener.ItemClickListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

//聊天列表
open class MsgListAct : BaseActivity(), ItemClickListener, OnRefreshListener, OnLoadMoreListener {
    override fun initView() {
        setContentView(R.layout.act_msg_list)
    }

	companion object {
		/**
		 * Key shared by postRefresh and the subscription in onCreate.
		 */
		private var refreshEventKey = "MsgListAct" + ".Refresh"

		fun getRefreshEventKey(): String {
			return MsgListAct.refreshEventKey
		}

		/**
		 * Static, so another screen can ask for a refresh without holding a reference to this
		 * activity.
		 */
		fun postRefresh() {
			EventBus.getInstance().post(MsgListAct.getRefreshEventKey(), true)
		}
	}

    private var adapter: MsgListAdapter? = null//列表展示
    private var chatResult: ChatListResult? = null
    private var msgList: ArrayList<Msglist>? = ArrayList()
    private var refreshSubscription: io.reactivex.Observable<Boolean>? = null
    private var activity: MsgListAct = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.getStringExtra(AppUtils.intentStringKey)
        recycler_view.setHasFixedSize(true)

        // Kept in a field because onDestroy must pass the same Observable to unsubscribe.
        refreshSubscription = EventBus.getInstance().subscribe(refreshEventKey)
        (refreshSubscription as io.reactivex.Observable<Boolean>).subscribe(object : Consumer<Boolean> {
            // The posted value is ignored; any event starts a refresh, which goes through
            // onRefresh and loads page 1.
            override fun accept(value: Boolean?) {
                refreshLayout?.autoRefresh()
            }
        })

        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setEnableRefresh(true)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)
    }

    override fun onDestroy() {
        EventBus.getInstance().unsubscribe(refreshEventKey, refreshSubscription!!)
        super.onDestroy()
    }

    override fun loadData() {
        var linearLayoutManager = LinearLayoutManager(activity!!)
        linearLayoutManager.setOrientation(1)
        recycler_view.layoutManager = linearLayoutManager
        adapter = MsgListAdapter(activity!!, this)
        recycler_view.adapter = adapter

        // Loading starts only after the adapter is created above, so the reply has an adapter to
        // fill.
        LoadingUtils.showLoading(activity!!, 0, false)
        loadMessages(true)
    }

    override fun onItemClick(view: View?, pos: Int) {
        // The row is looked up through the adapter by position; start() ignores a null message.
        val msg: Msglist? = adapter?.getMessage(pos)
        MsgDetailListAct.start(activity, msg)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadMessages(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadMessages(false)
    }

    fun loadMessages(clean: Boolean) {
        // Page "1" on a refresh or before any reply, otherwise the last reply's nextp. For
        // example, nextp "2" makes load-more ask for page 2.
        var page = if (chatResult != null) chatResult?.nextp else "1"
        if (clean) {
            page = "1"
            layoutEmpty.setVisibility(View.GONE)
        }
        MyApp.getInstance().api.getChatList(page, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is the one MsgDetailListAct.start uses, so this runs when the detail
        // screen reports a successful send.
        if (resultCode == Activity.RESULT_OK && requestCode == MsgSendAct.getRequestCode()) {
            refreshLayout.autoRefresh()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun update(observable: Observable?, o: Any?) {
        LoadingUtils.hideLoading()
        if (observable != null) {
            val observer = observable as BaseObserver<*>
            if (observer.getState() == 1) {
                val result = observer.result
                if (result is ChatListResult) {
                    chatResult = result
                    // A failed request shows no message here; the indicators are simply stopped
                    // below.
                    if ("2200" == result.status) {
                        if (chatResult?.msglist == null) {
                            //没有数据
                        } else if ("1" == chatResult?.p) {
                            this.msgList = chatResult?.msglist
                            adapter?.setMessages(msgList as ArrayList<Msglist?>?)
                            adapter?.notifyDataSetChanged()
                            if (msgList == null || msgList?.size == 0) {
                                layoutEmpty.setVisibility(View.VISIBLE)
                            }

                        } else {
                            // Appending keeps the existing rows. With 15 rows and 15 new ones,
                            // rows 15 to 29 are announced as inserted.
                            val prevSize = msgList!!.size
                            val count = chatResult?.msglist?.size
                            msgList?.addAll(chatResult?.msglist!!)
                            adapter?.setMessages(msgList as ArrayList<Msglist?>?)
                            if (count != null) {
                                adapter?.notifyItemRangeInserted(prevSize, count)
                            } else adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        }
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }
}
