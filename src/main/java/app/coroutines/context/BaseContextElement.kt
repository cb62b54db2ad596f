/*
 * Adds no members and inherits ContextElement's interceptor key and lookups.
 */
package app.coroutines.context

abstract class BaseContextElement : ContextElement()
