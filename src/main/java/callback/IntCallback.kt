/*
 * Reports a chosen position as an Int to a single listener method.
 */
package callback

interface IntCallback {
    fun onSelected(position: Int)
}
