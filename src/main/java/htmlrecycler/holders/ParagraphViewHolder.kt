/*
 * Wraps a row view for a RecyclerView adapter, looking up its paragraph TextView into a private
 * nullable field.
 */
package htmlrecycler.holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R

class ParagraphViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    private val paragraph: TextView? = view.findViewById(R.id.paragraph)
}
