/*
 * Intercepts writes of the admin password keys in the auth section and replaces the plain value
 * with its hash before the inherited WriteProfStringCommand stores it. execute first checks the
 * command shape and rejects values containing a newline. It then hashes the value in place within
 * the arguments array and hands that array to super.execute, unless it aborts first. Any other
 * write passes through unchanged.
 */
package net.quaritor.mobicontrol.script.command

import com.google.inject.Inject

import net.quaritor.mobicontrol.admin.AdminModeStorage
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.reporting.DeleteSectionFeatureReportCleaner
import net.quaritor.mobicontrol.script.ExcludeFromLogs
import net.quaritor.mobicontrol.script.ScriptResult
import net.quaritor.mobicontrol.settings.SettingsStorage
import net.quaritor.mobicontrol.util.StringUtils

import org.slf4j.LoggerFactory

/**
 * [ScriptCommand] implementation that:
 *  1. Converts admin password string value to SHA1/SHA512 before storing in prof settings
 *  2. Reuses logic from [WriteProfStringCommand]
 */
@ExcludeFromLogs
class WriteSecureProfStringCommand @Inject constructor(
    storage: SettingsStorage,
    deleteSectionFeatureReportCleaner: DeleteSectionFeatureReportCleaner,
    messageBus: MessageBus,
    private val adminModeStorage: AdminModeStorage) :
        WriteProfStringCommand(storage, deleteSectionFeatureReportCleaner, messageBus) {

    override fun execute(arguments: Array<String>): ScriptResult {
        // Only a set-value write to section auth, with key adminpassword or dynamicadminpassword
        // and a non-empty value, is rewritten; the non-empty value also satisfies the check
        // ShaGenerator applies before hashing.
        if (isArgumentsValid(arguments)) {
            try {
                val argumentValue: String = getArgumentValue(arguments, ArgumentType.VALUE)
                if (badArgument(argumentValue)) {
                    return ScriptResult.ABORTED
                }
                if (isArgumentKeyValid(arguments, ADMIN_PASSWORD)) {
                    // The caller's array is overwritten, so super.execute stores the hash rather
                    // than the plain text; adminpassword uses SHA-1 and dynamicadminpassword uses
                    // SHA-512.
                    arguments[getIndexForArgument(ArgumentType.VALUE)] = ShaGenerator.generateSha1Hash(getArgumentValue(arguments, ArgumentType.VALUE))
                } else if (isArgumentKeyValid(arguments, DYNAMIC_ADMIN_PASSWORD)) {
                    arguments[getIndexForArgument(ArgumentType.VALUE)] = ShaGenerator.generateSha512Hash(getArgumentValue(arguments, ArgumentType.VALUE))
                    // Set only after hashing succeeds, because a ShaGeneratorException skips this
                    // line and aborts the write.
                    adminModeStorage.dynamicAdminPasswordUsed = false
                }
            } catch (e: ShaGeneratorException) {
                LOGGER.error("", e)
                return ScriptResult.ABORTED
            }
        }
        return super.execute(arguments)
    }

    /**
     * Key names compare case-insensitively, so AdminPassword matches adminpassword.
     */
    private fun isArgumentKeyValid(arguments: Array<String>, key: String) =
            key.equals(getArgumentValue(arguments, ArgumentType.KEY_NAME), ignoreCase = true)

    private fun isArgumentsValid(arguments: Array<String>) =
            getCommandType(arguments) == CommandType.SET_VALUE
                    && AUTH.equals(getArgumentValue(arguments, ArgumentType.SECTION_NAME), ignoreCase = true)
                    && (isArgumentKeyValid(arguments, ADMIN_PASSWORD) || isArgumentKeyValid(arguments, DYNAMIC_ADMIN_PASSWORD))
                    && !StringUtils.isEmpty(getArgumentValue(arguments, ArgumentType.VALUE))

    /**
     * Returns true for any value containing a newline, which makes execute abort before hashing or
     * writing.
     */
    private fun badArgument(argument: String) : Boolean {
        if (argument.contains("\n")) {
            LOGGER.error("Cannot apply admin password due to unsupported characters in password such as \".")
            return true
        }
        return false
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(WriteSecureProfStringCommand::class.java)
        const val NAME = "writesecureprofstring"
        private const val ADMIN_PASSWORD = "adminpassword"
        private const val DYNAMIC_ADMIN_PASSWORD = "dynamicadminpassword"
        private const val AUTH = "auth"
    }
}
