/*
 * Keeps a row's WebView, looked up once; null when the layout has no iframe id.
 */
package htmlrecycler.holders

import android.view.View
import android.webkit.WebView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R

class IframeViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    val iframe: WebView? = view.findViewById(R.id.iframe)
}
