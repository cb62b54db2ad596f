/*
 * Keeps four optional views of a media row, each looked up once: a container, a resizable image, a
 * GIF view and a VideoView. Each is null when the inflated layout lacks its id.
 */
package htmlrecycler.holders

import android.view.View
import android.widget.VideoView

import androidx.recyclerview.widget.RecyclerView

import com.dortarel.widget.glide471library.GifImage6Park
import com.dortarel.widget.glide471library.ResizableImageView

import com.quatafen.tt.R

class MediaViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
  val layout: View? = view.findViewById(R.id.layout)
  val image: ResizableImageView? = view.findViewById(R.id.image)
  val imageGif: GifImage6Park? = view.findViewById(R.id.imageGif)
  val video: VideoView? = view.findViewById(R.id.video)
}
