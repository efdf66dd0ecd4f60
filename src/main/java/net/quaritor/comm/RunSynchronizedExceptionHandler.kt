/*
 * A coroutine exception handler that logs each uncaught exception through CommClient's logger at
 * error level and does nothing else.
 */
package net.quaritor.comm

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class RunSynchronizedExceptionHandler(key: CoroutineExceptionHandler.Key):
    AbstractCoroutineContextElement(key),
    CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        CommClient.LOGGER.error("Uncaught exception in runSynchronized Coroutine.", exception)
    }
}
