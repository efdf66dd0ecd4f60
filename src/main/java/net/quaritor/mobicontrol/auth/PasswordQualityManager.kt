/*
 * Converts system, settings and complexity integers into PasswordQuality, and adjusts a quality
 * when special symbols are required.
 */
package net.quaritor.mobicontrol.auth

interface PasswordQualityManager {
    fun adjustPasswordQuality(passwordQuality: PasswordQuality, specialSymbolsRequired: Boolean): PasswordQuality

    fun fromSystemQuality(systemQuality: Int): PasswordQuality

    fun fromSettings(settingsQuality: Int): PasswordQuality

    fun fromComplexitySetting(complexitySetting: Int): PasswordQuality

    companion object {
        /**
         * Settings value meaning no quality was specified.
         */
        const val UNSPECIFIED_SETTINGS_QUALITY = -1
    }
}
