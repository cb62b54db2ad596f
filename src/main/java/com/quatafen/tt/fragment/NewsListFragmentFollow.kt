/*
 * Shows a news list that falls back to a fixed follow-cache board item when no item was supplied.
 * It reloads whenever a Boolean is posted under its refresh topic, passing that value as the
 * show-progress flag. Pull-to-refresh is off once the adapter is ready, and the list is requested
 * when ready.
 */
package com.quatafen.tt.fragment

import android.os.Bundle
import android.util.Log
import android.view.View
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import com.quatafen.tt.modules.BBSItem
import app.util.AppUtils
import app.util.EventBus

class NewsListFragmentFollow : NewsListFragment() {
    companion object {
        val refreshTag = "NewsListFragmentFollow" + "REFRESH"
        fun postRefreshIdle() {
            postRefresh(false)
        }

        /**
         * Subscribers receive fromInit as isShowProgress, so postRefreshIdle refreshes without a
         * progress indicator.
         */
        fun postRefresh(fromInit: Boolean) {
            EventBus.getInstance().post(refreshTag, fromInit)
        }
    }

    val logTag: String = "NewsListFragmentFollow"
    private var refreshState: Observable<Boolean>? = null
    override fun initArguments(bundle: Bundle?) {
        super.initArguments(bundle)
        if (getBbsItem() == null) {
            setBbsItem(BBSItem(0L, AppUtils.followCacheName, "", 1, "", 0, ""))
        }
        refreshState = EventBus.getInstance().subscribe(refreshTag)
        refreshState!!.subscribe(object : Consumer<Boolean> {
            override fun accept(isShowProgress: Boolean) {
                Log.i(logTag, "refresh")
                refreshList(true, isShowProgress)
            }
        })
    }

    override fun onListReady() {
        super.onListReady()
        requestNewsList(false)
    }

    override fun onAdapterReady() {
        getRefreshLayout()?.setEnableRefresh(false)
    }

    private var viewCache2: HashMap<Int, View?>? = null
    override fun clearViewCache() {
        viewCache2?.clear()
    }

    override fun getCachedView(id: Int): View? {
        if (viewCache2 == null) {
            viewCache2 = HashMap()
        }
        // A null stored by a failed lookup counts as a miss, so findViewById runs again on the
        // next call.
        var view: View? = viewCache2!![id]
        if (view == null) {
            val view0 = this.view
            // Before the view exists, or after it is destroyed, null is returned and nothing is
            // cached.
            if (view0 == null) return null
            else {
                view = view0.findViewById(id)
                viewCache2?.set(id, view)
            }
        }
        return view

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


}
