package net.quaritor.vpn

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import net.quaritor.vpn.util.DispatcherProvider

/** Runs "main" work in place, so a test blocked on the Robolectric main thread cannot deadlock. */
class TestDispatchers : DispatcherProvider {
    override fun main(): CoroutineDispatcher = Dispatchers.Unconfined
    override fun mainImmediate(): CoroutineDispatcher = Dispatchers.Unconfined
    override fun default(): CoroutineDispatcher = Dispatchers.Default
    override fun io(): CoroutineDispatcher = Dispatchers.IO
    override fun unconfined(): CoroutineDispatcher = Dispatchers.Unconfined
    override fun singleThreaded(name: String): CoroutineDispatcher = Dispatchers.IO.limitedParallelism(1)
}
