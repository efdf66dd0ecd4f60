/*
 * Tracks packages whose installation failed and drives a report scheduler from message-bus events.
 * Both events are ignored unless a stored AppCatalogue setting turns the feature on. A failure for
 * a package not yet tracked adds it and asks the scheduler to notify the server. A later
 * successful install removes it, and once no tracked packages remain the scheduled report is
 * cancelled. The in-memory set is shared by the message path and by callers of the read-only copy
 * and the clear method.
 */
package net.quaritor.mobicontrol.appcontrol

import com.google.inject.Inject
import net.quaritor.mobicontrol.appcatalog.FailedInstallationStatusWorkerScheduler
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.Subscribe
import net.quaritor.mobicontrol.messagebus.Subscriber
import net.quaritor.mobicontrol.messagebus.To
import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.settings.StorageKey
import org.slf4j.LoggerFactory

@Subscriber
class FailedInstallationStatusHandler @Inject constructor(
    private val failedInstallationStatusScheduler: FailedInstallationStatusWorkerScheduler,
    private val settingStorage: SettingsStorage
) {

    /**
     * Being a set, repeated failures for one package are kept once.
     */
    private val mutableFailedInstallationApps = mutableSetOf<String>()

    /**
     * Returns a snapshot copy, so callers cannot change the tracked set and see no later updates.
     */
    val failedInstallationApps: Set<String>
        get() = mutableFailedInstallationApps.toSet()

    /**
     * Clearing does not cancel a report that is already scheduled.
     */
    fun clearFailedInstallationApps() {
        mutableFailedInstallationApps.clear()
    }

    @Subscribe(To("net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED"), To("net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    fun receive(message: Message) {
        // The setting is read again for every message, so changing it takes effect on the next
        // event.
        if (!isFailedInstallationStatusSupported()) {
            LOGGER.debug("Failed Installation Status is not supported. Skipping...")
            return
        }

        // Any other destination does nothing.
        when (message.getDestination()) {
            "net.quaritor.mobicontrol.PACKAGE_INSTALLATION_FAILED" -> reportFailedInstallationStatus(message)
            "net.quaritor.mobicontrol.PACKAGE_INSTALLED" -> updateFailedInstallationApps(message)
        }
    }

    fun reportFailedInstallationStatus(message: Message) {
        val packageName = getPackageFromPackageNotificationMessage(message)
        if (packageName.isBlank()) {
            LOGGER.debug("No package received to report failure. Skipping...")
            return
        }
        LOGGER.debug("Received failed installation status for $packageName.")

        // add returns false for a package already tracked, so two failures for "a" trigger only
        // one notify call.
        if (mutableFailedInstallationApps.add(packageName)) {
            failedInstallationStatusScheduler.notifyFailedInstallationStatusToServer()
        }
    }

    fun updateFailedInstallationApps(message: Message) {
        val packageName = getPackageFromPackageNotificationMessage(message)
        if (packageName.isBlank()) {
            LOGGER.debug("No installed package received. Skipping...")
            return
        }
        LOGGER.debug("Received installation status for $packageName.")

        // Installs of packages that were never tracked leave the scheduler untouched.
        if (mutableFailedInstallationApps.remove(packageName)) {
            cancelScheduledFailedInstallationStatusReportIfNotRequired()
        }
    }

    private fun cancelScheduledFailedInstallationStatusReportIfNotRequired() {
        if (mutableFailedInstallationApps.isEmpty()) {
            failedInstallationStatusScheduler.cancelScheduledFailedInstallationStatusReport()
        }
    }

    /**
     * A missing boolean counts as unsupported.
     */
    private fun isFailedInstallationStatusSupported() = settingStorage.getValue(failedInstallationStatusSupported).getBoolean().or(false)

    /**
     * Prefers the "package_name" extra and falls back to the "package" extra when the first is
     * null or blank. If both are absent, it yields an empty string, which callers skip.
     */
    private fun getPackageFromPackageNotificationMessage(message: Message) =
        message.extraData.getString("package_name").orEmpty()
            .ifBlank { message.extraData.getString(PACKAGE_EXTRA_DATA_STRING_FOR_CLASSIC).orEmpty() }

    companion object {

        private const val PACKAGE_EXTRA_DATA_STRING_FOR_CLASSIC = "package"
        private val LOGGER = LoggerFactory.getLogger(FailedInstallationStatusHandler::class.java)

        val failedInstallationStatusSupported: StorageKey = StorageKey.forSectionAndKey("AppCatalogue", "FailedInstallationStatusSupported")
    }
}
