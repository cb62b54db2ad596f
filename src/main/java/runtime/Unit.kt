package runtime

/**
 * The type with only one value: the Unit object.
 */
public object Unit {
    /**
     * Prints the same text as the standard library's Unit.
     */
    override fun toString(): String = "kotlin.Unit"
}
