/*
 * Shows a list of strings in a full-window dialog. The list handed to the constructor is kept, and
 * when the dialog is first created it is given to a StringListAdapter inside a vertical
 * RecyclerView. The companion factory builds the dialog with the ThemeActivity style and shows it
 * at once, or returns null when the context or list is null. Tapping the background layout or the
 * close icon dismisses the dialog.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.StringListAdapter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R

class IncomeDetailDialog(
    context: Context?,
    theme: Int,
    itemList: ArrayList<String>
) : Dialog(context!!, theme) {

    lateinit var recyclerView: RecyclerView
    lateinit var closeImage: ImageView

    private var items: ArrayList<String> = arrayListOf()

    private var dialogContext: Context? = context

    private val imageOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .error(R.mipmap.img_s)
        .placeholder(R.mipmap.img_s)

    /**
     * Keeps a reference to the caller's list object rather than a copy, so changes the caller
     * makes to it before onCreate are what the adapter receives.
     */
    init {
        items = itemList
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature is requested before setContentView, because Android only accepts
        // window features before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = View.inflate(
            context,
            R.layout.dialog_income_detail, null
        )

        closeImage = view.findViewById(R.id.imageViewClose)

        recyclerView = view.findViewById(R.id.rv)

        val manager = LinearLayoutManager(dialogContext!!)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager

        val adapter = StringListAdapter(context!!)
        recyclerView.adapter = adapter
        adapter.setItems(items)

        view.findViewById<View>(R.id.layoutBg).setOnClickListener {
            dismiss()
        }
        closeImage.setOnClickListener {
            dismiss()
        }

        setContentView(view)
    }

    companion object Factory {
        fun createAndShow(
            context: Context?,
            list: ArrayList<String>?
        ): IncomeDetailDialog? {
            // Both arguments must be non-null, since the constructor's context!! would otherwise
            // throw before the dialog exists.
            if (context != null && list != null) {
                val dialog = IncomeDetailDialog(
                    context,
                    R.style.ThemeActivity,
                    list
                )
                dialog.show()
                return dialog
            }
            return null
        }
    }

}
