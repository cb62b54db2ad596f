/*
 * Drives one MediaPlayer from background threads. load sets the data source and, on the first
 * call, prepares. play runs startPlayback, which sets the source again after a reset, prepares if
 * no prepare was claimed, then polls ready every 100 ms before starting. pause and stop each run
 * on their own thread. Any failure calls reset, which clears ready and sets needsReset so the next
 * startPlayback sets the source again.
 */
package app.media

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri

open class AudioPlayer2 {

    val player: MediaPlayer = MediaPlayer().apply {
        setAudioStreamType(AudioManager.STREAM_MUSIC)
    }

    @Volatile
    private var needsReset = false
    var isPrepared = false
    private var stopped = false
    private var ready = false
    var isPlaying = false
    var context: Context? = null
        private set
    private var uri: Uri? = null

    fun reset() {
        // Volatile because startPlayback polls this flag from another thread while waiting.
        needsReset = true
        ready = false
        try {
            player.reset()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun load(context: Context?, uri: Uri?) {
        if (context == null || uri == null) return
        this.context = context
        this.uri = uri
        // isPrepared is claimed before the thread starts, so startPlayback does not begin a second
        // prepare while this one runs.
        val prepareHere = !isPrepared
        isPrepared = true
        Thread {
            try {
                player?.run {
                    setDataSource(this@AudioPlayer2.context!!, uri)
                    if (prepareHere) {
                        player?.prepare()
                        ready = true
                    }
                }
            } catch (ex: Exception) {
                reset()
                ex.printStackTrace()
            }
        }.start()
    }

    fun play() {
        Thread { startPlayback() }.start()
    }

    fun startPlayback() {
        isPlaying = true
        try {
            if (needsReset) {
                needsReset = false
                player.setDataSource(context!!, uri!!)
                isPrepared = false
            }
            if (!isPrepared) {
                isPrepared = true
                player?.run {
                    prepare()
                    ready = true
                }
            }
            // Wait until a prepare running on another thread has finished.
            while (!ready) {
                // After a reset during the wait, playback restarts from the top so the source is
                // set and prepared again.
                if (needsReset) return startPlayback()
                Thread.sleep(100)
            }
            // Only stop sets stopped, so after stop a later play prepares but does not start.
            if (!stopped) player?.start()
        } catch (ex: Exception) {
            reset()
            ex.printStackTrace()
        }
    }

    fun pause() {
        if (player != null) Thread {
            isPlaying = false
            try {
                player.pause()
            } catch (ex: Exception) {
                reset()
                ex.printStackTrace()
            }
        }.start()
    }

    fun stop() {
        stopped = true
        if (player != null) Thread {
            isPlaying = false
            try {
                player.stop()
            } catch (ex: Exception) {
                reset()
                ex.printStackTrace()
            }
        }.start()
    }

    companion object

}
