/*
 * A three-argument function contract with contravariant inputs and a covariant result, like
 * BiFunction.
 */
package app.func

interface TriFunction<in P1, in P2, in P3, out R> {
    fun apply(first: P1, second: P2, third: P3): R
}
