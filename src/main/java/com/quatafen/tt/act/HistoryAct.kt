/*
 * Shows a list of stored threads, lets the user clear it or toggle a private-history setting, and
 * opens a detail screen on tap. Loading and clearing each run DbHelper on a new worker thread.
 * Both report back through one main-thread Handler, which tells the two jobs apart by message
 * code. A finished clear triggers a reload. Only the reload's handler branch hides the loading
 * dialog and refreshes the list and its empty view.
 */
package com.quatafen.tt.act

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CollectAdapter2
import app.api.DbHelper
import app.listener.ItemClickListener
import app.util.SessionManager
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.Toasts
import callback.OnCountChangedListener
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView.OnFooterRefreshListener
import java.util.Observable

open class HistoryAct : BaseActivity(), ItemClickListener, OnFooterRefreshListener {
    /**
     * Main-thread Handler that receives the completion messages of both worker threads, so it must
     * exist before any load or delete thread starts.
     */
    lateinit var handler: Handler
    var adapter: CollectAdapter2? = null
    /**
     * Written by the load thread and read by the handler once loadWhat arrives, where it is handed
     * to adapter.updateItems.
     */
    var list: ArrayList<ThreadListItem>? = null
    private var loadThread: Thread? = null
    private var deleteThread: Thread? = null
    var self = this
    private var colorNormalBg = 0
    private var colorPrivateBg = 0
    var normalColor = 0
    var selectedColor = 0
    var suffix = ""
    /**
     * Message codes: loadWhat (0) marks a finished load and deleteWhat (1) a finished clear, and
     * handleMessage compares msg.what against both.
     */
    var loadWhat = 0
    val deleteWhat = 1
    /**
     * Called by the adapter when its count changes. It relabels the delete text as the count in
     * brackets plus suffix, so 3 items with suffix "x" show "(3)x". It uses normalColor for a
     * count of 0 and selectedColor otherwise.
     */
    private var countListener: OnCountChangedListener = object : OnCountChangedListener {
        override fun onCountChanged(count: Int) {
            val first = "($count)$suffix"
            val view = findViewById<View>(R.id.textViewDelete) as TextView
            view.text = first
            view.setTextColor(if (count == 0) normalColor else selectedColor)
        }
    }

    /**
     * Builds a focusable drop-down under the tapped view with two actions: clear, which goes
     * through the confirmation dialog, and flipping the private-history flag in SessionManager.
     * The status label reads the flag when the popup opens and shows the open string while private
     * history is on.
     */
    private fun showPopupMenu(view: View?) {
        val popupView = LayoutInflater.from(self).inflate(R.layout.history_popupwindow, null)
        val popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        val tvStatus = popupView.findViewById<View>(R.id.textViewStatus) as TextView
        popupView.findViewById<View>(R.id.layoutClear).setOnClickListener {
            popupWindow.dismiss()
            confirmClear()
        }
        popupView.findViewById<View>(R.id.layoutPrivate).setOnClickListener {
            popupWindow.dismiss()
            if (SessionManager.getInstance().isHistoryPrivate) {
                SessionManager.getInstance().setHistoryPrivate(false)
                Toasts.showShortRes(self, R.string.history_private_close)
            } else {
                SessionManager.getInstance().setHistoryPrivate(true)
                Toasts.showShortRes(self, R.string.history_private_open)
            }
        }
        if (SessionManager.getInstance().isHistoryPrivate) {
            tvStatus.setText(R.string.open)
        } else {
            tvStatus.setText(R.string.close)
        }
        // A non-null background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(view)
    }

    override fun onLoadMore(pullToRefreshView: PulltoRefreshView?) {
        loadHistory()
    }

    override fun initView() {
        setContentView(R.layout.act_history)
    }

    override fun loadData() {
        val layoutManager = LinearLayoutManager(self)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        val recyclerView = findViewById<View>(R.id.recycler_view) as RecyclerView
        recyclerView.setLayoutManager(layoutManager)
        // The adapter starts with no items, and both listeners are wired before it is attached so
        // every later count change updates the delete label.
        adapter = CollectAdapter2(self, null)
        adapter!!.countListener = countListener
        adapter!!.setItemClickListener(this)
        recyclerView.setAdapter(adapter)
        // Posted: loadData runs inside super.onCreate, before onCreate has made the handler.
        recyclerView.post { loadHistory() }
    }

