/*
 * Keeps a row's listItem TextView as a nullable field, null if the layout lacks it.
 */
package htmlrecycler.holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R

class ListItemViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val listItem: TextView? = view.findViewById(R.id.listItem)
}
