package runtime

/**
 * Thrown when an application has tried to cast an object to a subclass or an interface
 * that the object does not implement.
 *
 * @param message the detail message.
 */
public open class TypeCastException(message: String?) : ClassCastException(message) {
}
