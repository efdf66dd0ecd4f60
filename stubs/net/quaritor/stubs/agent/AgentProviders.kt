// Stand-in for the device-management agent's content providers that the VPN app reads
// (<agent authority>.deviceInfo, .fileContent, .featureReport). The agent is not part of this
// build; these do the same work on plain data: device-info rows from a table, files kept in a
// folder, reports recorded in a list. Registered with Robolectric by the tests and the runner.
package net.quaritor.stubs.agent

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** Shared state of the agent stand-in: what its providers serve and what they were given. */
object AgentState {
    const val PACKAGE = "net.quaritor.mobicontrol"

    /** Rows of content://<authority>.deviceInfo/<table>, by table ("device_info", "network_info"). */
    val deviceInfo: MutableMap<String, MutableMap<String, String>> = ConcurrentHashMap()

    /** Where .fileContent keeps its files. */
    @Volatile
    var filesDir: File = File(System.getProperty("java.io.tmpdir"), "agent-files")

    /** Extras of each featureReport call, in order. */
    val reports: MutableList<Bundle> = CopyOnWriteArrayList()

    /** What the featureReport call answers. */
    @Volatile
    var reportResult = true
}

abstract class AgentProvider : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}

/** content://<authority>.deviceInfo/<table>: key/value rows. */
class DeviceInfoProvider : AgentProvider() {
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf("device_info_key", "device_info_value"))
        AgentState.deviceInfo[uri.lastPathSegment]?.forEach { (k, v) -> cursor.addRow(arrayOf(k, v)) }
        return cursor
    }
}

/** content://<authority>.fileContent/<path>: files in the agent's folder, opened and deleted for the app. */
class FileContentProvider : AgentProvider() {
    private fun file(uri: Uri): File {
        val path = uri.path ?: throw FileNotFoundException("no path")
        val file = File(AgentState.filesDir, path.trimStart('/'))
        if (!file.canonicalPath.startsWith(AgentState.filesDir.canonicalPath)) throw FileNotFoundException(path)
        return file
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = file(uri)
        if (mode.contains('w')) file.parentFile?.mkdirs() else if (!file.exists()) throw FileNotFoundException(file.path)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = if (file(uri).delete()) 1 else 0
}

/** content://<authority>.featureReport: records the report and answers with a result. */
class FeatureReportProvider : AgentProvider() {
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle {
        AgentState.reports.add(Bundle(extras ?: Bundle()).apply { putString("method", method) })
        return Bundle().apply {
            putBoolean("net.quaritor.mobicontrol.featureReport.key.result", AgentState.reportResult)
            putString("net.quaritor.mobicontrol.featureReport.key.message", "recorded")
        }
    }
}
