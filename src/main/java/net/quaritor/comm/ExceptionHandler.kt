package net.quaritor.comm

/**
 * Receives communication errors so that implementations can choose a recovery for each kind.
 */
interface ExceptionHandler {

    /** Handler for signature verification exceptions.  */
    fun onSignatureVerificationException(exception: SignatureVerificationException)

    /**
     * Handler for mux subscriber not found exceptions.
     * Can be used to fix and restart the subscriber that has to exist.
     */
    fun onMuxSubscriberNotFound(destination: String)
}
