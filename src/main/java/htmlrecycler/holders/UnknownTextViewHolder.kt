/*
 * Keeps a row's unknown_text TextView as nullable, so a layout without that id leaves it null.
 */
package htmlrecycler.holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R

class UnknownTextViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val unknownText: TextView? = view.findViewById(R.id.unknown_text)
}
