package app.media

object TimeFormatter {

    /**
     * Seconds as minutes and seconds, two digits each: 185 gives "03:05".
     */
    @JvmStatic
    fun formatTime(seconds: Int): String {
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }
}
