/*
 * Keeps a row's AudioPlayerNews view, found once at construction; null if the layout has no
 * audioView id.
 */
package htmlrecycler.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import evmelor.com.htmlrecycler.AudioPlayerNews
import com.quatafen.tt.R

class AudioViewHolder(private val view: View): RecyclerView.ViewHolder(view) {
    val audioView: AudioPlayerNews? = view.findViewById(R.id.audioView)
}
