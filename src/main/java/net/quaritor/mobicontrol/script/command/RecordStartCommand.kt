/*
 * Script command that only checks it got at least one argument. It returns FAILED with an error
 * log if not and OK otherwise, and it stores or changes nothing itself.
 */
package net.quaritor.mobicontrol.script.command

import net.quaritor.mobicontrol.script.ScriptCommand
import net.quaritor.mobicontrol.script.ScriptResult
import org.slf4j.LoggerFactory

class RecordStartCommand : ScriptCommand {

    override fun execute(arguments: Array<String>): ScriptResult {
        if (arguments.size < ARGUMENTS_LENGTH) {
            LOGGER.error("Command {} failed", NAME)
            return ScriptResult.FAILED
        }

        return ScriptResult.OK
    }

    companion object {
        private const val ARGUMENTS_LENGTH = 1

        const val NAME = "record_start"
        private val LOGGER = LoggerFactory.getLogger(RecordStartCommand::class.java)
    }
}
