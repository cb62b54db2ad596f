/*
 * Checks Kotlin standard-library ranges and coercion: until leaves out its end and yields an empty
 * range when reversed, downTo and stepped progressions produce the listed values, and coerceIn
 * clamps into its bounds but rejects a minimum above its maximum.
 */
package app.ranges

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class RangesTest {

    /**
     * Walks the progression's own iterator, so its step and direction show in the list.
     */
    private fun IntProgression.values(): List<Int> = iterator().asSequence().toList()

    @Test
    fun rangesAndProgressionsYieldTheirValues() {
        assertEquals(listOf(2, 3, 4), (2 until 5).values())
        assertTrue((5 until 5).isEmpty())
        assertEquals(IntRange.EMPTY, 7 until 3)
        assertEquals(listOf(5, 4, 3), (5 downTo 3).values())
        // From 10 by -3: 10, 7, 4; the next value, 1, falls below 3.
        assertEquals(listOf(10, 7, 4), IntProgression.fromClosedRange(10, 3, -3).values())
        assertEquals(listOf(1, 4, 7), IntProgression.fromClosedRange(1, 9, 3).values())
    }

    @Test
    fun coercionKeepsValuesInBounds() {
        assertEquals(3, 9.coerceIn(1, 3))
        assertEquals(1, (-2).coerceIn(1, 3))
        assertEquals(4, 2.coerceAtLeast(4))
        assertEquals(2, 8.coerceAtMost(2))
    }

    @Test(expected = IllegalArgumentException::class)
    fun coercionRefusesAnEmptyRange() {
        5.coerceIn(3, 1)
    }
}
