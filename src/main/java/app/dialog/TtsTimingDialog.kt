/*
 * Lets the user choose a timing from a list of strings, shown through a TimingAdapter in a
 * vertical RecyclerView. The constructor keeps the current timing, the list and an optional
 * OnTimingSelectListener. onCreate hands all three, plus this dialog, to the adapter, which must
 * receive a NewsDetailActivity as its context. As a DetailCallback, the dialog forwards
 * selectTiming values to the adapter's setTimeText. The factory builds and shows the dialog with
 * the ThemeActivity style, or returns null when the activity or list is null. Tapping the
 * background or the close icon dismisses it.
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
import app.adapter.TimingAdapter
import callback.OnTimingSelectListener
import app.detail.DetailCallback
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.quatafen.tt.R
import com.quatafen.tt.act.NewsDetailActivity

class TtsTimingDialog(
    context: Context,
    theme: Int,
    timing: Int,
    itemList: ArrayList<String>,
    private val listener: OnTimingSelectListener?
) : Dialog(context, theme), DetailCallback {

    lateinit var recyclerView: RecyclerView
    lateinit var closeImage: ImageView

    private var selectedTiming: Int = timing
    private var items: ArrayList<String> = arrayListOf()

    private var dialogContext: Context? = context

    private var adapter: TimingAdapter? = null

    private val imageOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .error(R.mipmap.img_s)
        .placeholder(R.mipmap.img_s)

    init {
        items = itemList
    }

    /**
     * Before onCreate the adapter is still null, so a value arriving then is dropped rather than
     * kept for later.
     */
    override fun selectTiming(t: Long) {
        adapter?.setTimeText(t)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val view = View.inflate(
            context,
            R.layout.dialog_tts_timing, null
        )

        closeImage = view.findViewById(R.id.imageViewClose)

        recyclerView = view.findViewById(R.id.rv)

        val manager = LinearLayoutManager(dialogContext!!)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager

        // The cast needs a NewsDetailActivity, which the factory's parameter type guarantees; the
        // listener goes only to the adapter, since the dialog itself never calls it.
        adapter = TimingAdapter(dialogContext as NewsDetailActivity, this, selectedTiming, listener)
        recyclerView.adapter = adapter
        adapter?.setItems(items)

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
            context: NewsDetailActivity?,
            timing: Int,
            list: ArrayList<String>?,
            listener: OnTimingSelectListener?
        ): TtsTimingDialog? {
            if (context != null && list != null) {
                val dialog = TtsTimingDialog(
                    context,
                    R.style.ThemeActivity,
                    timing,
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
