/*
 * Records uncaught crashes and uploads zipped reports over SFTP. init installs a process-wide
 * handler that writes the stack trace to a file in filesDir and then hands the crash on to the
 * previous handler. init also launches a coroutine that uploads any trace left by an earlier
 * process, deleting the file only once the upload succeeds. uploadLogs builds the same kind of
 * zip, with log files in place of the trace, and shows toasts. Every report is written to one
 * shared temp path under reportMutex, then uploaded and deleted.
 */
package net.quaritor.vpn.logging

import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import android.widget.Toast
import com.google.gson.GsonBuilder
import com.jcraft.jsch.ChannelSftp
import com.jcraft.jsch.JSch
import com.jcraft.jsch.JSchException
import com.jcraft.jsch.Session
import com.jcraft.jsch.SftpException
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import net.quaritor.vpn.R
import net.quaritor.vpn.util.DispatcherProvider
import net.quaritor.vpn.util.FileUtils
import net.quaritor.vpn.util.McUtils
import net.quaritor.vpn.util.MiscUtils
import net.quaritor.vpn.util.getPackageInfoCompat
import org.slf4j.LoggerFactory

/**
 * writeLogs replaces %s with 1 through 9, which gives vpn.1.log to vpn.9.log.
 */
private const val ARCHIVED_LOGS_FILE = "vpn.%s.log"

private const val HOST = "sftp.example"
private const val PORT = 22
private const val USER_NAME = "sftp-user"
private const val USER_PASSWORD = ""
private const val KNOWN_HOSTS =
    "sftp.example ssh-rsa " +
            "AAAAB3NzaC1yc2EAAAADAQABAAABAQCp+RnvoBR+toXGwzQ+E7CpsABFDaMWoQKdn6DkvuJzLlT0AXmHmPmLdcxWIdrWELtdc3QAZ+3F39IpR0FqAbdDoZDLqXFsuQ4h5Ly9TwieQwbkgjMlkMmsj0koIB13A/2nmsp5H4EhQdDfqfoFN+oVP/WM0B+3rZ446fak4tm70NZR2uskPzm8TfGivtcg4Uak38zFm8JNVY/gOCN3yZt+JGNKoQ4ElZ9XsWwRZBI7WC99NkCBTFbJLhRQ0wBBMy0AbczVtvCnw7LUXL7OgmZPE7YATNORI1qvqRO2lki2rEIDyhBq4nGDKPHmkjNDs8mhWGurfQtHvaYaQgvJ5fm/"

private const val SFTP_SERVER_HOME_DIR = "/VPN/Android/"
/**
 * $1 to $6 stay literal text in Kotlin, because a digit cannot start a template name.
 * buildReportFileName replaces them with the date, device id, manufacturer, model, OS release and
 * agent version.
 */
private const val UPLOAD_REPORT_FILE = "VPN_$1_$2_$3_$4_$5_$6.zip"
private const val UPLOAD_REPORT_CRASH_FILE = "VPN_Crash_$1_$2_$3_$4_$5_$6.zip"

const val LOGS_FILE = "vpn.log"
const val REPORT_FILE = "VPN_report.zip"
/**
 * Kept in filesDir so it outlives the crashing process; the next init reads it.
 */
const val PENDING_CRASH_FILE = "pending_crash.txt"

private const val CRASH_LOG_TAG = "SotiVpnCrash"
/**
 * 256 * 1024 = 262,144 bytes.
 */
private const val OOM_RESERVE_BYTES = 256 * 1024

