package net.quaritor.vpn.util

import android.content.Context
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.io.File

object FileUtils {
    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    /**
     * Returns the app's private directory with the given name, creating it if needed.
     * Returns null if the directory can't be created.
     *
     * @param context Application Context
     * @param name Name of the folder
     */
    fun getPrivateDir(context: Context, name: String): File? {
        // getDir returns a directory in the app's internal storage and creates it. The mkdirs
        // check only covers a directory that is still missing.
        val externalDir = context.getDir(name, Context.MODE_PRIVATE)
        if (!externalDir.exists() && !externalDir.mkdirs()) {
            return null
        }
        return externalDir
    }
}
