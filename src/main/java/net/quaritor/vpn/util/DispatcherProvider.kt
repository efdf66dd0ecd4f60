/*
 * Lets callers ask for coroutine dispatchers by role, so an implementation can swap which
 * dispatcher backs each role.
 */
package net.quaritor.vpn.util

import kotlinx.coroutines.CoroutineDispatcher

interface DispatcherProvider {
    fun main(): CoroutineDispatcher
    fun mainImmediate(): CoroutineDispatcher
    fun default(): CoroutineDispatcher
    fun io(): CoroutineDispatcher
    fun unconfined(): CoroutineDispatcher
    fun singleThreaded(name: String): CoroutineDispatcher
}
