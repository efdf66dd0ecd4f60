/*
 * Callbacks for authenticator connection changes and user login or logout.
 */
package net.quaritor.mobicontrol.shareddevice.authenticator

interface AuthenticationListener {
    fun onConnected()
    fun onConnectionFailed()
    fun onDisconnected()
    fun onLogin()
    fun onLogout()
}
