/*
 * Represents a three-part version as one packed int, built as major shl 16 plus minor shl 8 plus
 * patch. For example, 1.4.32 gives 65536 + 1024 + 32 = 66592. Ordering, equality and hashing all
 * use that code alone, and CURRENT is built from CurrentVersionValue.
 */
package runtime

/**
 * A version made of major, minor and patch components, each in the range 0..255.
 */
class Version(
    private val major: Int,
    private val minor: Int,
    private val patch: Int
) : Comparable<Version> {

    companion object {
        @JvmField
        val CURRENT = CurrentVersionValue.get()
    }

    private val code = encode(major, minor, patch)

    /**
     * The largest possible code is 16777215, so the subtraction cannot overflow.
     */
    override fun compareTo(other: Version) = code - other.code

    override fun equals(other: Any?): Boolean = (other as? Version)?.let { code == it.code } == true

    override fun hashCode(): Int = code

    override fun toString(): String = "$major.$minor.$patch"

    private fun encode(major: Int, minor: Int, patch: Int): Int {
        // Out-of-range parts throw IllegalArgumentException while the object is being constructed.
        require(major in 0..255 && minor in 0..255 && patch in 0..255) {
            "Version components are out of range: $major.$minor.$patch"
        }

        return (major shl 16) + (minor shl 8) + patch
    }
}

private object CurrentVersionValue {
    @JvmStatic
    fun get(): Version = Version(1, 4, 32)
}
