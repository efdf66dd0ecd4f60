/*
 * Supplies the value for the "downloads" macro: the absolute path of the environment's external
 * public downloads directory.
 */
package net.quaritor.mobicontrol.macro

import com.google.inject.Inject
import net.quaritor.mobicontrol.environment.Environment

class DownloadsFolderMacro @Inject constructor(private val environment: Environment) : MacroItem("downloads") {

    override fun getValue(): String {
        return environment.externalPublicDownloadDirectory.absolutePath
    }
}
