/*
 * Adapts an ICommMuxCallback to the CommMuxCallback interface by forwarding each event unchanged
 * to the wrapped callback.
 */
package net.quaritor.comm.mux

import android.os.RemoteException
import net.quaritor.comm.ICommMuxCallback

class CallbackPassThrough(private val callback: ICommMuxCallback) : CommMuxCallback {
    override fun onConnecting() = callback.onConnecting()
    override fun onConnected() = callback.onConnected()
    override fun onDisconnected() = callback.onDisconnected()
    /**
     * A RemoteException thrown by the wrapped callback reaches the caller unchanged.
     */
    @Throws(RemoteException::class)
    override fun onBufferRead(data: ByteArray, offset: Int, length: Int) =
            callback.onBufferRead(data, offset, length)
}