class CrashReporterImpl(
    @ApplicationContext private val context: Context,
    private val dispatchers: DispatcherProvider
) : CrashReporter {

    private val logger = LoggerFactory.getLogger(javaClass)

    /**
     * Catches failures from coroutines launched in reporterScope and logs them. Without it, they
     * would go to the thread's uncaught handler installed by this class.
     */
    private val reporterExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            logger.error("Crash reporting failed", exception)
        }
    }

    /**
     * SupervisorJob keeps one failed upload from cancelling the scope for later launches.
     */
    private val reporterScope = CoroutineScope(dispatchers.io() + SupervisorJob() + reporterExceptionHandler)

    // Allocated up front and released inside the crash handler, so that recording a crash
    // still has some heap to work with.
    private var oomReserve: ByteArray? = ByteArray(OOM_RESERVE_BYTES)

    /**
     * The first crash sets this and it is never reset. A second crash on another thread, or one
     * thrown while recording, only chains to the default handler.
     */
    private val handlingCrash = AtomicBoolean(false)

    // Reports share one file path, so they are built and uploaded one at a time.
    private val reportMutex = Mutex()

    override fun init() {
        installUncaughtExceptionHandler()
        uploadPendingCrashReport()
    }

    private fun installUncaughtExceptionHandler() {
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Replaces the default handler for every thread in the process. The earlier handler is
        // kept so it can be called afterwards.
        Thread.setDefaultUncaughtExceptionHandler { thread, error ->
            try {
                if (handlingCrash.compareAndSet(false, true)) {
                    recordCrash(error)
                }
            } catch (ignored: Throwable) {
                Log.e(TAG, "Failed to record the pending crash", ignored)
            } finally {
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, error)
                } else {
                    Log.e(TAG, "No default handler to chain to, killing the process")
                    Process.killProcess(Process.myPid())
                }
            }
        }
    }

    private fun recordCrash(error: Throwable) {
        // Releasing the reserve first frees 256 KiB before the writer and file stream are
        // allocated, which matters when the crash is an OutOfMemoryError.
        oomReserve = null

        val pendingCrash = File(context.filesDir, PENDING_CRASH_FILE)
        // FileOutputStream truncates the file, so only the latest crash's trace is kept.
        PrintWriter(FileOutputStream(pendingCrash)).use { writer ->
            error.printStackTrace(writer)
        }

        // Logged after the file is written, so a failure in logging cannot lose the trace on disk.
        logger.error("Uncaught error occurred", error)
    }

    private fun uploadPendingCrashReport() {
        // Runs on the io dispatcher, so init returns without waiting for disk or network.
        reporterScope.launch {
            val pendingCrash = File(context.filesDir, PENDING_CRASH_FILE)
            if (!pendingCrash.exists()) {
                return@launch
            }

            // A read failure keeps the file, so a later start can try again.
            val stacktrace = try {
                pendingCrash.readText()
            } catch (exception: Exception) {
                logger.error("Failed to read pending crash report, keeping it for the next start", exception)
                return@launch
            }

            // A blank file, for example one left by a crash that stopped mid-write, is deleted
            // without an upload.
            if (stacktrace.isBlank()) {
                discardPendingCrash(pendingCrash, "it is empty")
                return@launch
            }

            logger.error("Uploading crash report recorded by the previous process:\n$stacktrace")

            // No toasts: this upload starts at launch without user action.
            val uploaded = uploadSafely(stacktrace, showToast = false)
            if (!uploaded) {
                logger.info("Keeping the crash report, upload will be retried on the next start")
                return@launch
            }

            discardPendingCrash(pendingCrash, "it has been uploaded")
        }
    }

    private fun discardPendingCrash(pendingCrash: File, reason: String) {
        logger.info("Discarding pending crash report because $reason")
        if (!pendingCrash.delete()) {
            logger.warn("Failed to delete pending crash file")
        }
    }

    private fun buildReportFileName(isCrash: Boolean): String {
        // The pattern gives underscore-separated fields down to seconds in the device's time zone,
        // so the name contains no characters other than digits and underscores from the date.
        val date = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.getDefault()).apply {
            timeZone = TimeZone.getDefault()
        }.format(Date())

        val fileNameTemplate = if (isCrash) {
            UPLOAD_REPORT_CRASH_FILE
        } else {
            UPLOAD_REPORT_FILE
        }

        // Device values are inserted as they are, so any characters they contain appear in the
        // remote file name.
        return fileNameTemplate
            .replace("$1", date)
            .replace("$2", MiscUtils.getDeviceId(context))
            .replace("$3", MiscUtils.MANUFACTURER)
            .replace("$4", MiscUtils.MODEL)
            .replace("$5", MiscUtils.VERSION_RELEASE)
            .replace("$6", MiscUtils.getAgentVersion(context))
    }

    override suspend fun uploadLogs() {
        // An empty stacktrace selects the log report and the non-crash file name.
        uploadSafely("", showToast = true)
    }

    /**
     * Cancellation is rethrown so the coroutine still stops. Any other error becomes false, which
     * makes a pending crash file stay for the next start.
     */
    private suspend fun uploadSafely(stacktrace: String, showToast: Boolean): Boolean {
        return try {
            uploadReport(stacktrace, showToast)
        } catch (exception: CancellationException) {
            throw exception
        } catch (error: Throwable) {
            logger.error("Failed to upload the report", error)
            false
        }
    }

    private suspend fun uploadReport(stacktrace: String, showToast: Boolean): Boolean {
        val reportName = buildReportFileName(stacktrace.isNotEmpty())

        if (showToast) {
            sendToast("Sending Logs")
        }

        var ok = false
        // The lock covers creating, uploading and deleting the shared REPORT_FILE. A second report
        // waits here instead of overwriting a file that is being uploaded.
        reportMutex.withLock {
            val file = createTempReportFile(stacktrace)
            if (file == null) {
                logger.error("Failed to create report file!")
            } else {
                if (file.exists()) {
                    val srcFile = file.absolutePath
                    ok = upload(srcFile, reportName)
                    // The temp file is deleted whether or not the upload succeeded.
                    if (!file.delete()) {
                        logger.warn("Failed to delete temp report file")
                    }
                }
            }
        }

        if (ok) {
            logger.info("Crash report $reportName was uploaded successfully")

            if (showToast) {
                sendToast("Debug Logs has been sent to Vendor Inc")
            }
        } else {
            logger.info("Failed to upload crash report $reportName")

            if (showToast) {
                sendToast("Failed to send Debug Logs")
            }
        }

        return ok
    }

    private suspend fun sendToast(msg: String) {
        withContext(dispatchers.main()) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Creates a zip report with device info and either the crash stacktrace or the logs.
     *
     * @return the report file, or null if it could not be created
     */
    fun createTempReportFile(stacktrace: String): File? {
        val outDir = FileUtils.getPrivateDir(context, "logs")
        // A null directory is treated as failure, and the caller logs and returns false.
        if (outDir == null) {
            logger.error("Failed to create directories")
            return null
        }

        val file = File(outDir, REPORT_FILE)

        // isOut is cleared only after every entry is written. If closing the zip throws, the catch
        // sets it again, so a partly written file is never returned.
        var isOut = true
        try {
            ZipOutputStream(FileOutputStream(file)).use { zos ->
                writeDeviceData(zos)

                // A non-empty stacktrace replaces the log files, so a crash report contains device
                // data and the trace only.
                if (stacktrace.isNotEmpty()) {
                    writeCrashStacktrace(zos, stacktrace)
                } else {
                    writeLogs(zos)
                }

                isOut = false
            }
        } catch (e: Exception) {
            logger.error("Failed to create report file", e)
            isOut = true
        }

        return if (isOut) null else file
    }

    private fun upload(srcFile: String, dstFile: String): Boolean {
        logger.debug("upload srcFile: $srcFile")
        var ok = false
        var ch: ChannelSftp? = null
        var session: Session? = null
        try {
            val jsch = JSch()
            // The known-hosts entry comes from a system property or the built-in default. JSch
            // checks the server's host key against it during connect.
            jsch.setKnownHosts(ByteArrayInputStream(System.getProperty("net.quaritor.vpn.sftp.knownHosts", "upload.vendor.example ssh-rsa AAAAB3NzaC1yc2EAAAADAQABAAABAQCp+RnvoBR+toXGwzQ+E7CpsABFDaMWoQKdn6DkvuJzLlT0AXmHmPmLdcxWIdrWELtdc3QAZ+3F39IpR0FqAbdDoZDLqXFsuQ4h5Ly9TwieQwbkgjMlkMmsj0koIB13A/2nmsp5H4EhQdDfqfoFN+oVP/WM0B+3rZ446fak4tm70NZR2uskPzm8TfGivtcg4Uak38zFm8JNVY/gOCN3yZt+JGNKoQ4ElZ9XsWwRZBI7WC99NkCBTFbJLhRQ0wBBMy0AbczVtvCnw7LUXL7OgmZPE7YATNORI1qvqRO2lki2rEIDyhBq4nGDKPHmkjNDs8mhWGurfQtHvaYaQgvJ5fm/")!!.toByteArray()))

            // The settings point the upload at another server (with its host key), e.g. one on this machine.
            session = jsch.getSession("report_uploader", System.getProperty("net.quaritor.vpn.sftp.host", "upload.vendor.example"),
                Integer.getInteger("net.quaritor.vpn.sftp.port", PORT))
            session?.apply {
                setPassword("")
                connect()
            }

            val sessionChannel = session?.openChannel("sftp")
            // If the channel is not a ChannelSftp, nothing is uploaded and ok stays false.
            if (sessionChannel is ChannelSftp) ch = sessionChannel

            if (ch != null) {
                ch.connect()
                // ok becomes true only after put returns, so any failure before or during the
                // transfer reports false.
                ch.put(srcFile, "$SFTP_SERVER_HOME_DIR$dstFile")
                ok = true
            }
        } catch (e: JSchException) {
            logger.error("Error connecting to SFTP server: ", e)
        } catch (e: SftpException) {
            logger.error("Error uploading debug report to SFTP server: ", e)
        } finally {
            ch?.disconnect()
            session?.disconnect()
        }

        return ok
    }

    private fun writeDeviceData(zos: ZipOutputStream) {
        // device_info.json is always the first entry, before either the trace or the logs.
        zos.putNextEntry(ZipEntry("device_info.json"))

        val deviceData = buildDeviceData()

        val json = GsonBuilder()
            .setPrettyPrinting()
            .create()
            .toJson(deviceData)

        // Kotlin's toByteArray encodes as UTF-8 by default.
        zos.write(json.toByteArray())
        zos.closeEntry()
    }

    private fun buildDeviceData(): DeviceData {
        val deviceModel = context.getString(R.string.debug_device_model_text)
            .format(Build.MANUFACTURER, Build.MODEL)

        val androidVersion = context.getString(R.string.debug_android_version_text)
            .format(Build.VERSION.RELEASE, Build.VERSION.SDK_INT)

        // versionName can be null, which is why DeviceData.agentVersion is nullable.
        val versionName = context.packageManager
            .getPackageInfoCompat(context.packageName, 0)
            .versionName

        val deviceId = MiscUtils.getDeviceId(context)
        val deviceName = MiscUtils.getDeviceName(context)
        val mcAgentVersion = McUtils.getMcAgentVersion(context)

        return DeviceData(deviceId, deviceName, versionName, mcAgentVersion, deviceModel, androidVersion)
    }

    private fun writeLogs(zos: ZipOutputStream) {
        // Unlike the archives below, the main log is neither checked nor caught. If it cannot be
        // read, the exception ends the whole report and createTempReportFile returns null.
        val logFile = File(context.filesDir, LOGS_FILE)
        zos.putNextEntry(ZipEntry(LOGS_FILE))
        writeFileToZip(logFile, zos)
        zos.closeEntry()

        // Each archive is optional: a missing one is skipped, and an IOException skips only that
        // file.
        for (i in 1..9) {
            try {
                val logName = ARCHIVED_LOGS_FILE.replace("%s", i.toString())
                val rofFile = File(context.filesDir, logName)
                if (rofFile.exists()) {
                    zos.putNextEntry(ZipEntry(logName))
                    writeFileToZip(rofFile, zos)
                    zos.closeEntry()
                }
            } catch (e: IOException) {
                continue
            }
        }
    }

    private fun writeCrashStacktrace(zos: ZipOutputStream, stacktrace: String) {
        zos.putNextEntry(ZipEntry("crash_stacktrace.txt"))
        zos.write(stacktrace.toByteArray())
        zos.closeEntry()
    }

    private fun writeFileToZip(file: File, zos: ZipOutputStream) {
        // length() reports 0 for a file that does not exist.
        logger.info("Writing file ${file.name}, size is ${file.length()}")
        file.inputStream().use { inputStream ->
            writeInputStreamToZip(inputStream, zos)
        }
    }

    private fun writeInputStreamToZip(inputStream: InputStream, zos: ZipOutputStream) {
        // One 512 KiB buffer per file, reused for every read.
        val tmp = ByteArray(512 * 1024)
        var read = inputStream.read(tmp)
        // read returns -1 at end of stream, and with a non-empty buffer it does not return 0, so
        // the loop stops exactly at the end.
        while (read > 0) {
            zos.write(tmp, 0, read)
            read = inputStream.read(tmp)
        }
    }

    private companion object {
        private const val TAG = "VpnCrash"
    }
}
