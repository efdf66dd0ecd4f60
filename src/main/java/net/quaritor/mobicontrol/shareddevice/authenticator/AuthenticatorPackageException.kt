package net.quaritor.mobicontrol.shareddevice.authenticator

/**
 * The configured authenticator package is missing or could not be queried.
 */
class AuthenticatorPackageException : AuthenticationException {
    constructor(message: String) : super(message)
    constructor(message: String?, throwable: Throwable) : super(message, throwable)
}
