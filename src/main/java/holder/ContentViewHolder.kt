package holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.tt.R

/**
 * The article header row (activity_news_detail_content_header): title, author avatar and source,
 * date, original mark, view count and follow button. The loading flag makes the activity fill it
 * only once.
 */
class ContentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var loadingFlag = false
    val titleView: TextView? = view.findViewById(R.id.titleView)
    val sourceView: TextView? = view.findViewById(R.id.sourceView)
    val textViewFollow: TextView? = view.findViewById(R.id.textViewFollow)

    fun isLoadingFlag(): Boolean = loadingFlag

    fun setLoadingFlag(flag: Boolean) {
        loadingFlag = flag
    }

    fun avatar(): ImageView? = itemView.findViewById(R.id.avatar)

    fun dateView(): TextView? = itemView.findViewById(R.id.dateView)

    fun originalView(): TextView? = itemView.findViewById(R.id.originalView)

    fun originalContainer(): View? = itemView.findViewById(R.id.originalContainer)

    fun viewCountView(): TextView? = itemView.findViewById(R.id.viewCountView)

    fun shareButton(): View? = itemView.findViewById(R.id.shareButton)

    fun followView(): View? = itemView.findViewById(R.id.followView)
}
