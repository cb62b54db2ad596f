package runtime

/**
 * @param message the detail message.
 */
public class RuntimeFailure(
    message: String? = null
) : RuntimeException(message) {
}
