package app.detail

// Shows the sleep timer that has been chosen, from the time it was set.
interface DetailCallback {
    fun selectTiming(lastViewedTime: Long)
}
