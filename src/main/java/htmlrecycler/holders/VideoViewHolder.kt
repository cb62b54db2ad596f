/*
 * Keeps a row's VideoView, read-only from outside because its setter is private; null if the
 * layout lacks it.
 */
package htmlrecycler.holders

import android.view.View
import android.widget.VideoView

import androidx.recyclerview.widget.RecyclerView

import com.quatafen.tt.R

class VideoViewHolder
constructor(view: View) :
    RecyclerView.ViewHolder(view) {
    var video: VideoView? = view.findViewById(R.id.video)
        private set

}
