package app.coroutines.handler

import app.coroutines.context.BaseContextElement

/**
 * Representing the abstract base level of the handler dispatcher.
 */
sealed class HandlerDispatcherBase : BaseContextElement() {
}
