package net.quaritor.mobicontrol.shareddevice.authenticator

/**
 * Interface for a login app
 */
interface AuthenticatorAdapter {

    /**
     * Connect to an authenticator app, via an authenticator adapter.
     * @param authenticationListener listener to receive authenticator connection events
     */
    @Throws(AuthenticationException::class)
    fun connect(authenticationListener: AuthenticationListener)

    /**
     * Disconnect from an authenticator adapter.
     */
    @Throws(AuthenticationException::class)
    fun disconnect()

    /**
     * Get user data from authenticator
     * @return user data
     */
    @Throws(AuthenticationException::class)
    fun getUserData(): UserDataModel?
}
