/*
 * Script command that passes its first argument, a license key, to LicenseActivationManager. With
 * no arguments it logs an error and returns FAILED; otherwise it returns OK.
 */
package net.quaritor.mobicontrol.script.command

import com.google.inject.Inject
import net.quaritor.mobicontrol.license.LicenseActivationManager
import net.quaritor.mobicontrol.script.ScriptCommand
import net.quaritor.mobicontrol.script.ScriptResult
import org.slf4j.LoggerFactory

class ActivateLicenseCommand @Inject
constructor(private val licenseActivationManager: LicenseActivationManager) : ScriptCommand {

    override fun execute(arguments: Array<String>): ScriptResult {
        if (arguments.size < ARGUMENTS_MINIMUM_LENGTH) {
            LOGGER.error("Command {} requires a license key", NAME)
            return ScriptResult.FAILED
        }

        // Any arguments after the first are ignored.
        return activateLicense(arguments[0])

    }

    // The manager's return value is never inspected, because the let block returns OK for whatever
    // it gets back; an exception from the manager propagates to the caller.
    private fun activateLicense(license: String): ScriptResult =
            licenseActivationManager.activateLicense(license).let {
                return ScriptResult.OK
            }


    companion object {
        private const val ARGUMENTS_MINIMUM_LENGTH = 1
        const val NAME = "activate_license"
        private val LOGGER = LoggerFactory.getLogger(ActivateLicenseCommand::class.java)
    }
}
