/*
 * Waits the reconnect timeout, then reconnects while holding the client's controlling mutex,
 * serializing it with other lock holders.
 */
package net.quaritor.comm

import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal class ReconnectDelayAction(
    private val reconnectingTimeoutMs: Long,
    private val client: CommClient) {
    suspend operator fun invoke() {
        delay(reconnectingTimeoutMs)
        client.controllingMutex.withLock {
            client.connectInternal()
        }
    }
}
