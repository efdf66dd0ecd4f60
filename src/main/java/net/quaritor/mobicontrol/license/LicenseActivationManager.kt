/*
 * Declares activation of a license given as a string, returning nothing.
 */
package net.quaritor.mobicontrol.license

interface LicenseActivationManager {
    fun activateLicense(license: String)
}
