/*
 * Groups an optional private key, X509 certificate and alias; each defaults to null when omitted.
 */
package net.quaritor.mobicontrol.cert

import java.security.PrivateKey
import java.security.cert.X509Certificate

data class ClientCertificateParams(val privateKey: PrivateKey? = null,
                                   val certificate: X509Certificate? = null,
                                   val alias: String? = null)
