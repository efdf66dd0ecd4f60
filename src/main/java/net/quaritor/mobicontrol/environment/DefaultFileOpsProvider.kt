/*
 * Wraps the given file, null included, in a new FileOps on every call; the class is open so
 * subclasses can override it.
 */
package net.quaritor.mobicontrol.environment

import java.io.File

import net.quaritor.mobicontrol.util.FileOps
import net.quaritor.mobicontrol.util.FileOpsProvider

open class DefaultFileOpsProvider : FileOpsProvider {
    override fun getFileOps(file: File?): FileOps {
        return FileOps(file)
    }
}
