/*
 * Shows a 3-column grid of BBSItems passed in the intent, for the first run. Tapping one opens
 * BBSTopAct for that board and closes this screen; the OK button closes it. After the grid is set
 * up, it asks LoadingUtils to check write permission. A grant sends the exit-app local broadcast,
 * a denial asks MainActivity to request storage permission, and a refused system prompt shows a
 * toast and a permission dialog.
 */
package com.quatafen.tt.act

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.BBSItem
import app.adapter.BbsFirstAdapter
import app.listener.ItemClickListener
import app.util.AppUtils
import app.util.LoadingUtils
import app.util.SessionManager
import app.util.Toasts
import java.util.ArrayList
import java.util.HashMap
import java.util.Observable
import callback.IntCallback

class BBSChooseFirstInitAct : BaseActivity(), IntCallback {

    /**
     * Holds the list from the intent; it is null when the extra is missing, and the adapter then
     * gets null.
     */
    var bbsitemListMy: ArrayList<BBSItem>? = null
    private var adapter: BbsFirstAdapter? = null
    private var viewCache: HashMap<Int, View?>? = null
    val activity = this
    /**
     * Receives the outcome of checkWritePermission in loadData.
     */
    private val permissionCallback = object : LoadingUtils.PermissionCallback {
        override fun onGranted(data: Any?) {
            val intent = Intent(AppUtils.broadcastExitAppAction)
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
        }

        override fun onDenied(data: Any?) {
            MainActivity.requestStoragePermission(activity, false)
        }
    }

    override fun initView() {
        setContentView(R.layout.act_bbs_choose_firstinit)
    }

    override fun loadData() {
        (findViewByIdCached(R.id.buttonOK) as Button).setOnClickListener { finish() }
        bbsitemListMy = intent.getSerializableExtra(AppUtils.intentListKey) as ArrayList<BBSItem>?

        adapter = BbsFirstAdapter(activity)
        adapter!!.items = bbsitemListMy
        adapter!!.deleteListener = this
        adapter!!.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // Guards against a position past the end of the list.
                if (bbsitemListMy != null && bbsitemListMy!!.size > position) {
                    val item = bbsitemListMy!![position]

                    BBSTopAct.navigate(item.bbsid, item.bbsname)
                    finish()
                }
            }
        })

        val recyclerView = findViewByIdCached(R.id.rvMy) as RecyclerView
        recyclerView.adapter = adapter!!
        val layoutManager = GridLayoutManager(activity, 3)
        val recyclerView1 = findViewByIdCached(R.id.rvMy) as RecyclerView
        recyclerView1.layoutManager = layoutManager

        // Runs after the grid is wired, so the screen is usable while the permission flow
        // proceeds.
        LoadingUtils.checkWritePermission(this, SessionManager.getInstance(), permissionCallback)
    }

    /**
     * Deletions reported by the adapter are ignored on this screen.
     */
    override fun onSelected(position: Int) {}

    override fun update(observable: Observable?, data: Any?) {

    }

    /**
     * Caches lookups per id; a null result is looked up again on the next call.
     */
    fun findViewByIdCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view: View? = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == AppUtils.writePermissionRequestCode) {
            // Any result for this request code sets the hide flag, granted or not.
            SessionManager.getInstance().setHideWritePermission(true)
            // An empty result, such as a cancelled prompt, shows nothing.
            if (grantResults.isNotEmpty() && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toasts.showShortRes(activity, R.string.permission_write_denied)
                MainActivity.showPermissionDialog(activity)
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    companion object FirstInitLauncher {
        fun start(context: Activity, list: ArrayList<BBSItem>?) {
            // A null list starts nothing, so the screen always opens with a list extra.
            if (list == null) return
            val intent = Intent(context, BBSChooseFirstInitAct::class.java)
            intent.putExtra(AppUtils.intentListKey, list)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
