/*
 * A compound view that shows one button and toggles an AudioPlayer2 between play and pause when
 * the button is tapped. The constructor runs init once, which inflates the layout, wires the
 * button and then creates the AudioPlayer2. It also hooks the player's completion and error
 * callbacks so the button goes back to the play image. setDataSource passes a URI to the player's
 * load, and release stops the player.
 */
package evmelor.com.htmlrecycler

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import app.media.AudioPlayer2
import com.quatafen.tt.R

class AudioPlayer(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    var mUri: Uri? = null

    var btnPlay: View? = null

    var mediaPlayerUtils: AudioPlayer2? = null

    var mContext: Context? = null

    var isInit: Boolean = false

    init {
        init(context)
    }

    fun init(context: Context) {
        // init is public as well as called from the constructor, so the isInit guard turns every
        // later call into a no-op and stops views and listeners being wired twice.
        if (isInit) {
            return
        }
        isInit = true
        mContext = context

        inflateLayout()
        btnPlay = this.findViewById(R.id.button)

        btnPlay!!.setBackgroundResource(R.mipmap.btn_yy_play)
        // The lambda reads mediaPlayerUtils when it is tapped, not now, so the player created
        // further down this method is already in place by the first tap.
        btnPlay!!.setOnClickListener {
            if (mediaPlayerUtils!!.player != null) {
                try {
                    if (mediaPlayerUtils!!.isPlaying) {
                        mediaPlayerUtils!!.pause()
                        setIsPlaying(false)
                    } else {
                        mediaPlayerUtils!!.play()
                        setIsPlaying(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        mediaPlayerUtils = AudioPlayer2()
        mediaPlayerUtils!!.player!!
                .setOnPreparedListener {}

        mediaPlayerUtils!!.player!!
                .setOnCompletionListener {
                    setIsPlaying(false)
                }
        // Returning false lets MediaPlayer go on to call the completion listener, which resets the
        // button image as well.
        mediaPlayerUtils!!.player!!
                .setOnErrorListener { _, _, _ ->
                    setIsPlaying(false)
                    false
                }

    }

    fun inflateLayout() {
        View.inflate(context, R.layout.audioplayer, this)
    }

    fun release() {
        mediaPlayerUtils!!.stop()
    }

    fun setDataSource(uri: Uri?) {
        this.mUri = uri;
        try {
            mediaPlayerUtils?.load(mContext, uri)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Swaps the button image: the stop image while playing, the play image otherwise.
     */
    fun setIsPlaying(isPlaying: Boolean) {
        mediaPlayerUtils!!.isPlaying = false
        if (isPlaying) {
            btnPlay!!.setBackgroundResource(R.mipmap.btn_yy_stop)
        } else {
            btnPlay!!.setBackgroundResource(R.mipmap.btn_yy_play)
        }
    }

    fun setMediaPlayerPrepare(prepare: Boolean) {
    }
}
