// The views of layout act_msg_detail_list, as the removed Kotlin Android Extensions plugin declared them.
package kotlinx.android.synthetic.main.act_msg_detail_list

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.quatafen.tt.R

/**
 * Each property searches the activity's current view tree on every read, so it finds a view only
 * after act_msg_detail_list is set as the content.
 */
val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
/**
 * Typed as the SmartRefreshLayout library class, so callers get its refresh calls without a cast.
 */
val Activity.refreshLayout: SmartRefreshLayout get() = findViewById(R.id.refreshLayout)
val Activity.layoutEmpty: RelativeLayout get() = findViewById(R.id.layoutEmpty)
val Activity.textViewName: TextView get() = findViewById(R.id.textViewName)
val Activity.imageViewHome: ImageView get() = findViewById(R.id.imageViewHome)
val Activity.layoutSendMsg: LinearLayout get() = findViewById(R.id.layoutSendMsg)
