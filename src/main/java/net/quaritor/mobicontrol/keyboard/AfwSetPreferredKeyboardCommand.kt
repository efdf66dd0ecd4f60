/*
 * Script command that passes its first argument, a package name, to KeyboardManager.setKeyboard
 * and turns the boolean outcome into ScriptResult.OK or ScriptResult.FAILED.
 */
package net.quaritor.mobicontrol.keyboard

import com.google.inject.Inject
import net.quaritor.mobicontrol.script.ScriptCommand
import net.quaritor.mobicontrol.script.ScriptResult
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Script command that sets the preferred keyboard to the given package.
 */
class AfwSetPreferredKeyboardCommand
@Inject
constructor(private val keyboardManager: KeyboardManager) : ScriptCommand {

    override fun execute(arguments: Array<String>) =
        with(LOGGER) {
            info("Executing change keyboard script.... ")

            // With an empty argument array the command fails without calling the manager; extra
            // arguments are ignored, so ["pkg", "x"] sets pkg.
            if (arguments.size < ARGUMENTS_LENGTH) {
                info("Package name for preferred keyboard not provided ")
                return@with ScriptResult.FAILED
            }

            return@with keyboardManager
                .setKeyboard(arguments[PACKAGE_NAME_INDEX])
                .let { if (it) ScriptResult.OK else ScriptResult.FAILED }
        }

    companion object {
        const val NAME = "afw_set_preferred_keyboard"

        private val LOGGER: Logger = LoggerFactory.getLogger(AfwSetPreferredKeyboardCommand::class.java)
        private const val PACKAGE_NAME_INDEX = 0
        private const val ARGUMENTS_LENGTH = 1
    }
}
