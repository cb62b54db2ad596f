/*
 * Lists threads cached in the local database and offers an edit mode for deleting several of them
 * at once. loadData creates a Handler, wires the edit, delete and select-all controls, attaches a
 * CollectAdapter and starts the first load. Database reads and deletes run on worker threads,
 * which post loadMessage or deleteMessage to the handler; the handler then updates the adapter and
 * views. After a delete, the activity finishes and relaunches itself with no animation, so the
 * list is rebuilt from the database. The adapter reports checked-count changes to
 * selectionListener, which updates the delete and select-all labels, and reports mode changes to
 * editModeListener, which toggles the bottom bar.
 */
package com.quatafen.tt.act

import app.adapter.CollectAdapter
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api.DbHelper
import callback.OnCountChangedListener
import callback.OnModeChangeListener
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.ThreadListItem
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView
import app.listener.ItemClickListener
import app.util.AppUtils
import app.util.ResUtils
import app.util.SessionManager
import app.util.Toasts
import java.util.Observable

/**
 * 用于读取缓存的
 * 收藏列表
 */
open class CollectAct : BaseActivity(), ItemClickListener,
    PulltoRefreshView.OnFooterRefreshListener {

    /**
     * The what codes that the worker threads send and the handler dispatches on; they must stay
     * distinct.
     */
    val loadMessage = 0
    val deleteMessage = 1

    val self: CollectAct = this
    /**
     * Created in loadData before loadCollections starts a worker; a worker that reached it earlier
     * would throw because it is uninitialized.
     */
    lateinit var mHandler: Handler

    var adapter: CollectAdapter? = null
        private set
    /**
     * Written by the load thread and read by the handler when loadMessage arrives.
     */
    var items: ArrayList<ThreadListItem>? = null

    /**
     * Kept so that a still-running earlier load or delete can be interrupted before a new thread
     * is started.
     */
    private var loadThread: Thread? = null
    private var deleteThread: Thread? = null

    /**
     * deleteLabel and the two delete colours are filled in onCreate and read by selectionListener.
     */
    var deleteLabel = ""
        private set

    var deleteColorNormal = 0
        private set

    var deleteColorSelected = 0
        private set

    /**
     * 页面背景
     */
    private var lightBackground: Int = 0
    private var darkBackground: Int = 0

    override fun initView() {
        setContentView(R.layout.act_collect)
    }

    override fun loadData() {
        // Handler() binds to the looper of the thread that calls loadData, so the view updates
        // below run on that thread.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                val what = msg.what
                if (what == loadMessage) {
                    findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view).onRefreshComplete()
                    // An empty list shows layoutEmpty, forces select mode off and greys the edit
                    // label; otherwise the empty view is hidden and the edit label uses the
                    // selected tab colour.
                    adapter?.let { adapter ->
                        adapter.updateItems(items)
                        if (adapter.itemCount == 0) {
                            findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.VISIBLE
                            adapter.isSelectMode = false
                            findViewById<TextView>(R.id.textViewEdit).setTextColor(Color.parseColor("#8f8f8f"))
                        } else {
                            findViewById<RelativeLayout>(R.id.layoutEmpty).visibility = View.GONE
                            findViewById<TextView>(R.id.textViewEdit).setTextColor(ResUtils.getResources2().getColor(R.color.tab_text_select))
                        }
                        // Refreshes the delete label and colours after every reload, because the
                        // checked count may no longer match the new list.
                        selectionListener.onCountChanged(adapter.checkedCount)
                    }
                } else if (what == deleteMessage) {
                    // Finishing and restarting with overridePendingTransition(0, 0) on both sides
                    // reloads the list without a visible transition.
                    Toasts.show(self, R.string.delete_ok)
                    finish()
                    overridePendingTransition(0, 0)
                    Launcher.start(self)
                    overridePendingTransition(0, 0)
                }
            }
        }
        /** 编辑 */
        findViewById<TextView>(R.id.textViewEdit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                adapter?.let { adapter ->
                    if (adapter.itemCount == 0) return
                    // The selection is cleared before leaving select mode, so no items stay
                    // checked once the checkboxes are hidden.
                    if (adapter.isSelectMode) {
                        adapter.clearSelection()
                    }
                    adapter.isSelectMode = !adapter.isSelectMode
                    adapter.notifyDataSetChanged()
                    setEditMode(adapter.isSelectMode)
                }
            }
        })
        /** 删除 */
        findViewById<TextView>(R.id.textViewDelete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                adapter?.let { adapter ->
                    if (adapter.checkedCount > 0) {
                        AlertDialog.Builder(this@CollectAct)
                            .setMessage(R.string.delete_collect)
                            .setPositiveButton(
                                R.string.yes,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(di: DialogInterface, i: Int) {
                                        deleteSelected()
                                    }
                                })
                            .setNegativeButton(R.string.no) { _, _ -> }
                            .create().show()
                    }
                }
            }
        })
        /** 全选 */
        findViewById<TextView>(R.id.SelectAll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                adapter?.selectAll()
            }
        })
        val rl = LinearLayoutManager(self)
        rl.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = rl
        adapter = CollectAdapter(self, null)
        adapter!!.countListener = selectionListener
        adapter!!.modeListener = editModeListener
        adapter!!.setItemClickListener(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        loadCollections()
    }

    fun deleteSelected() {
        if (deleteThread != null) {
            val t = deleteThread as Thread
            if (t.isAlive) {
                t.interrupt()
            }
        }
        deleteThread = Thread(object : Runnable {
            override fun run() {
                if (adapter != null) {
                    val adapter = adapter!!
                    // Each key in checkedMap is deleted from the database one at a time on this
                    // worker thread, and the map is cleared afterwards.
                    val it = adapter.checkedMap.keys.iterator()
                    while (it.hasNext()) {
                        DbHelper.deleteThreadListItem(it.next())
                    }
                    adapter.checkedMap.clear()
                }
                // Sent even when the adapter is null, so the screen still shows the toast and
                // relaunches.
                mHandler.sendEmptyMessage(deleteMessage)
            }
        })
        deleteThread!!.start()
    }

    fun loadCollections() {
        if (loadThread != null) {
            val t = loadThread as Thread
            if (t.isAlive) {
                t.interrupt()
            }
        }
        loadThread = Thread(object : Runnable {
            override fun run() {
                // The loaded list replaces items as a whole, and the handler then pushes it to the
                // adapter.
                items = DbHelper.listCachedThreads("")
                mHandler.sendEmptyMessage(loadMessage)
            }
        })
        loadThread!!.start()
    }

    /**
     * Edit mode shows the bottom bar and turns the edit label into cancel; leaving edit mode
     * reverses both.
     */
    fun setEditMode(isEditMode: Boolean) {
        if (isEditMode) {
            findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.VISIBLE
            findViewById<TextView>(R.id.textViewEdit).setText(R.string.button_cancel)
        } else {
            findViewById<LinearLayout>(R.id.layoutBottom).visibility = View.GONE
            findViewById<TextView>(R.id.textViewEdit).setText(R.string.edit)
        }
    }

    /**
     * The label is the count in brackets followed by deleteLabel, e.g. 2 checked with "Delete"
     * gives "(2)Delete". SelectAll keeps the app_w_c colour until every item is checked: 3 of 5
     * uses app_w_c, 5 of 5 uses deleteColorNormal. This needs a non-null adapter.
     */
    val selectionListener: OnCountChangedListener = object : OnCountChangedListener {
        override fun onCountChanged(count: Int) {
            val label = "($count)" + deleteLabel
            findViewById<TextView>(R.id.textViewDelete).setText(label)
            findViewById<TextView>(R.id.textViewDelete).setTextColor(
                if (count == 0)
                    deleteColorNormal else deleteColorSelected
            )
            findViewById<TextView>(R.id.SelectAll).setTextColor(
                if (count != adapter!!.itemCount)
                    resources.getColor(R.color.app_w_c) else deleteColorNormal
            )
        }
    }

    private val editModeListener = object : OnModeChangeListener {
        override fun onModeChanged(editMode: Boolean) {
            setEditMode(editMode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(AppUtils.intentStringKey)
        // These lookups need act_collect, which only initView sets.
        findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        // Pull-down is off; only the footer pull remains, and it reloads the whole list through
        // onLoadMore.
        findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view).setEnablePullTorefresh(false)
        findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view).setOnFooterRefreshListener(this)
        // Both theme backgrounds are resolved once here, and onResume picks one each time, so a
        // skin change made elsewhere shows up when the screen returns.
        lightBackground = AppUtils.getThemeColor(this, false)
        darkBackground = AppUtils.getThemeColor(this, true)
        deleteLabel = resources.getString(R.string.delete)
        deleteColorNormal = resources.getColor(R.color.collect_del_normal)
        deleteColorSelected = resources.getColor(R.color.collect_del_select)
    }

    override fun onResume() {
        super.onResume()
        val settings = SessionManager.getInstance()
        if (settings.isSkinMode) {
            findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view).setBackgroundColor(darkBackground)
        } else {
            findViewById<PulltoRefreshView>(R.id.main_pull_refresh_view).setBackgroundColor(lightBackground)
        }
    }

    /**
     * Reloads the entire cached list rather than a further page.
     */
    override fun onLoadMore(view: PulltoRefreshView) {
        loadCollections()
    }

    override fun update(observable: Observable?, data: Any?) {

    }

    override fun onItemClick(view: View, position: Int) {
    }

    companion object Launcher {

        /**
         * 打开 收藏夹
         */
        fun start(context: Context?) {
            if (context == null) {
                return
            }
            val intent = Intent(context, CollectAct::class.java)
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity Context start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

}
