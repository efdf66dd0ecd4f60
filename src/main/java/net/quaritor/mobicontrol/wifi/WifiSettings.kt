/*
 * Holds one Wi-Fi network's configuration as immutable values: SSID and version id, security, EAP
 * and phase-2 methods, credentials, CA and user certificate references, proxy fields kept as
 * strings, and the MAC randomization value. Every field has a default, so a no-argument instance
 * carries WiFiSecurity.NONE, WifiProxyMode.NONE and empty strings. Value equality, hashing and
 * text form are written by hand rather than generated, and the text form can be logged without
 * exposing the password.
 */
package net.quaritor.mobicontrol.wifi

import android.annotation.SuppressLint

/**
 * Basic Wi-Fi settings without API dependencies
 */
@Suppress("TooManyFunctions")
open class WifiSettings @SuppressLint("ParcelCreator") constructor(
        val ssid: String = "",
        val configurationVersionId: String = "",
        val wifiSecurity: WiFiSecurity = WiFiSecurity.NONE,
        val user: String = "",
        val password: String? = null,
        val caCertificateIssuer: String? = null,
        val caCertificateSn: String? = null,
        val proxyMode: WifiProxyMode = WifiProxyMode.NONE,
        val proxyAddress: String = "",
        val proxyPort: String = "",
        val proxyPacURL: String = "",
        val proxyExcludeList: String = "",
        val isOpportunisticKeyCachingOn: Boolean = true,
        val isAutoConnect: Boolean = false,
        val phase2Auth: WifiPhase2Auth = WifiPhase2Auth.NONE,
        val eapMethod: WifiEapMethod = WifiEapMethod.NONE,
        val userCertificateIssuer: String? = null,
        val userCertificateSn: String? = null,
        val anonymousIdentity: String? = null,
        val domainSuffixMatch: String? = null,
        val disableMacRandomization: Int = 0
) {

    /**
     * Both issuer and serial must be non-null; empty strings still count, so issuer "" with serial
     * "01" reports true.
     */
    fun hasCaCert(): Boolean = caCertificateIssuer != null && caCertificateSn != null

    /**
     * Same rule as hasCaCert, applied to the user certificate pair.
     */
    fun hasUserCert(): Boolean = userCertificateIssuer != null && userCertificateSn != null

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other == null -> false
            // Requires an exact class match, so a subclass instance never equals a plain
            // WifiSettings, even with identical fields.
            javaClass != other.javaClass -> false

            else -> {
                other as WifiSettings

                // Fields are checked in turn and the first mismatch returns false.
                // isOpportunisticKeyCachingOn and isAutoConnect are never compared, so two
                // settings differing only in those flags are equal.
                if (configurationVersionId != other.configurationVersionId) false
                else if (eapMethod != other.eapMethod) false
                else if (wifiSecurity != other.wifiSecurity) false
                else if (password != other.password) false
                else if (phase2Auth != other.phase2Auth) false
                else if (ssid != other.ssid) false
                else if (user != other.user) false
                else if (anonymousIdentity != other.anonymousIdentity) false
                else if (userCertificateIssuer != other.userCertificateIssuer) false
                else if (userCertificateSn != other.userCertificateSn) false
                else if (caCertificateIssuer != other.caCertificateIssuer) false
                else if (caCertificateSn != other.caCertificateSn) false
                else if (proxyMode != other.proxyMode) false
                else if (proxyAddress != other.proxyAddress) false
                else if (proxyPort != other.proxyPort) false
                else if (proxyPacURL != other.proxyPacURL) false
                else if (proxyExcludeList != other.proxyExcludeList) false
                else if (domainSuffixMatch != other.domainSuffixMatch) false
                else if (disableMacRandomization != other.disableMacRandomization) false
                else true
            }
        }
    }

    /**
     * Uses a 31-multiplier hash over exactly the fields equals compares, in a different order, so
     * equal objects always hash alike; it also leaves out the two flags equals ignores.
     */
    override fun hashCode(): Int {
        var result = ssid.hashCode()
        result = 31 * result + wifiSecurity.hashCode()
        result = 31 * result + eapMethod.hashCode()
        result = 31 * result + phase2Auth.hashCode()
        result = 31 * result + user.hashCode()
        // Each nullable field adds 0 when null, matching equals treating two nulls as equal.
        result = 31 * result + (password?.hashCode() ?: 0)
        result = 31 * result + configurationVersionId.hashCode()
        result = 31 * result + (anonymousIdentity?.hashCode() ?: 0)
        result = 31 * result + (userCertificateIssuer?.hashCode() ?: 0)
        result = 31 * result + (userCertificateSn?.hashCode() ?: 0)
        result = 31 * result + (caCertificateIssuer?.hashCode() ?: 0)
        result = 31 * result + (caCertificateSn?.hashCode() ?: 0)
        result = 31 * result + proxyMode.hashCode()
        result = 31 * result + proxyAddress.hashCode()
        result = 31 * result + proxyPort.hashCode()
        result = 31 * result + proxyPacURL.hashCode()
        result = 31 * result + proxyExcludeList.hashCode()
        // Kotlin's nullable hashCode extension returns 0 here when domainSuffixMatch is null.
        result = 31 * result + domainSuffixMatch.hashCode()
        // The Int is added directly, so values 0 and 1 change the result by exactly 1.
        result = 31 * result + disableMacRandomization

        return result
    }

    /**
     * The password always appears as four asterisks, whether set or null. Other fields are written
     * verbatim, with null values printed as "null".
     */
    override fun toString(): String {
        return "WifiSettings{" +
                "ssid='" + ssid + '\'' +
                ", wifiSecurity=" + wifiSecurity +
                ", eapMethod=" + eapMethod +
                ", phase2Auth=" + phase2Auth +
                ", user='" + user + '\'' +
                ", password='****'" +
                ", configurationVersionId='" + configurationVersionId + '\'' +
                ", anonymousIdentity='" + anonymousIdentity + '\'' +
                ", user certificate = [" + userCertificateIssuer + "," + userCertificateSn + "]" +
                ", ca certificate = [" + caCertificateIssuer + "," + caCertificateSn + "]" +
                ", proxyMode='" + proxyMode + '\'' +
                ", proxyAddress='" + proxyAddress + '\'' +
                ", proxyPort='" + proxyPort + '\'' +
                ", proxyPacURL='" + proxyPacURL + '\'' +
                ", proxyExcludeList='" + proxyExcludeList + '\'' +
                ", domainSuffixMatch='" + domainSuffixMatch + '\'' +
                ", disableMacRandomization='" + disableMacRandomization + '\'' +
                '}'
    }

    /**
     * Always returns 0 and reads no state.
     */
    @Suppress("Detekt.EmptyFunctionBlock")
    fun describeContents() = 0
}
