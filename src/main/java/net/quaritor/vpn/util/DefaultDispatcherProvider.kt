/*
 * Binds each DispatcherProvider role to the matching standard kotlinx.coroutines dispatcher, so
 * production code gets the real Main, Default, IO and Unconfined pools.
 */
package net.quaritor.vpn.util

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.newSingleThreadContext

class DefaultDispatcherProvider : DispatcherProvider {
    override fun main(): MainCoroutineDispatcher = Dispatchers.Main
    /**
     * The immediate variant runs the block in place when already on the main thread instead of
     * posting it again.
     */
    override fun mainImmediate(): CoroutineDispatcher = Dispatchers.Main.immediate
    override fun default(): CoroutineDispatcher = Dispatchers.Default
    override fun io(): CoroutineDispatcher = Dispatchers.IO
    override fun unconfined(): CoroutineDispatcher = Dispatchers.Unconfined
    /**
     * Each call starts a new dedicated thread; the returned dispatcher owns it, so callers must
     * close it when done or the thread stays alive.
     */
    override fun singleThreaded(name: String): CoroutineDispatcher = newSingleThreadContext(name)
}
