/*
 * Keeps a row's paragraph_text TextView, nullable; the row view itself is also a public property
 * here.
 */
package htmlrecycler.holders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R

class ParagraphTextViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val paragraphText: TextView? = view.findViewById(R.id.paragraph_text)
}
