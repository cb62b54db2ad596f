/*
 * A two-argument function contract whose inputs are contravariant and whose result is covariant.
 */
package app.func

interface BiFunction<in P1, in P2, out R> {
    fun apply(first: P1, second: P2): R
}
