/*
 * Shows a daily ranking list. loadData puts today's date in the header and attaches a
 * DayTopAdapter to a vertical RecyclerView. onCreate requests the ranking, and update stores the
 * reply and passes its list to the adapter through refreshList. refreshList needs both the stored
 * result and the adapter, and does nothing if either is missing.
 */
package com.quatafen.tt.act

import app.adapter.DayTopAdapter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.DayTopResult
import app.observe.BaseObserver
import app.util.LoadingUtils
import app.util.DateFormats
import app.util.Toasts
import java.util.HashMap
import java.util.Observable

class DayTopAct : BaseActivity() {
    private val activity: DayTopAct = this
    private var adapter: DayTopAdapter? = null
    private var dayTopResult: DayTopResult? = null
    private var headerText: TextView? = null
    private var moneyLayout: View? = null
    private var moneyLineLayout: View? = null
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Caches each findViewById result by id in a map created on first use; an id that returned
     * null is looked up again on the next call.
     */
    fun getCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        if (view == null) {
            view = findViewById(resId)
            viewCache!![resId] = view
        }
        return view
    }

    override fun initView() {
        setContentView(R.layout.act_day_top)
    }

    override fun loadData() {
        headerText = findViewById<View>(R.id.layoutKindnessTopHeader).findViewById(R.id.textViewVol1)
        // Milliseconds are reduced to whole seconds before formatting, so 5_500 ms becomes 5.
        headerText?.text = DateFormats.formatDateDash(System.currentTimeMillis() / 1000L)

        val layoutManager = LinearLayoutManager(activity).apply {
            orientation = LinearLayoutManager.VERTICAL
        }

        (getCachedView(R.id.topRv) as RecyclerView).layoutManager = layoutManager
        adapter = DayTopAdapter(activity)
        (getCachedView(R.id.topRv) as RecyclerView).adapter = adapter
    }

    fun refreshList() {
        val result = dayTopResult ?: return
        adapter?.apply {
            // Assigning items hands the whole result list to the adapter in one step.
            items = result.list
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MyApp.getInstance().api.getDayTop(this)
        LoadingUtils.showLoading(activity, 0, false)
    }

    override fun onPause() {
        super.onPause()
    }

    fun setMLayoutMoney(view: View?) {
        moneyLayout = view
    }

    fun setMLayoutMoneyLine(view: View?) {
        moneyLineLayout = view
    }

    override fun update(observable: Observable?, data: Any?) {
        LoadingUtils.hideLoading()
        if (observable == null) return
        observable as BaseObserver<*>
        // A state other than 1, or a null result, shows the generic network-failure toast.
        if (observable.getState() == 1) {
            if (null != observable.result) {
                // A non-null result of any other class is ignored without a message.
                if (observable.result is DayTopResult) {
                    dayTopResult = observable.result as DayTopResult
                    // Only status "2200" refreshes the list; any other status is shown raw in a
                    // long toast. The result is stored in either case.
                    if ("2200" == dayTopResult!!.status) {
                        refreshList()
                    } else {
                        Toasts.showLongText(MyApp.getInstance(), "status:" + dayTopResult?.status)
                    }
                }
            } else {
                Toasts.showShortRes(activity, R.string.network_fail_normal)
            }
        } else {
            Toasts.showShortRes(activity, R.string.network_fail_normal)
        }
    }

    companion object
}
