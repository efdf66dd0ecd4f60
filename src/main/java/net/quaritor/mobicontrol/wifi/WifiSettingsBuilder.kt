/*
 * Collects Wi-Fi network settings through chained setters and turns them into a WifiSettings
 * object in build. Each setter changes one field of this builder and returns the same builder, so
 * calls can be chained in any order. Fields keep their values across build calls, so one builder
 * can produce several objects that share settings. build can first check that the security mode
 * and the EAP method agree, then passes every field by position to the WifiSettings constructor.
 * Subclasses can read the protected fields and override build.
 */
package net.quaritor.mobicontrol.wifi

import net.quaritor.mobicontrol.util.Assert

/**
 *
 * Fluent Builder pattern object for Wifi settings.
 *
 * @see WifiSettings
 */
open class WifiSettingsBuilder {
    /**
     * Non-null text fields start as empty strings and the nullable ones start as null; build
     * passes whatever is set here when no setter was called.
     */
    protected var ssid = ""
    protected var configurationVersionId = ""
    protected var wifiSecurity = WiFiSecurity.NONE
    protected var user = ""
    /**
     * The field is nullable, but withPassword ignores null, so a password that has been set cannot
     * be cleared back to null through this builder.
     */
    protected var password: String? = null
    protected var caCertificateIssuer: String? = null
    protected var caCertificateSn: String? = null
    protected var proxyMode = WifiProxyMode.NONE
    protected var proxyAddress = ""
    protected var proxyPort = ""
    protected var proxyPacURL = ""
    protected var proxyExcludeList = ""
    protected var isOpportunisticKeyCachingOn = true
    protected var isAutoConnect = false
    protected var phase2Auth = WifiPhase2Auth.NONE
    protected var eapMethod = WifiEapMethod.NONE
    protected var userCertificateIssuer: String? = null
    protected var userCertificateSn: String? = null
    protected var anonymousIdentity: String? = null
    protected var domainSuffixMatch: String? = null
    /**
     * The Int goes to WifiSettings as given; nothing here checks its range.
     */
    protected var disableMacRandomization: Int = 0
    /**
     * Defaults to true, so build runs assertWifiSecurity unless a caller turns the check off with
     * withEapMethodCheckEnabled(false).
     */
    protected var isEapMethodCheckEnabled = true;

    /**
     * A null argument leaves the current value in place (an empty string by default) instead of
     * clearing it. The other setters with a null check follow the same rule.
     */
    fun withSsid(ssid: String?) = run {
        if (ssid != null) {
            this.ssid = ssid
        }
        this@WifiSettingsBuilder
    }

    fun withConfigurationVersionId(configurationVersionId: String?) = run {
        if (configurationVersionId != null) {
            this.configurationVersionId = configurationVersionId
        }
        this@WifiSettingsBuilder
    }

    fun withWifiSecurity(wifiSecurity: WiFiSecurity) = run {
        this.wifiSecurity = wifiSecurity
        this@WifiSettingsBuilder
    }

    fun withUser(user: String?) = run {
        if (user != null) {
            this.user = user
        }
        this@WifiSettingsBuilder
    }


    fun withPassword(password: String?) = run {
        if (password != null) {
            this.password = password
        }
        this@WifiSettingsBuilder
    }


    /**
     * Unlike the null-checked setters, this one stores null, which clears an issuer set earlier.
     * The other certificate setters and the anonymous identity and domain suffix setters work the
     * same way.
     */
    fun withCaCertificateIssuer(caCertificateIssuer: String?) = run {
        this.caCertificateIssuer = caCertificateIssuer
        this@WifiSettingsBuilder
    }

    fun withCaCertificateSn(caCertificateSn: String?) = run {
        this.caCertificateSn = caCertificateSn
        this@WifiSettingsBuilder
    }

    fun withProxyMode(proxyMode: WifiProxyMode) = run {
        this.proxyMode = proxyMode
        this@WifiSettingsBuilder
    }

    fun withProxyAddress(proxyAddress: String?) = run {
        if (proxyAddress != null) {
            this.proxyAddress = proxyAddress
        }
        this@WifiSettingsBuilder
    }


