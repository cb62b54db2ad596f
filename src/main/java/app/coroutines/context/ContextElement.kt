/*
 * Base coroutine context element stored under the ContinuationInterceptor key that is also an
 * interceptor itself. Adding a subclass to a context therefore replaces any other dispatcher
 * there.
 */
package app.coroutines.context

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

abstract class ContextElement: AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {

    /**
     * Looks up an element by key the way a continuation interceptor does.
     */
    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        return super<ContinuationInterceptor>.get(key)
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // Delegates to the interceptor's version, which also handles polymorphic keys.
        return super<ContinuationInterceptor>.minusKey(key)
    }

    override fun toString(): String {
        return "${this::class.java.simpleName}@${Integer.toHexString(hashCode())}"
    }
}
