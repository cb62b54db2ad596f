/*
 * Wraps System.getProperty for string and boolean reads.
 */
package app.system

/**
 * Reads system properties; a SecurityException yields the fallback value.
 */
object SystemProperties {
    /**
     * Returns null both when the property is unset and when access is denied.
     */
    fun getSystemProperty(propertyName: String): String? {
        return try {
            java.lang.System.getProperty(propertyName)
        }
        catch (e: SecurityException) {
            null
        }
    }

    fun getBooleanProperty(propertyName: String, defaultValue: Boolean): Boolean {
        var b = defaultValue
        try {
            val property: String? = java.lang.System.getProperty(propertyName)
            if (property != null) {
                // Only "true", in any letter case, parses as true, so a set value such as "yes"
                // replaces the default with false.
                b = java.lang.Boolean.parseBoolean(property)
            }
        }
        catch (unused: java.lang.SecurityException) {
            return b
        }
        return b
    }

    init {
        Runtime.getRuntime().availableProcessors()
    }
}
