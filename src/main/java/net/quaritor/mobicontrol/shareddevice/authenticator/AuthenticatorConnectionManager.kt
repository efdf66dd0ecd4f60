package net.quaritor.mobicontrol.shareddevice.authenticator

/**
 * Class to connect to authenticator app.
 */
interface AuthenticatorConnectionManager {
    /**Initialize authenticator manager*/
    fun initialize()

    /**Authenticate user/device*/
    @Throws(AuthenticationException::class)
    fun authenticate()
}
