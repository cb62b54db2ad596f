package runtime

/**
 * Wraps [exception] into an [Outcome.Failure] value.
 */
fun failure(exception: Throwable): Any {
    // Returns Any so the result can be stored as an Outcome's raw value.
    return Outcome.Failure(exception)
}
