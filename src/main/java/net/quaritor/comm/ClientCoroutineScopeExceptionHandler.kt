/*
 * Coroutine exception handler that only logs each uncaught exception as an error on the client
 * logger; it ignores the context and never rethrows.
 */
package net.quaritor.comm

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class ClientCoroutineScopeExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        CommClient.LOGGER.error("Uncaught Coroutine exception", exception)
    }
}
