/*
 * Shows an invite-info list. onCreate requests it from the app API with this activity as observer
 * and shows a loading dialog. update then receives the reply, stores it and pushes its list into
 * the adapter built in loadData. Because super.onCreate runs loadData, the adapter exists before
 * the request starts.
 */
package com.quatafen.tt.act

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.InviteInfoAdapter
import app.observe.BaseObserver
import app.util.LoadingUtils
import app.util.DateFormats
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.InviteInfoResult
import java.util.Observable

class InviteInfoTopAct : BaseActivity() {
    private var self = this
    private var adapter: InviteInfoAdapter? = null
    private var inviteInfo: InviteInfoResult? = null
    private var titleView: TextView? = null
    var mLayoutMoney: View? = null
    var mLayoutMoneyLine: View? = null
    override fun initView() {
        setContentView(R.layout.act_invite_info_top)
    }

    override fun loadData() {
        val headView = findViewById<View>(R.id.layoutKindnessTopHeader)
        titleView = headView.findViewById<View>(R.id.textViewVol1) as TextView?
        if (titleView != null) {
            // Milliseconds are divided by 1000 so the header date formatter receives seconds.
            val currentTime = System.currentTimeMillis() / 1000
            titleView!!.text = DateFormats.formatDateUnderscore(currentTime)
        }
        val layoutManager = LinearLayoutManager(self)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        val topRv: RecyclerView = findViewById(R.id.topRv)
        topRv.setLayoutManager(layoutManager)
        adapter = InviteInfoAdapter(self)
        topRv.setAdapter(adapter)
    }

    /**
     * Does nothing until a result has arrived or while the adapter is missing. Otherwise the
     * adapter gets the result's list, which may be null.
     */
    fun refreshList() {
        if (inviteInfo == null) {
            return
        }
        if (adapter != null) {
            adapter!!.setItems(inviteInfo?.list)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApp.getInstance().api.getInviteInfo(this)
        LoadingUtils.showLoading(self, 0, false)
    }

    protected override fun onPause() {
        super.onPause()
    }

    /**
     * Hides the loading dialog on every reply. Only observer state 1 with an InviteInfoResult
     * whose status equals "2200" fills the list, and any other status is shown in a toast. A null
     * result or any other state shows the network-failure message, while a non-null result of
     * another type is ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        LoadingUtils.hideLoading()
        if (o == null) {
            return
        }
        val observer = o as BaseObserver<*>
        if (observer.getState() == 1) {
            val reason = observer.result
            if (reason != null) {
                if (reason is InviteInfoResult) {
                    inviteInfo = reason as InviteInfoResult
                    if ("2200" == inviteInfo!!.status) {
                        refreshList()
                    } else {
                        Toasts.showShortText(MyApp.getInstance(), "status:" + inviteInfo?.status)
                    }
                }
            } else {
                Toasts.showShortRes(self, R.string.network_fail_normal)
            }
        } else {
            Toasts.showShortRes(self, R.string.network_fail_normal)
        }
    }
}
