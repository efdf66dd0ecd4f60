/*
 * Authentication failure type, open for subclasses, carrying a message and optionally an
 * underlying cause.
 */
package net.quaritor.mobicontrol.shareddevice.authenticator

import net.quaritor.mobicontrol.MobiControlException

open class AuthenticationException : MobiControlException {
    constructor(message: String) : super(message)
    constructor(message: String?, throwable: Throwable) : super(message, throwable)
}