    /**
     * Nothing happens when the adapter is missing or holds no items. Yes runs deleteAllHistory,
     * and No only closes the dialog.
     */
    fun confirmClear() {
        if (adapter == null) {
            return
        }
        val count = adapter!!.getItemCount()
        if (count <= 0) {
            return
        }
        AlertDialog.Builder(this).setMessage(R.string.clear_history_title)
                .setPositiveButton(R.string.yes) { dialog, which -> deleteAllHistory() }
                .setNegativeButton(R.string.no) { _, _ -> }
                .create().show()
    }

    /**
     * The adapter's items are cleared by a post queued on the handler before deleteWhat is sent to
     * it. So the list is already empty when the success toast shows and the reload begins. The
     * loading dialog shown here is hidden only when that reload reports loadWhat.
     */
    fun deleteAllHistory() {
        if (deleteThread != null && deleteThread!!.isAlive()) {
            deleteThread!!.interrupt()
        }
        LoadingUtils.showLoading(self, 0, false)
        deleteThread = Thread {
            if (adapter != null) {
                DbHelper.clearFavoriteThreads()
                handler.post {
                    adapter?.items?.clear()
                    adapter?.notifyDataSetChanged()
                }
            }
            handler.sendEmptyMessage(deleteWhat)
        }
        deleteThread!!.start()
    }

    /**
     * Interrupts any running load, then reads the list off the main thread and signals loadWhat,
     * so the result reaches the UI only through the handler.
     */
    fun loadHistory() {
        if (loadThread != null && loadThread!!.isAlive()) {
            loadThread!!.interrupt()
        }
        loadThread = Thread {
            list = DbHelper.listTypeTwoThreads("")
            handler.sendEmptyMessage(loadWhat)
        }
        loadThread!!.start()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getIntent().getStringExtra(AppUtils.intentStringKey)
        (findViewById<View>(R.id.recycler_view) as RecyclerView).setHasFixedSize(true)
        (findViewById<View>(R.id.main_pull_refresh_view) as PulltoRefreshView).setEnablePullTorefresh(false)
        (findViewById<View>(R.id.main_pull_refresh_view) as PulltoRefreshView).setOnFooterRefreshListener(this)
        colorNormalBg = AppUtils.getThemeColor(this, false)
        colorPrivateBg = AppUtils.getThemeColor(this, true)
        normalColor = getResources().getColor(R.color.collect_del_normal)
        selectedColor = getResources().getColor(R.color.collect_del_select)
        findViewById<View>(R.id.layoutMore).setOnClickListener { v -> showPopupMenu(v) }
        handler = object : Handler() {
            public override fun handleMessage(msg: Message) {
                val what = msg.what
                // Load finished. The loading and footer indicators are closed first, so they stop
                // even when the adapter is gone. The list is then pushed to the adapter, and an
                // empty result shows the empty layout and leaves select mode.
                if (what == loadWhat) {
                    LoadingUtils.hideLoading()
                    (findViewById<View>(R.id.main_pull_refresh_view) as PulltoRefreshView).onRefreshComplete()
                    if (adapter == null) {
                        return
                    }
                    adapter!!.updateItems(list)
                    if (adapter!!.getItemCount() == 0) {
                        (findViewById<View>(R.id.layoutEmpty) as RelativeLayout).setVisibility(View.VISIBLE)
                        adapter!!.isSelectMode = false
                    } else {
                        (findViewById<View>(R.id.layoutEmpty) as RelativeLayout).setVisibility(View.GONE)
                    }
                } else if (what == deleteWhat) {
                    // Clear finished. The reload started here replies with loadWhat, which hides
                    // the loading dialog left by deleteAllHistory.
                    Toasts.showShortRes(self, R.string.delete_ok)
                    loadHistory()
                }
            }
        }
    }

    protected override fun onResume() {
        super.onResume()
        val settings: SessionManager = SessionManager.getInstance()
        // The background is reapplied on every resume, so a skin-mode change made elsewhere shows
        // on return.
        if (settings.isSkinMode) {
            (findViewById<View>(R.id.main_pull_refresh_view) as PulltoRefreshView).setBackgroundColor(colorPrivateBg)
        } else {
            (findViewById<View>(R.id.main_pull_refresh_view) as PulltoRefreshView).setBackgroundColor(colorNormalBg)
        }
    }

    override fun onItemClick(view: View?, position: Int) {
        if (adapter == null) return
        val item = (adapter)!!.getItem(position)
        if (item != null) {
            NewsDetailActivity.start(self, item.cid, item)
        }
    }

    override fun update(o: Observable?, arg: Any?) {}

    companion object {
        /**
         * A null context is a no-op. FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity
         * context.
         */
        fun start(context: Context?) {
            if (context == null) return
            val intent: Intent = Intent(context, HistoryAct::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
