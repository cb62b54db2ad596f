package runtime

/**
 * Returns a pair of this value and the specified value [that].
 */
public infix fun <A, B> A.pairOf(that: B): Pair<A, B> = Pair(this, that)
