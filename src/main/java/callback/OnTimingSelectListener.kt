package callback

// Row chosen in the text-to-speech sleep-timer list.
interface OnTimingSelectListener {
    fun adjustTiming(position: Int)
}
