package app.ranges

import java.util.NoSuchElementException
import kotlin.collections.IntIterator

/**
 * An iterator over a progression of values of type `Int`.
 * @property step the number by which the value is incremented on each step.
 */
class IntProgressionIterator(first: Int, last: Int, private val step: Int) : IntIterator() {
    private val finalElement = last
    /**
     * An empty progression starts with hasNext false.
     */
    private var hasNext: Boolean = if (step > 0) first <= last else first >= last
    /**
     * For an empty progression, next is set to finalElement, so the first nextInt throws.
     */
    private var next = if (hasNext) first else finalElement

    /**
     * Returns `true` if the iterator has more elements.
     */
    override fun hasNext(): Boolean = hasNext

    /**
     * Returns the next element in the iteration.
     */
    override fun nextInt(): Int {
        val value = next
        // Stopping relies on equality with last, so last must be reachable from first in whole
        // steps; otherwise next runs past it.
        if (value == finalElement) {
            if (!hasNext) throw NoSuchElementException()
            hasNext = false
        } else {
            next += step
        }
        return value
    }
}
