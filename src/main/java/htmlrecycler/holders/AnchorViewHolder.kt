/*
 * Keeps a row's anchorLink TextView, looked up once; null when the inflated layout lacks that id.
 */
package htmlrecycler.holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R

class AnchorViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val anchorLink: TextView? = view.findViewById(R.id.anchorLink)
}
