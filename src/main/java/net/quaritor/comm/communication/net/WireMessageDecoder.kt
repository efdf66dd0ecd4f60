/*
 * Declares the step that turns one framed SotiDataBuffer into a CommMsgBase, given a
 * SignatureVerifier; it may return null.
 */
package net.quaritor.comm.communication.net

import java.io.IOException

import net.quaritor.comm.CommMsgBase
import net.quaritor.comm.SignatureVerificationException
import net.quaritor.comm.SignatureVerifier
import net.quaritor.comm.misc.SotiDataBuffer

internal interface WireMessageDecoder {
    @Throws(IOException::class, SignatureVerificationException::class)
    fun process(data: SotiDataBuffer, signatureVerifier: SignatureVerifier): CommMsgBase?
}
