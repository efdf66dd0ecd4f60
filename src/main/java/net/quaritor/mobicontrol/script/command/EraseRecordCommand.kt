/*
 * Script command that deletes a stored record named by its first argument. The label must first
 * pass RecordValidator, and then the boolean returned by RecordModeStorage.erase decides between
 * OK and FAILED.
 */
package net.quaritor.mobicontrol.script.command

import com.google.inject.Inject
import net.quaritor.mobicontrol.script.RecordModeStorage
import net.quaritor.mobicontrol.script.RecordValidator
import net.quaritor.mobicontrol.script.ScriptCommand
import net.quaritor.mobicontrol.script.ScriptResult
import org.slf4j.LoggerFactory

/**
 * Erases record from internal storage.
*/
class EraseRecordCommand @Inject constructor(private val storage: RecordModeStorage) : ScriptCommand {

    override fun execute(arguments: Array<String>): ScriptResult {
        if (arguments.size < ARGUMENTS_LENGTH) {
            LOGGER.error("Not enough arguments for {} command", NAME)
            return ScriptResult.FAILED
        }

        val label = arguments[LABEL_INDEX]
        // Validation comes before any storage access, so a rejected label fails without an erase
        // attempt.
        if (!RecordValidator.isValidRecordLabel(label)) {
            LOGGER.error("Command {} failed. Invalid record label: [{}]", NAME, label)
            return ScriptResult.FAILED
        }

        // A false return from erase is logged only at debug level, unlike the error-level logs
        // above, but it still yields FAILED, so callers cannot tell it apart from a bad label by
        // the result alone.
        if (storage.erase(label)) {
            LOGGER.debug("Record {} erased", label)
            return ScriptResult.OK
        }

        LOGGER.debug("Failed to erase record {}", label)
        return ScriptResult.FAILED
    }

    companion object {
        private const val ARGUMENTS_LENGTH = 1
        private const val LABEL_INDEX = 0

        const val NAME = "erase_record"
        private val LOGGER = LoggerFactory.getLogger(EraseRecordCommand::class.java)
    }
}
