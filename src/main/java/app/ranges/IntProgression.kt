package app.ranges

/**
 * A progression of values of type `Int`, from [first] to [last] in steps of [step].
 * [last] is the last value actually reached, so [IntProgressionIterator] stops on it.
 */
public open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int> {
    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
    }

    val first: Int = start

    val last: Int = lastElement(start, endInclusive, step)

    override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

    open fun isEmpty(): Boolean = if (step > 0) first > last else first < last

    public companion object {
        public fun fromClosedRange(rangeStart: Int, rangeEnd: Int, step: Int): IntProgression =
            IntProgression(rangeStart, rangeEnd, step)

        private fun lastElement(start: Int, end: Int, step: Int): Int {
            if (step > 0 && start >= end || step < 0 && start <= end) return end
            val span = Math.abs(end.toLong() - start.toLong()) % Math.abs(step.toLong())
            return if (step > 0) (end - span).toInt() else (end + span).toInt()
        }
    }
}
