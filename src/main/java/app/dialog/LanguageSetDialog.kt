/*
 * Lets the user pick a language from a list of strings and reports the chosen position. The
 * constructor stores the list and the starting index, and onCreate builds a NewsLineAdapter around
 * them inside a vertical RecyclerView. Pressing the confirm view reads the adapter's selected
 * position, passes it to the listener if one is set, and dismisses the dialog. Tapping the
 * background dismisses without calling the listener. The factory accepts only a
 * NewsDetailActivity, which the adapter constructor needs, and returns null when the activity or
 * list is null.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.NewsLineAdapter
import callback.LanguageSelectListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.NewsDetailActivity

class LanguageSetDialog(
    context: Context?,
    theme: Int,
    selectIndex: Int,
    itemList: ArrayList<String>,
    val listener: LanguageSelectListener?
) : Dialog(context!!, theme) {

    lateinit var recyclerView: RecyclerView

    val TAG = "LaunguageSetDialog"
    private var items: ArrayList<String> = arrayListOf()
    private var dialogContext: Context? = context
    /**
     * Starts at -1 but is always replaced in init by the constructor's selectIndex.
     */
    private var selectedIndex: Int = -1
    var adapter: NewsLineAdapter? = null
    private val imageOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .error(R.mipmap.img_s)
        .placeholder(R.mipmap.img_s)

    init {
        items = itemList
        selectedIndex = selectIndex;
        Log.i(TAG, "in selectIndex:" + selectedIndex)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = View.inflate(
            context,
            R.layout.dialog_launguage_set, null
        )

        recyclerView = view.findViewById(R.id.rv)

        val manager = LinearLayoutManager(dialogContext!!)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager

        // The cast only succeeds when the dialog was built with a NewsDetailActivity, as the
        // factory's parameter type ensures; the adapter also gets this dialog and the starting
        // index, which decides the row first shown as selected.
        adapter = NewsLineAdapter(dialogContext as NewsDetailActivity, this, selectedIndex)
        recyclerView.adapter = adapter
        adapter?.setItems(items)

        view.findViewById<View>(R.id.layoutBg).setOnClickListener {
            dismiss()
        }

        view.findViewById<View>(R.id.viewConfirm).setOnClickListener {
            // The adapter is assigned earlier in onCreate, before this click listener is set up,
            // so the !! finds it in place when confirm is pressed.
            Log.i(TAG, "select selectIndex:" + adapter!!.getSelectedPosition())
            if (listener != null) listener.onLanguageSelected(adapter!!.getSelectedPosition())
            dismiss();
        }
        setContentView(view)
    }

    companion object Factory {
        fun createAndShow(
            context: NewsDetailActivity?,
            selectIndex: Int,
            list: ArrayList<String>?,
            listener: LanguageSelectListener?
        ): LanguageSetDialog? {
            if (context != null && list != null) {
                val dialog = LanguageSetDialog(
                    context,
                    R.style.ThemeActivity,
                    selectIndex,
                    list,
                    listener
                )
                dialog.show()
                return dialog
            }
            return null
        }
    }

}
