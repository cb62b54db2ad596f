/*
 * Binds each string of an HTML list into a row view, numbering it for an "ol" list and otherwise
 * marking it with a bold asterisk; every row uses the shared Dimens.textSize.
 */
package app.html

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.media.Dimens
import htmlrecycler.holders.ListItemViewHolder
import com.quatafen.tt.R

class HtmlListAdapter(type: String, private val items: List<String>) : RecyclerView.Adapter<ListItemViewHolder>() {
    enum class ListType {
        Ordered,
        Unordered
    }

    private val viewType: String = type
    /**
     * Only the exact string "ol" gives an ordered list; "ul" or any other type is unordered.
     */
    private val listType: ListType = if (type == "ol") ListType.Ordered else ListType.Unordered

    /**
     * Bolds just the character at index 0; an empty string would make the span run past the text,
     * which the "* " prefix in onBindViewHolder rules out.
     */
    fun boldFirstChar(item: String): Spanned {
        val boldedString = SpannableStringBuilder(item)
        boldedString.setSpan(StyleSpan(Typeface.BOLD), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return boldedString
    }

    override fun onBindViewHolder(holder: ListItemViewHolder, position: Int) {
        holder.listItem?.setTextSize(Dimens.textSize)
        holder.listItem?.text = if (listType == ListType.Unordered) {
            boldFirstChar("* ${items[position]}")
        } else {
            "${position+1}- ${items[position]}"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_list_item, parent, false)
        return ListItemViewHolder(view)
    }

    override fun getItemCount() = items.size
}
