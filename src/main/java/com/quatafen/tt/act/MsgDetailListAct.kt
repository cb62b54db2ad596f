/*
 * Shows the message history between the current user and one other user, paged with
 * pull-to-refresh and load-more. The Msglist handed over by start() supplies the other user's id
 * and name. loadMessages asks the API for a page, and the reply arrives in update, which either
 * replaces or extends the adapter's list. Sending goes through MsgSendAct: a successful send sets
 * hasSent, reloads this list and asks MsgListAct to refresh. After that, every back path returns
 * RESULT_OK so the caller can refresh as well.
 */
package com.quatafen.tt.act

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.ChatListResult
import com.quatafen.tt.modules.ChatListResult.Msglist
import app.adapter.ChatMsgAdapter
import app.observe.BaseObserver
import kotlinx.android.synthetic.main.act_msg_detail_list.*
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts
import java.util.ArrayList
import java.util.Observable
import app.listener.ItemClickListener
import com.scwang.smartrefresh.layout.api.RefreshLayout

//用户之间通信记录列表，即点击聊天列表单条记录跳到的聊天记录界面
open class MsgDetailListAct : BaseActivity(), ItemClickListener, OnRefreshListener, OnLoadMoreListener {

    override fun initView() {
        setContentView(R.layout.act_msg_detail_list)
    }

    private var selectedMsg: Msglist? = null//与之对话的用户信息
    private var adapter: ChatMsgAdapter? = null//列表展示
    /**
     * Last reply received, stored whatever its status; its nextp is the page that the next
     * load-more requests.
     */
    private var chatResult: ChatListResult? = null
    private var msgList: ArrayList<Msglist>? = ArrayList()
    /**
     * Set once a send succeeds and never cleared, so every later way of leaving the screen reports
     * RESULT_OK.
     */
    private var hasSent: Boolean = false
    private var activity: MsgDetailListAct = this

    fun getActivity(): MsgDetailListAct {
        return activity
    }

    fun getSelectedMsg(): Msglist? {
        return selectedMsg
    }

    companion object {//MsgListAct点击之后跳转到此界面
        /**
         * Does nothing when either argument is null. It reuses MsgSendAct's request code, so
         * MsgListAct's onActivityResult, which checks only that code and RESULT_OK, refreshes the
         * chat list when this screen reports a send.
         */
        fun start(activity: Activity?, msg: Msglist?) {
            if (activity == null) return
            if (msg == null) return
            val intent = Intent(activity, MsgDetailListAct::class.java)
            intent.putExtra(AppUtils.intentObjKey, msg)
            activity.startActivityForResult(intent, MsgSendAct.getRequestCode())
        }

    }

    override fun backClick(v: View?) {//点击返回图标
        if (hasSent) {
            setResult(Activity.RESULT_OK)
        }
        super.backClick(v)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {//点看聊天按钮后转跳到MsgSendAct，发送消息成功回到此，刷新聊天记录
        if (resultCode == Activity.RESULT_OK && requestCode == MsgSendAct.getRequestCode()) {
            hasSent = true
            refreshLayout.autoRefresh()
            // Also posts on the event bus, so a MsgListAct that is still alive refreshes without
            // waiting for this screen's result.
            MsgListAct.postRefresh()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {//返回键监测，和上面一样
        if (hasSent) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    /**
     * Sets the result on the back key's down event too, so it is already in place before the
     * activity starts finishing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {//返回键按下监测
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (hasSent) {
                setResult(Activity.RESULT_OK)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extra is the Serializable Msglist put in by start(); a null here leaves the title
        // empty and sends a null user id to the API.
        this.selectedMsg = intent.getSerializableExtra(AppUtils.intentObjKey) as Msglist?

        recycler_view.setHasFixedSize(true)

        textViewName.text = selectedMsg?.tousername

        refreshLayout.setEnableRefresh(true)
        refreshLayout.setEnableLoadMore(true)
        refreshLayout.setOnRefreshListener(this)
        refreshLayout.setOnLoadMoreListener(this)

        LoadingUtils.showLoading(activity, 0, false)
        loadMessages(true)
    }

    override fun loadData() {
        var linearLayoutManager = LinearLayoutManager(activity!!)
        linearLayoutManager.setOrientation(1)
        recycler_view.layoutManager = linearLayoutManager
        adapter = ChatMsgAdapter(activity!!, this)
        recycler_view.adapter = adapter
        imageViewHome.setOnClickListener {
            ChannelAct.launch(getSelectedMsg()?.to_uid, getActivity())//跳转到频道
        }
        layoutSendMsg.setOnClickListener {
            MsgSendAct.startForResult(activity = getActivity(), toUserName = getSelectedMsg()?.tousername)//跳转到发送消息页
        }
    }

    override fun onItemClick(view: View?, pos: Int) {

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadMessages(true)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        loadMessages(false)
    }

    fun loadMessages(clean: Boolean) {
        // Picks the page: "1" on a refresh or before any reply, otherwise the nextp of the last
        // reply. For example, after a reply with nextp "3", load-more asks for page 3.
        var page = if (chatResult != null) chatResult?.nextp else "1"
        if (clean) {
            page = "1"
            layoutEmpty.setVisibility(View.GONE)
        }
        // Passes this activity as the observer, so the reply is delivered to update.
        MyApp.getInstance().api.getChatLog(page, selectedMsg?.to_uid, this)
    }

    override fun update(observable: Observable?, o: Any?) {
        LoadingUtils.hideLoading()
        if (observable != null) {
            val observer = observable as BaseObserver<*>
            if (observer.getState() == 1) {
                val result = observer.result
                if (result is ChatListResult) {
                    chatResult = result
                    // Only status "2200" changes the list; other statuses just stop the indicators
                    // below.
                    if ("2200" == result.status) {
                        if (chatResult?.msglist == null) {
                            //没有数据
                        } else if ("1" == chatResult?.p) {
                            this.msgList = chatResult?.msglist
                            adapter?.setMessages(msgList)
                            adapter?.notifyDataSetChanged()
                            if (msgList == null || msgList?.size == 0) {
                                layoutEmpty.setVisibility(View.VISIBLE)
                            }

                        } else {
                            // Appending keeps the existing rows. With 20 rows and 10 new ones,
                            // rows 20 to 29 are announced as inserted.
                            val prevSize = msgList!!.size
                            val count = chatResult?.msglist?.size
                            msgList?.addAll(chatResult?.msglist!!)
                            adapter?.setMessages(msgList)
                            if (count != null) {
                                adapter?.notifyItemRangeInserted(prevSize, count)
                            } else adapter?.notifyDataSetChanged()
                        }
                    }
                }
            } else Toasts.show(activity, R.string.network_fail)
        }
        // Reached on every call, including failures, so both the refresh and load-more indicators
        // stop.
        refreshLayout?.finishLoadMore()
        refreshLayout?.finishRefresh()
    }
}
