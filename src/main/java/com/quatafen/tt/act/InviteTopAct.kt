/*
 * Shows two invite rankings, this month and last month, each in its own RecyclerView under a pair
 * of tab headers. onCreate requests the rankings from the app API with this activity as observer.
 * update checks the reply and, on success, bindAdapters fills both lists from one InviteTopResult.
 * loadData runs during super.onCreate, so both recyclers and the tab clicks are set up before the
 * request is made. Tab taps only restyle the headers through selectTab.
 */
package com.quatafen.tt.act

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.InviteTopAdapter
import app.listener.ItemClickListener
import app.observe.BaseObserver
import app.util.SessionManager
import app.util.LoadingUtils
import app.util.Toasts
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.InviteTopResult
import java.util.Observable

class InviteTopAct : BaseActivity(), ItemClickListener {
    private var self: InviteTopAct? = this
    private var topResult: InviteTopResult? = null
    private var monthRecycler: RecyclerView? = null
    private var lastMonthRecycler: RecyclerView? = null
    private var monthAdapter: InviteTopAdapter? = null
    private var lastMonthAdapter: InviteTopAdapter? = null
    override fun initView() {
        setContentView(R.layout.act_invite_top)
    }

    override fun loadData() {
        monthRecycler = findViewById(R.id.monthRv)
        lastMonthRecycler = findViewById(R.id.lastMonthRv)
        monthRecycler!!.setHasFixedSize(true)
        lastMonthRecycler!!.setHasFixedSize(true)
        // Each RecyclerView needs its own LayoutManager, because one instance cannot be attached
        // to two, hence the second LinearLayoutManager.
        var layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        monthRecycler!!.setLayoutManager(layoutManager)
        layoutManager = LinearLayoutManager(this)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        lastMonthRecycler!!.setLayoutManager(layoutManager)
        findViewById<View>(R.id.layoutMonth).setOnClickListener { v -> selectTab(true) }
        findViewById<View>(R.id.layoutLastMonth).setOnClickListener { v -> selectTab(false) }
    }

    /**
     * Restyles the headers for the chosen tab. The selected label always gets w_ts2_c, and the
     * other gets w_w_c in skin mode or w_c otherwise. The four underline layouts are toggled so
     * each tab shows exactly one of its select and unselect lines. For isMonth true,
     * lineMonthSelect and lineLastMonthUnselect are visible. The recyclers themselves are not
     * touched.
     */
    fun selectTab(isMonth: Boolean) {
        if (isMonth) {
            val settings = SessionManager.getInstance()
            if (settings.isSkinMode) {
                (findViewById<View>(R.id.textViewMonth) as TextView).setTextColor(getResources().getColor(R.color.w_ts2_c))
                (findViewById<View>(R.id.textViewLastMonth) as TextView).setTextColor(getResources().getColor(R.color.w_w_c))
            } else {
                (findViewById<View>(R.id.textViewMonth) as TextView).setTextColor(getResources().getColor(R.color.w_ts2_c))
                (findViewById<View>(R.id.textViewLastMonth) as TextView).setTextColor(getResources().getColor(R.color.w_c))
            }
        } else {
            val settings = SessionManager.getInstance()
            if (settings.isSkinMode) {
                (findViewById<View>(R.id.textViewMonth) as TextView).setTextColor(getResources().getColor(R.color.w_w_c))
                (findViewById<View>(R.id.textViewLastMonth) as TextView).setTextColor(getResources().getColor(R.color.w_ts2_c))
            } else {
                (findViewById<View>(R.id.textViewMonth) as TextView).setTextColor(getResources().getColor(R.color.w_c))
                (findViewById<View>(R.id.textViewLastMonth) as TextView).setTextColor(getResources().getColor(R.color.w_ts2_c))
            }
        }
        (findViewById<View>(R.id.lineMonthUnselect) as LinearLayout).setVisibility(if (isMonth) View.GONE else View.VISIBLE)
        (findViewById<View>(R.id.lineMonthSelect) as LinearLayout).setVisibility(if (isMonth) View.VISIBLE else View.GONE)
        (findViewById<View>(R.id.lineLastMonthUnselect) as LinearLayout).setVisibility(if (isMonth) View.VISIBLE else View.GONE)
        (findViewById<View>(R.id.lineLastMonthSelect) as LinearLayout).setVisibility(if (isMonth) View.GONE else View.VISIBLE)
    }

    /**
     * Builds fresh adapters on every successful reply, so a repeated reply replaces the lists
     * rather than appending to them. month_top and last_month_top may be null and are passed
     * through as they are. Both recyclers must already have been set by loadData.
     */
    fun bindAdapters() {
        monthAdapter = InviteTopAdapter(self!!, this)
        monthAdapter!!.setItems(topResult?.month_top)
        monthRecycler!!.setAdapter(monthAdapter)
        lastMonthAdapter = InviteTopAdapter(self!!, this)
        lastMonthAdapter!!.setItems(topResult?.last_month_top)
        lastMonthRecycler!!.setAdapter(lastMonthAdapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApp.getInstance().api.getInviteTop(this)
        LoadingUtils.showLoading(self, 0, false)
    }

    protected override fun onPause() {
        super.onPause()
    }

    /**
     * Hides the loading dialog on every reply. Only observer state 1 with an InviteTopResult whose
     * status equals "2200" binds the lists, and any other status is shown in a toast. A null
     * result or any other state shows the network-failure message, while a result of another type
     * is ignored.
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
                if (reason is InviteTopResult) {
                    topResult = reason as InviteTopResult
                    if ("2200" == topResult!!.status) {
                        bindAdapters()
                    } else {
                        Toasts.showShortText(MyApp.getInstance(), "status:" + topResult?.status)
                    }
                }
            } else {
                Toasts.showShortRes(self, R.string.network_fail_normal)
            }
        } else {
            Toasts.showShortRes(self, R.string.network_fail_normal)
        }
    }

    override fun onItemClick(v: View?, dataIndex: Int) {
    }
}