    fun withProxyPort(proxyPort: String?) = run {
        if (proxyPort != null) {
            this.proxyPort = proxyPort
        }
        this@WifiSettingsBuilder
    }

    fun withProxyPacURL(proxyPacURL: String?) = run {
        if (proxyPacURL != null) {
            this.proxyPacURL = proxyPacURL
        }
        this@WifiSettingsBuilder
    }

    fun withProxyExcludeList(proxyExcludeList: String?) = run {
        if (proxyExcludeList != null) {
            this.proxyExcludeList = proxyExcludeList
        }
        this@WifiSettingsBuilder
    }

    fun withOpportunisticKeyCachingOn(isOpportunisticKeyCachingOn: Boolean) = run {
        this.isOpportunisticKeyCachingOn = isOpportunisticKeyCachingOn
        this@WifiSettingsBuilder
    }

    fun withAutoConnect(isAutoConnect: Boolean) = run {
        this.isAutoConnect = isAutoConnect
        this@WifiSettingsBuilder
    }

    fun withPhase2Auth(phase2Auth: WifiPhase2Auth) = run {
        this.phase2Auth = phase2Auth
        this@WifiSettingsBuilder
    }

    fun withEapMethod(eapMethod: WifiEapMethod) = run {
        this.eapMethod = eapMethod
        this@WifiSettingsBuilder
    }

    fun withUserCertificateIssuer(userCertificateIssuer: String?) = run {
        this.userCertificateIssuer = userCertificateIssuer
        this@WifiSettingsBuilder
    }

    fun withUserCertificateSn(userCertificateSn: String?) = run {
        this.userCertificateSn = userCertificateSn
        this@WifiSettingsBuilder
    }

    fun withAnonymousIdentity(anonymousIdentity: String?) = run {
        this.anonymousIdentity = anonymousIdentity
        this@WifiSettingsBuilder
    }

    fun withDomainSuffixMatch(domainSuffixMatch: String?) = run {
        this.domainSuffixMatch = domainSuffixMatch
        this@WifiSettingsBuilder
    }

    fun withEapMethodCheckEnabled(isEapMethodCheckEnabled: Boolean) = run {
        this.isEapMethodCheckEnabled = isEapMethodCheckEnabled
        this@WifiSettingsBuilder
    }

    fun withDisableMacRandomization(disableMacRandomization: Int) = run {
        this.disableMacRandomization = disableMacRandomization
        this@WifiSettingsBuilder
    }


    /**
     * The consistency check runs before the constructor call. The arguments are positional, so
     * their order must match the parameter order of the WifiSettings constructor exactly, or
     * values end up in the wrong fields.
     */
    open fun build() = run {
        if (isEapMethodCheckEnabled) {
            assertWifiSecurity()
        }
        WifiSettings(ssid,
                configurationVersionId,
                wifiSecurity,
                user,
                password,
                caCertificateIssuer,
                caCertificateSn,
                proxyMode,
                proxyAddress,
                proxyPort,
                proxyPacURL,
                proxyExcludeList,
                isOpportunisticKeyCachingOn,
                isAutoConnect,
                phase2Auth,
                eapMethod,
                userCertificateIssuer,
                userCertificateSn,
                anonymousIdentity,
                domainSuffixMatch,
                disableMacRandomization)
    }

    /**
     * The method is public, so callers can run the check without building. For example, EAP with
     * eapMethod NONE fails the first check, and EAP_TLS with NONE fails the second. Any other
     * security mode skips both checks, whatever eapMethod is set to.
     */
    fun assertWifiSecurity() {
        if (wifiSecurity == WiFiSecurity.EAP) {
            Assert.state(eapMethod != WifiEapMethod.NONE, "'EAP' method should be set when mode is EAP")
        }
        if (wifiSecurity == WiFiSecurity.EAP_TLS) {
            Assert.state(eapMethod == WifiEapMethod.TLS, "EAP method should be set to 'TLS' when mode is EAP_TLS")
        }
    }
}
