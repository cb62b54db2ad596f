/*
 * Views of act_follow as Activity extension properties; each read calls findViewById again and
 * finds the view only once that layout is the content.
 */
package kotlinx.android.synthetic.main.act_follow

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quatafen.tt.R
import com.quatafen.tt.view.PullToRefresh.PulltoRefreshView

val Activity.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
val Activity.main_pull_refresh_view: PulltoRefreshView get() = findViewById(R.id.main_pull_refresh_view)
val Activity.textEmpty: TextView get() = findViewById(R.id.textEmpty)
