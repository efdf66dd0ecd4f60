/*
 * Holds one subscriber's handle types, callback and caller package, plus a job and a channel that
 * can be set after construction.
 */
package net.quaritor.comm.mux

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import net.quaritor.comm.misc.SotiDataBuffer

data class CommMuxSubscriber(
        val handleTypes: Set<Int>,
        val callback: CommMuxCallback,
        val callerPackage: String,
        var processJob: Job? = null,
        var incomingChannel: Channel<SotiDataBuffer>? = null) {

    /**
     * Prints only the caller package, not the callback, job or channel.
     */
    override fun toString(): String {
        return "Subscriber [$callerPackage]"
    }
}
