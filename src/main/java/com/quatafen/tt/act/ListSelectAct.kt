/*
 * Shows a titled single-choice list on a screen opened for a result. start packs the title, the
 * string array and the preselected index into the intent, and onCreate reads them back with the
 * same AppUtils keys. The inner adapter draws one row per string and shows the check mark only on
 * the row whose position equals selectedIndex. Tapping a row sets RESULT_OK with that row's string
 * and position and finishes, so the caller reads them in onActivityResult under its requestCode.
 * This screen sets no result on any other way out.
 */
package com.quatafen.tt.act

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.AppUtils
import com.quatafen.tt.R
import com.quatafen.tt.base.BaseActivity
import java.util.Observable

class ListSelectAct : BaseActivity() {
    private val activity = this
    private var items: Array<String>? = null
    private var selectedIndex = 0

    override fun initView() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_list_select)
        val title = this.intent.getStringExtra(AppUtils.intentTitleKey)
        items = this.intent.getStringArrayExtra(AppUtils.intentListKey)
        // Defaults to -1 when the extra is absent, which matches no position, so then no row shows
        // the check mark.
        selectedIndex = this.intent.getIntExtra(AppUtils.intentIntKey, -1)

        val titleTv = findViewById<TextView>(R.id.titleTv)
        titleTv.text = title
        val adapter = ListSelectAdapter()
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        val listRv = findViewById<RecyclerView>(R.id.listRv)
        listRv.layoutManager = layoutManager
        listRv.adapter = adapter
    }

    override fun loadData() {

    }

    override fun update(observable: Observable?, o: Any?) {

    }

    inner class ListSelectAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val v = inflater.inflate(R.layout.list_select_item, null, false)
            return ItemViewHolder(v)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever returns ItemViewHolder.
            val vh = holder as ListSelectAdapter.ItemViewHolder
            // The non-null assertion is only reached for positions below getItemCount, which is 0
            // while items is null.
            val s = items!![position]
            // Position and value are stored on the holder because its click listener is set once
            // in init; holders are recycled, so the listener must read what the holder shows now.
            vh.itemPosition = position
            vh.value = s
            vh.textViewContent.text = s

            if (selectedIndex == position) {
                vh.imageCheck.visibility = View.VISIBLE
            } else {
                vh.imageCheck.visibility = View.GONE
            }
        }

        override fun getItemCount(): Int {
            // A missing list extra gives an empty list rather than a crash.
            return if (items == null) {
                0
            } else items!!.size
        }

        inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var itemPosition: Int = 0
            var value: String? = ""
            var textViewContent: TextView
            var imageCheck: ImageView

            init {
                imageCheck = itemView.findViewById(R.id.imageCheck)
                textViewContent = itemView.findViewById(R.id.textViewNormal)
                itemView.setOnClickListener {
                    if (value == null) {
                        return@setOnClickListener
                    }
                    val i = Intent()
                    // The chosen index goes back under intentIntKey, the same key the caller used
                    // to preselect, so the caller can pass it straight into the next start call.
                    i.putExtra(AppUtils.intentStringKey, value)
                    i.putExtra(AppUtils.intentIntKey, itemPosition)
                    this@ListSelectAct.setResult(Activity.RESULT_OK, i)
                    activity.finish()
                }
            }
        }
    }

    companion object {

        fun start(activity: Activity?, requestCode: Int, title: String?, items: Array<String>?, selectedIndex: Int) {
            // A null activity makes the call a no-op.
            if (activity == null) {
                return
            }
            val intent = Intent(activity, ListSelectAct::class.java)
            intent.putExtra(AppUtils.intentTitleKey, title)
            intent.putExtra(AppUtils.intentListKey, items)
            intent.putExtra(AppUtils.intentIntKey, selectedIndex)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
