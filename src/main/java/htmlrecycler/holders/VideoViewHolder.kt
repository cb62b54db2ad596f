package htmlrecycler.holders

import android.view.View
import android.widget.VideoView

import androidx.recyclerview.widget.RecyclerView

class VideoViewHolder
protected constructor() :
    RecyclerView.ViewHolder(null as View) {
    // Readable from outside, but only this class can assign it.
    var video: VideoView? = null
        private set

}
