// Stand-in for the agent's comm mux service (ICommMuxService, bound with net.quaritor.comm.START_SERVICE)
// and for the server behind it: buffers the app sends are kept in [sent]; [deliver] passes a buffer
// from the "server" to the app, as the agent does with mux messages for a subscriber.
package net.quaritor.stubs.agent

import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import net.quaritor.comm.ICommMuxCallback
import net.quaritor.comm.ICommMuxService

class AgentMuxService : ICommMuxService.Stub() {
    @Volatile
    private var callback: ICommMuxCallback? = null

    /** Buffers the app sent to the server, in order. */
    val sent: MutableList<ByteArray> = CopyOnWriteArrayList()

    /** Message types the app subscribed to. */
    @Volatile
    var handleTypes: ByteArray = ByteArray(0)

    override fun connectCommService(settings: ByteArray?, callback: ICommMuxCallback?): String {
        handleTypes = settings ?: ByteArray(0)
        this.callback = callback
        callback?.onConnecting()
        callback?.onConnected()
        return UUID.randomUUID().toString()
    }

    override fun disconnectCommService(uuid: String?): Int {
        callback?.onDisconnected()
        callback = null
        return 0
    }

    override fun sendBuffer(buffer: ByteArray, offset: Int, length: Int): Int {
        sent.add(buffer.copyOfRange(offset, offset + length))
        return 0
    }

    /** Hands a message buffer to the app; false when no app is connected. */
    fun deliver(buffer: ByteArray): Boolean {
        val cb = callback ?: return false
        cb.onBufferRead(buffer, 0, buffer.size)
        return true
    }
}
