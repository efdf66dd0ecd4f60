/*
 * Logs every uncaught coroutine exception passed to it as an error and does nothing else, so a
 * failing coroutine is recorded but not rethrown.
 */
package net.quaritor.comm

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class ControllingCoroutineScopeExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        CommClient.LOGGER.error("Uncaught Coroutine exception", exception)
    }
}
