/*
 * Script command that saves a record: the first argument is the label and the last argument is the
 * blob, and both go to RecordModeStorage.store. Any call with at least two arguments returns OK,
 * because store's outcome is not checked.
 */
package net.quaritor.mobicontrol.script.command

import com.google.inject.Inject
import net.quaritor.mobicontrol.script.RecordModeStorage
import net.quaritor.mobicontrol.script.ScriptCommand
import net.quaritor.mobicontrol.script.ScriptResult
import org.slf4j.LoggerFactory

/*
 * Saves blob to internal storage.
*/
class RecordEndCommand @Inject constructor(private val storage: RecordModeStorage) : ScriptCommand {

    override fun execute(arguments: Array<String>): ScriptResult {
        if (arguments.size < ARGUMENTS_LENGTH) {
            LOGGER.error("Command {} failed", NAME)
            return ScriptResult.FAILED
        }

        val label = getRecordLabel(arguments)
        val blob = getRecordBlob(arguments)
        storage.store(label, blob)
        LOGGER.debug("Record {} saved", label)
        return ScriptResult.OK
    }

    companion object {
        private const val ARGUMENTS_LENGTH = 2
        private const val LABEL_INDEX = 0

        const val NAME = "record_end"
        private val LOGGER = LoggerFactory.getLogger(RecordEndCommand::class.java)

        /**
         * This takes the last argument rather than index 1, so with [label, x, blob] the middle
         * value is skipped, and with exactly two arguments it is index 1.
         */
        private fun getRecordBlob(args: Array<String>) = args[args.size - 1]

        private fun getRecordLabel(args: Array<String>) = args[LABEL_INDEX]
    }
}
