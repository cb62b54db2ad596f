/*
 * Receives one Int value through a single callback that returns nothing.
 */
package callback

interface IntHandler {
    fun onIntValue(value: Int)
}
