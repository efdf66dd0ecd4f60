/*
 * Implements both comm exception callbacks as no-ops, so these errors are ignored.
 */
package net.quaritor.vpn

import net.quaritor.comm.ExceptionHandler
import net.quaritor.comm.SignatureVerificationException

class CommExceptionHandler : ExceptionHandler {
    override fun onMuxSubscriberNotFound(destination: String) = Unit

    override fun onSignatureVerificationException(exception: SignatureVerificationException) = Unit
}
