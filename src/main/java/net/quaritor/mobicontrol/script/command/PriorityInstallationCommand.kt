/*
 * Script command whose first argument, matched case-insensitively, starts or stops priority
 * installation in PriorityInstallationProcessor. Start also needs a second argument, which is
 * handed to install, and any other first word fails. Only the start branch reports failure from
 * the processor; stop always returns OK.
 */
package net.quaritor.mobicontrol.script.command

import com.google.inject.Inject
import net.quaritor.mobicontrol.script.ScriptCommand
import net.quaritor.mobicontrol.script.ScriptResult
import net.quaritor.mobicontrol.script.priorityprofile.PriorityInstallationProcessor
import org.slf4j.LoggerFactory

/**
 * Starts or stops the installation of apps or profile packages with high priority.
 */
class PriorityInstallationCommand @Inject
constructor(private val priorityInstallationProcessor: PriorityInstallationProcessor) : ScriptCommand {

    override fun execute(arguments: Array<String>): ScriptResult {

        if (arguments.size < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Not enough parameters for {} command", NAME)
            return ScriptResult.FAILED
        }

        val type = arguments[0]

        // For example, ["START", "pkg"] goes to startInstallation, ["stop"] stops the processor
        // with no further argument needed, and ["pause"] fails with only a debug log.
        if (COMMAND_TYPE_START.equals(type, ignoreCase = true)) {
            return startInstallation(arguments)
        } else if (COMMAND_TYPE_STOP.equals(type, ignoreCase = true)) {
            priorityInstallationProcessor.stop()
            return ScriptResult.OK
        } else {
            LOGGER.debug("command {} failed", NAME)
            return ScriptResult.FAILED
        }
    }

    // This requires at least two arguments. arguments[1] goes to install, whose boolean maps to OK
    // or FAILED, and only success is logged.
    private fun startInstallation(arguments: Array<String>): ScriptResult {
        if (arguments.size >= ARGUMENTS_MINIMUM_LENGTH_START_COMMAND) {
            return if (priorityInstallationProcessor.install(arguments[1])) {
                LOGGER.debug("Command {} succeeded", NAME)
                ScriptResult.OK
            } else ScriptResult.FAILED
        } else {
            LOGGER.error("Not enough parameters for {} command", NAME)
            return ScriptResult.FAILED
        }
    }

    companion object {
        private const val ARGUMENTS_MINIMUM_LENGTH = 1
        private const val ARGUMENTS_MINIMUM_LENGTH_START_COMMAND = 2

        const val COMMAND_TYPE_START = "start"
        const val COMMAND_TYPE_STOP = "stop"

        const val NAME = "_priority_installation"
        private val LOGGER = LoggerFactory.getLogger(PriorityInstallationCommand::class.java)
    }
}
