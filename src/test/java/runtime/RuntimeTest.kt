/*
 * Checks the runtime package's Version, Outcome and pairOf helpers. Versions order by components,
 * so 2.0.0 beats 1.255.255, 256 is refused in any component, and CURRENT prints as 1.4.32. An
 * Outcome built from failure(error) is a failure, and failure(error) equals
 * Outcome.Failure(error).
 */
package runtime

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RuntimeTest {

    @Test
    fun versionsCompareByTheirComponents() {
        assertTrue(Version(1, 4, 32) > Version(1, 4, 31))
        assertTrue(Version(2, 0, 0) > Version(1, 255, 255))
        assertEquals(Version(1, 4, 32), Version.CURRENT)
        assertEquals("1.4.32", Version.CURRENT.toString())
    }

    @Test(expected = IllegalArgumentException::class)
    fun versionRefusesComponentsOutOfRange() {
        Version(1, 256, 0)
    }

    @Test
    fun outcomesAndPairs() {
        val error = IllegalStateException("x")
        assertTrue(Outcome<String>(failure(error)).isFailure)
        assertFalse(Outcome<String>("ok").isFailure)
        assertEquals(Outcome.Failure(error), failure(error))
        assertEquals("(1, a)", (1 pairOf "a").toString())
    }
}
