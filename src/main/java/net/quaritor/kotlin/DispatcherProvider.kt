package net.quaritor.kotlin

import kotlinx.coroutines.CoroutineDispatcher

/**
 * The coroutine dispatchers the agent's code runs on, injectable so that tests can swap them.
 */
interface DispatcherProvider {
    fun default(): CoroutineDispatcher

    fun io(): CoroutineDispatcher
}
