package net.quaritor.comm

import javax.inject.Provider
import net.quaritor.comm.communication.net.MCWireMessageDecoder
import net.quaritor.ssl.DefaultHostnameVerifier
import net.quaritor.ssl.DelegatingTrustChecker

object ServiceLocator {

    /**
     * Returns new instance of [DelegatingTrustChecker] that does proper SSL check for the server.
     *
     * @param tlsSettingsProvider provides [KeyStore] to check the server certificate against.
     */
    fun getDelegatingTrustChecker(tlsSettingsProvider: TlsSettingsProvider) =
            DelegatingTrustChecker(
                tlsSettingsProvider,
                DefaultHostnameVerifier(tlsSettingsProvider)
            )

    /**
     * Returns new instance of [MCWireMessageDecoder].
     *
     * @param commMessages collection of registered [CommMsgBase]
     */
    fun getWireMessageDecoder(commMessages: Map<Int, @JvmSuppressWildcards Provider<CommMsgBase>>) =
            MCWireMessageDecoder(commMessages)
}
