/*
 * Declares the connection-state and data-received events that a mux subscriber receives.
 */
package net.quaritor.comm.mux

import android.os.RemoteException

interface CommMuxCallback {
    fun onConnecting()
    fun onConnected()
    fun onDisconnected()
    @Throws(RemoteException::class)
    fun onBufferRead(data: ByteArray, offset: Int, length: Int)
}
