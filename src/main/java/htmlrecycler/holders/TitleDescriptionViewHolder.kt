/*
 * Keeps a row's title and description TextViews; both are non-null, so a layout missing either
 * fails at construction.
 */
package htmlrecycler.holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R

class TitleDescriptionViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
  val title: TextView = view.findViewById(R.id.title)
  val description: TextView = view.findViewById(R.id.description)
}
