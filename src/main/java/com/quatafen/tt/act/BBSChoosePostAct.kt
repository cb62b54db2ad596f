package com.quatafen.tt.act

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.BbsChooseAdapter
import app.util.AppUtils
import callback.IntCallback
import app.listener.ItemClickListener
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import com.quatafen.tt.modules.BBSItem
import java.util.Observable

/**
 * Lists the locally stored boards plus one share-channel entry in a three-column grid. Tapping an
 * item returns it under intentObjKey with RESULT_OK and closes the screen.
 */
class BBSChoosePostAct : BaseActivity(), IntCallback {
    private var adapter: BbsChooseAdapter? = null
    var bbsItemList: ArrayList<BBSItem?>? = null
        private set
    private val self: BBSChoosePostAct = this@BBSChoosePostAct
    private var viewCache: HashMap<Int, View?>? = null

    override fun initView() {
        setContentView(R.layout.act_bbs_choose_post)
    }

    override fun loadData() {
        val layoutClose: RelativeLayout = findViewCached(R.id.layoutClose) as RelativeLayout
        layoutClose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@BBSChoosePostAct.finish()
            }
        })
        // Reads every stored BBSItem on each load, so the grid shows only what the DAO holds at
        // this moment.
        bbsItemList = MyApp.getDaoSession().getBBSItemDao().loadAll() as ArrayList<BBSItem?>?
        var currentBbs: BBSItem? = BBSItem(0, "49", getResources().getString(R.string.channel_share), 0, "", 0, "")
        // The share entry is added only when the DAO returned a list. It goes last, so the stored
        // boards keep their positions.
        if (bbsItemList != null) {
            bbsItemList!!.add(currentBbs)
        }
        adapter = BbsChooseAdapter(self)
        adapter!!.setItems(bbsItemList)
        adapter!!.setDeleteListener(this)
        adapter!!.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                // A position at or past the list size is ignored, and the screen stays open with
                // no result set.
                if (bbsItemList != null && bbsItemList!!.size > position) {
                    val result: BBSItem = bbsItemList!!.get(position)!!
                    val intent: Intent = Intent()
                    intent.putExtra(AppUtils.intentObjKey, result)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })
        val rvMy: RecyclerView = findViewCached(R.id.rvMy) as RecyclerView
        rvMy.setAdapter(adapter)
        val manager: GridLayoutManager = GridLayoutManager(self, 3)
        (findViewCached(R.id.rvMy) as RecyclerView).setLayoutManager(manager)
    }

    /**
     * Creates the cache on first use. A null lookup is stored, but a null entry counts as a miss,
     * so that id is searched again on the next call.
     */
    fun findViewCached(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view: View? = viewCache!!.get(resId)
        if (view == null) {
            view = findViewById(resId)
            viewCache!!.put(resId, view)
        }
        return view
    }

    override fun onSelected(position: Int) {
    }

    override fun update(o: Observable?, arg: Any?) {
    }
}
