/*
 * Hands out the standard Default dispatcher for CPU work and IO for blocking calls, with no state
 * of its own.
 */
package net.quaritor.kotlin

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject

/**
 * Kotlin's own dispatchers.
 */
class DefaultDispatcherProvider @Inject constructor() : DispatcherProvider {
    override fun default(): CoroutineDispatcher = Dispatchers.Default

    override fun io(): CoroutineDispatcher = Dispatchers.IO
}
