package listener

// Reading mode chosen on the article screen; 0 is the default mode.
interface OnModeSelectListener {
    fun onModeSelected(mode: Int)
}
