/*
 * Keeps a nested RecyclerView from the row; the cast throws if the recyclerView id is missing.
 */
package htmlrecycler.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R

class RecyclerViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView) as RecyclerView
}
