/*
 * Keeps a section row's heading TextView; the non-null type fails construction when the id is
 * absent.
 */
package htmlrecycler.holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R

class SectionHeadingViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val heading: TextView = view.findViewById(R.id.heading)
}
