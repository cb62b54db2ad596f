package app.collections

/**
 * Shared zero-length array returned for every empty collection, so callers may get the same
 * instance each time.
 */
private val EMPTY = arrayOfNulls<Any>(0)

public fun Collection<*>.toArray(): Array<Any?> {
    val thisSize = size
    if (thisSize == 0) return EMPTY
    val iterator = iterator()
    // The reported size can be nonzero while the iterator yields nothing; the result is then the
    // shared empty array.
    if (!iterator.hasNext()) return EMPTY
    var result = arrayOfNulls<Any?>(thisSize)
    var index = 0
    while (true) {
        result[index] = iterator.next()
        if (++index >= result.size) {
            if (!iterator.hasNext()) return result
            // More elements than expected: grow by about half, capped just below Int.MAX_VALUE
            var newSize = (index * 3 + 1) ushr 1
            // When index * 3 + 1 wraps past 32 bits, newSize is not larger than index, so the cap
            // is used. Normally index 4 grows to 13 ushr 1 = 6.
            if (newSize <= index) {
                if (index >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // Fewer elements than size reported, so trim to the count actually read.
            return result.copyOf(index)
        }
    }
}


/**
 * Copies this collection into [forArray] if it fits, otherwise into a new array
 * of the same component type. If [forArray] is used and has room left, the slot
 * after the last element is set to `null`.
 */
internal fun Collection<*>.toArrayOfType(forArray: Array<Any?>): Array<Any?> {
    val thisSize = size
    if (thisSize == 0) {
        // An empty collection still writes null into the first slot of a non-empty forArray.
        if (forArray.isNotEmpty()) forArray[0] = null
        return forArray
    }
    val iterator = iterator()
    if (!iterator.hasNext()) {
        if (forArray.isNotEmpty()) forArray[0] = null
        return forArray
    }
    // The new array keeps forArray's runtime component type, so a String array input gives a
    // String array back.
    var array: Array<Any?> = if (thisSize <= forArray.size) forArray else java.lang.reflect.Array.newInstance(
        forArray.javaClass.componentType,
        thisSize
    ) as Array<Any?>

    var index = 0
    while (true) {
        array[index] = iterator.next()
        if (++index >= array.size) {
            if (!iterator.hasNext()) return array
            // More elements than expected: grow by about half, capped just below Int.MAX_VALUE
            var newSize = (index * 3 + 1) ushr 1
            if (newSize <= index) {
                if (index >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            array = array.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // Null follows the last element only when forArray was reused and has slots left over.
            if (array === forArray) {
                forArray[index] = null // null-terminate
                return forArray
            }
            return array.copyOf(index) // trim size
        }
    }
}
