/*
 * Decides whether content library requests go through the external client. This requires the
 * content library toggle to be on and the DS version from ConnectionSettings to be at least
 * Version.of(MIN_UNSUPPORTED_VERSION). When the toggle is off, the DS version is not read.
 */
package net.quaritor.mobicontrol.contentlibrary

import com.google.inject.Inject
import net.quaritor.comm.connectionsettings.ConnectionSettings
import net.quaritor.mobicontrol.toggle.ToggleRouter
import net.quaritor.mobicontrol.version.Version

class ContentLibraryUtils @Inject constructor(
    private val connectionSettings: ConnectionSettings,
    private val toggleRouter: ToggleRouter
) {
    fun useExternalClientForContentLibrary(): Boolean {
        if (!isContentLibraryFeatureToggleEnabled()) {
            return false
        }

        val dsVersion = connectionSettings.dsVersion
        // The version string is parsed with the escaped-dot pattern "\\." as its separator, then
        // compared with the single-part version built from MIN_UNSUPPORTED_VERSION.
        return Version.fromString(dsVersion, "\\.").greaterOrEqual(Version.of(MIN_UNSUPPORTED_VERSION))
    }

    fun isContentLibraryFeatureToggleEnabled(): Boolean {
        return toggleRouter.isEnabled(CONTENT_LIBRARY_EOL_TOGGLE)
    }

    companion object {
        private const val CONTENT_LIBRARY_EOL_TOGGLE = "HUB-8670"
        private const val MIN_UNSUPPORTED_VERSION = 2025
    }
}
