/*
 * Declares a single lookup that returns a FileOps for a File that may be null.
 */
package net.quaritor.mobicontrol.util

import java.io.File

interface FileOpsProvider {
    fun getFileOps(file: File?): FileOps
}
