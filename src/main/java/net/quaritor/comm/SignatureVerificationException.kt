package net.quaritor.comm

/**
 * Thrown when exception occurred while verifying a signature.
 */
class SignatureVerificationException : SecurityException {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}
