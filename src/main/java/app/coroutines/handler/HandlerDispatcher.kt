package app.coroutines.handler

import android.os.Handler
import android.os.Looper
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

class HandlerDispatcher private constructor(
    /**
     * The Android handler backing this dispatcher.
     */
    private val handler: Handler,

    /**
     * Optional name used by toString.
     */
    private val name: String?,

    /**
     * Is this HandlerDispatcher immediate?
     */
    private val immediate: Boolean

) : HandlerDispatcherBase() {

    /**
     * `this` when this HandlerDispatcher is immediate;
     * otherwise an immediate HandlerDispatcher with the same handler and name.
     */
    @Volatile
    private var _immediate: HandlerDispatcher? = if (immediate) this else null

    init {
        // The immediate twin's own constructor sets _immediate to itself, so this creates exactly
        // one extra instance and never recurses further.
        _immediate = _immediate ?: HandlerDispatcher(handler, name, true)
    }

    constructor(handler: Handler, name: String?) : this(handler, name, false) {
    }

    /**
     * Resumes the continuation on the handler's thread; an immediate dispatcher already on that
     * thread resumes it in place.
     */
    override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
        object : Continuation<T> {
            override val context: CoroutineContext get() = continuation.context
            override fun resumeWith(result: Result<T>) {
                if (immediate && Looper.myLooper() == handler.looper) continuation.resumeWith(result)
                else handler.post { continuation.resumeWith(result) }
            }
        }

    /**
     * We say two HandlerDispatchers are same if they both use the same handler.
     */
    override fun equals(other: Any?): Boolean {
        // Name and immediate flag are ignored, so a dispatcher equals its immediate twin.
        return other is HandlerDispatcher && other.handler === handler
    }

    override fun hashCode(): Int {
        // Identity hash matches the identity comparison in equals.
        return System.identityHashCode(handler)
    }

    /**
     * An immediate dispatcher without a name prints just the handler, with no immediate marker.
     */
    override fun toString(): String = name?.run {
        if (immediate) "$name [immediate]" else name
    }?: handler.toString()
}
