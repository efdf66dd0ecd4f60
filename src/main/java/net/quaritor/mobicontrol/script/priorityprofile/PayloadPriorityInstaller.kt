/*
 * Runs a priority payload by fetching its stored record and executing it asynchronously. The
 * result handler reports a FAILURE status only when the script result is FAILED. A missing record
 * is logged and nothing is sent.
 */
package net.quaritor.mobicontrol.script.priorityprofile

import net.quaritor.mobicontrol.installconfig.InstallationStatus
import net.quaritor.mobicontrol.installconfig.InstallationStatusNotifier
import net.quaritor.mobicontrol.installconfig.InstallationType
import net.quaritor.mobicontrol.script.RecordModeStorage
import net.quaritor.mobicontrol.script.ScriptExecutionOptions
import net.quaritor.mobicontrol.script.ScriptExecutor
import net.quaritor.mobicontrol.script.ScriptResult
import net.quaritor.mobicontrol.script.ScriptResultHandler

import org.slf4j.LoggerFactory

/**
 *  Installs payload with high priority immediately without compliance check.
 */
class PayloadPriorityInstaller(
    private val scriptExecutor: ScriptExecutor,
    private val recordModeStorage: RecordModeStorage,
    private val sender: InstallationStatusNotifier
) : PriorityInstaller {

    override fun install(installable: PriorityInstallable) {
        LOGGER.debug("begin")
        // Precondition: the installable must be a PriorityPayload, otherwise the cast throws
        // ClassCastException.
        val priorityPayload = installable as PriorityPayload
        val record = recordModeStorage.fetchRecordById(priorityPayload.getRecordId())
        if (record != null) {
            // Only the first id is reported against; first() throws NoSuchElementException if ids
            // is empty.
            val scriptResultHandler = reportOnFailure(priorityPayload.ids.first())
            val options = ScriptExecutionOptions(scriptResultHandler = scriptResultHandler)
            scriptExecutor.executeAsync(record, options)
        } else {
            LOGGER.error("Error: Unable to find record {}", priorityPayload.getRecordId())
        }
    }

    /**
     * Invoked with the script's result; success and other results send no notification.
     */
    private fun reportOnFailure(id: String) = ScriptResultHandler { result ->
        if (result == ScriptResult.FAILED) {
            sender.send(InstallationType.PAYLOAD, id, InstallationStatus.FAILURE)
        }
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(PayloadPriorityInstaller::class.java)
    }
}
