package app.media

/**
 * Told by the audio player view when play is pressed, with the player's source URL.
 */
interface AudioClickListener {
    fun onAudioClick(url: String?)
}
