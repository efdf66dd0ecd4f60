/*
 * Downloads a queue of redirected files from groups of configured servers, retrying with delays
 * and reporting progress as messages on the message bus. process claims the single processing
 * slot, then on each pass calls attemptProcessing, which walks the Host groups and their servers
 * and hands each server to downloadFilesFromServer. That method drains the shared queue from its
 * head, running pre and post scripts and downloading through an HttpResourceManager. Because the
 * queue persists across servers and passes, a file left at its head after a failure is tried again
 * on the next server. cancelProcessing may be called from another thread, and each step checks
 * wasProcessingCancelled.
 */
package net.quaritor.mobicontrol.http

import com.google.common.annotations.VisibleForTesting
import com.google.inject.Inject
import java.io.File
import java.net.URI
import java.util.AbstractMap
import java.util.Queue
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import net.quaritor.comm.McEvent
import net.quaritor.mobicontrol.ds.message.DsMessageMaker
import net.quaritor.mobicontrol.ds.message.LogLevel
import net.quaritor.mobicontrol.hardware.HardwareInfo
import net.quaritor.mobicontrol.macro.MacroReplacer
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.resource.HttpResourceManager
import net.quaritor.mobicontrol.resource.ResourceManagerProcessor
import net.quaritor.mobicontrol.resource.exception.ResourceException
import net.quaritor.mobicontrol.script.ScriptExecutor
import net.quaritor.mobicontrol.util.FileUtils
import net.quaritor.mobicontrol.util.KeyValueString
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Per-run state lives in fields, so one instance runs one process call at a time; a second
 * concurrent call throws.
 */
class FileRedirectProcessor @Inject constructor(
    private val hardwareInfo: HardwareInfo,
    private val macroReplacer: MacroReplacer,
    private val messageBus: MessageBus,
    private val resourceManagerProcessor: ResourceManagerProcessor,
    private val scriptExecutor: ScriptExecutor,
    private val dsMessageMaker: DsMessageMaker
) {
    /**
     * The manager for the current download, replaced per file under the instance lock so
     * cancelProcessing cancels the one in use; it is null when the URL cannot be parsed.
     */
    private var httpResourceManager: HttpResourceManager? = null
    /**
     * Zero-based pass number within process; it also picks the connecting or retrying wording in
     * reports.
     */
    private var currentRetryTimes = 0
    private var isProcessing = false
    /**
     * Count of queue entries with a URL when process starts; it is the baseline for the "x of y
     * files downloaded" suffix.
     */
    private var originalDownloadSize = 0
    /**
     * Built once on first use and sent with every download, next to a per-file Token cookie.
     */
    private val deviceIdHeader by lazy { "Cookie" to "DeviceId=${hardwareInfo.androidDeviceId}" }
    private var currentSettings = KeyValueString()

    @Synchronized
    fun cancelProcessing() {
        isProcessing = false
        httpResourceManager?.cancelDownload()
    }

    fun process(settings: KeyValueString, fileList: Queue<FileRedirectInfo>) {
        synchronized(this) {
            // The flag is claimed under the lock so two threads cannot both start; the run itself
            // happens outside the lock so cancelProcessing can get in.
            if (isProcessing) throw IllegalStateException("Already processing a file redirect")

            isProcessing = true
        }

        // Missing settings default to zero, which gives one pass with no delay.
        val initDelay = settings.getLong("InitDelay") ?: 0L
        val retryDelay = settings.getLong("RetryDelay") ?: 0L
        val delayScatter = settings.getInt("DelayScatter") ?: 0
        val retryAttempts = settings.getInt("RetryAttempts") ?: 0
        originalDownloadSize = fileList.getDownloadSize()

        currentSettings = settings
        currentRetryTimes = 0
        // Passes run while files remain, up to retryAttempts + 1 times: RetryAttempts=2 gives
        // passes 0, 1 and 2. An interrupt caught in sleepForSeconds also ends the loop.
        while (!wasProcessingCancelled() && !fileList.isEmpty() && currentRetryTimes <= retryAttempts) {
            sleepForSeconds(
                when {
                    // The first pass waits InitDelay seconds; a retry waits RetryDelay plus a
                    // random 0..DelayScatter seconds, so RetryDelay=30 and DelayScatter=10 give 30
                    // to 40.
                    currentRetryTimes == 0 -> initDelay
                    else -> Random.nextInt(delayScatter + 1) + retryDelay
                }
            )
            when {
                // Success reports zero remaining files, so the suffix counts every file as
                // downloaded.
                attemptProcessing(fileList) -> reportStatusToDs("Device successfully downloaded all files from XTreme Hub.", McEvent.FILE_REDIRECT_SUCCESS, LogLevel.INFO, 0)
                else -> {
                    // retryAttempts is checked before 0, so with RetryAttempts=0 the single failed
                    // pass is reported as finished.
                    val option = when (currentRetryTimes) {
                        retryAttempts -> ". Device has used all \"$retryAttempts\" retry attempts to download files." to McEvent.FILE_REDIRECT_FAILURE_FINISHED
                        0 -> "." to McEvent.FILE_REDIRECT_FAILURE
                        else -> " during retry $currentRetryTimes." to McEvent.FILE_REDIRECT_FAILURE
                    }
                    reportStatusToDs("Device failed to download all files from XTreme Hub${option.first}", option.second, LogLevel.ERROR, fileList.getDownloadSize())
                }
            }
            currentRetryTimes++
        }

        synchronized(this) {
            isProcessing = false
        }
    }

    // Servers are tried group by group (Host0*, Host1*, ...), in random order within a group
    private fun attemptProcessing(fileList: Queue<FileRedirectInfo>): Boolean {
        // Defaults to false and applies to every download in this pass.
        val skipCert = currentSettings.getBoolean("SkipCertVerify", false)

        // Sorted so that each group's keys sit together at the front; the subList step below
        // relies on this order.
        var servers = currentSettings.getKeysWithPrefix(HOST_KEY_PREFIX).sorted()
        var processed = 0
        var result = false
        while (servers.isNotEmpty()) {
            val nextGroup = "$HOST_KEY_PREFIX$processed"
            // Keys Host0a, Host0b and Host1 give group Host0 as [0a, 0b] shuffled, then Host1 as
            // [1]; the stripped suffix is used to look up both HostX and DeviceX.
            val server = servers.filter { it.startsWith(nextGroup) }.map { it.substring(HOST_KEY_PREFIX.length) }
                .shuffled()

            // Each group overwrites result, so the value returned is the last group's; once the
            // queue is empty, later groups return true at once.
            result = tryDownloadingFilesFromServerInList(fileList, skipCert, server)

            servers = servers.subList(server.size, servers.size)
            processed++
        }
        return result
    }

    private fun tryDownloadingFilesFromServerInList(
        fileList: Queue<FileRedirectInfo>,
        skipCert: Boolean,
        serverKeys: List<String>
    ): Boolean {
        var result = false
        for (key in serverKeys) {
            // An earlier server in this group may already have emptied the queue.
            if (fileList.isEmpty()) return true

            val host = currentSettings.getString("$HOST_KEY_PREFIX$key") ?: ""
            if (host.isEmpty()) {
                LOGGER.error("Host is missing for {}{}, can't connect!", HOST_KEY_PREFIX, key)
                continue
            }

            val deviceName = currentSettings.getString("$DEVICE_NAME_KEY_PREFIX$key") ?: ""
            // The Device setting names the server in reports; the host is shown when that setting
            // is absent.
            val displayName = deviceName.ifEmpty { host }
            reportStatusToDs("Device is ${if (currentRetryTimes == 0) "connecting to" else "retrying connection with"} XTreme Hub \"$displayName\" to download files.", McEvent.FILE_REDIRECT_ACTIVITY, LogLevel.INFO, fileList.getDownloadSize())
            // The OR keeps the result true once any server has finished the queue.
            result = result or downloadFilesFromServer(skipCert, fileList, host, displayName)
        }

        return result
    }

    private fun downloadFilesFromServer(
        skipCert: Boolean,
        fileList: Queue<FileRedirectInfo>,
        host: String,
        displayName: String
    ): Boolean {
        if (wasProcessingCancelled()) return false

        // A file is removed only after it downloads or when it has no URL, so a failed file stays
        // at the head for the next server or pass.
        var file = fileList.peek()
        while (file != null) {
            // Scripts are started asynchronously and not awaited, so they run alongside the
            // download.
            if (file.preScript.isNotEmpty()) {
                scriptExecutor.executeAsync(file.preScript)
            }

            if (file.url.isNotEmpty()) {
                // Two Cookie headers are sent: the shared device id and this file's token.
                val headers = listOf(deviceIdHeader, "Cookie" to "Token=${file.token}")
                val url = file.url.replace(HOST_PLACEHOLDER, host)
                // Macros in the target name are expanded before the path is normalised.
                val fileName = FileUtils.makeProperUnixPath(macroReplacer.process(file.filename))

                when (val result = downloadFile(skipCert, fileName, headers, url)) {
                    is DownloadStatus.SUCCESS -> Unit
                    is DownloadStatus.CANCELLED -> return false
                    is DownloadStatus.FAILED -> {
                        reportError(result.exception, url, displayName, fileList.getDownloadSize())
                        // The first failure stops this server, and later files are not tried
                        // against it.
                        break
                    }
                }
            }

            fileList.remove()

            if (file.postScript.isNotEmpty()) {
                scriptExecutor.executeAsync(file.postScript)
            }

            file = fileList.peek()
        }

        // True only when this server drained the whole queue.
        return fileList.isEmpty()
    }

    private fun downloadFile(
        skipCert: Boolean,
        filename: String,
        headers: List<Pair<String, String>>,
        url: String
    ): DownloadStatus {
        try {
            val uri = URI.create(url)

            // The cancellation check and the new manager share one lock, so cancelProcessing
            // either sees and cancels this manager or the download never starts.
            synchronized(this) {
                if (wasProcessingCancelled()) return DownloadStatus.CANCELLED

                httpResourceManager = resourceManagerProcessor.fromHttpUriWithResume(uri, skipCert, headers.toListOfSimpleImmutableEntry())
            }
        } catch (ex: IllegalArgumentException) {
            LOGGER.error("Invalid string for URI: {}", url, ex)
            // A null manager makes downloadResourceFile return FAILED and reportError report
            // "Invalid URL."
            synchronized(this) { httpResourceManager = null }
        }

        return downloadResourceFile(filename)
    }

    private fun downloadResourceFile(filename: String): DownloadStatus {
        return httpResourceManager?.run {
            return@run try {
                downloadResource(File(filename), TWO_MINUTES)

                // A download ended by cancelProcessing is reported as CANCELLED, so neither a
                // success nor a failure message is sent.
                if (wasProcessingCancelled()) return DownloadStatus.CANCELLED

                LOGGER.info("Finished with file {} with status code {}", filename, statusCodeFromLastConnection)

                DownloadStatus.SUCCESS
            } catch (ex: ResourceException) {
                LOGGER.info("Failed to download file", ex)
                DownloadStatus.FAILED(ex)
            }
        } ?: return DownloadStatus.FAILED(Exception("Failed to execute: httpResourceManager was null"))
    }

    @Synchronized
    private fun reportError(exception: Exception, url: String, displayName: String, numberOfRemainingFile: Int) {
        val statusCode = httpResourceManager?.statusCodeFromLastConnection
        // A missing status means no manager was created; 404 and 425 are only warnings, and any
        // other code is an error that carries the exception text.
        val (level, reason) = when (statusCode) {
            null -> LogLevel.ERROR to "Invalid URL."
            404 -> LogLevel.WARN to "XTreme Hub does not have the requested file."
            HTTP_TOO_EARLY -> LogLevel.WARN to "XTreme Hub is not ready for the requested file."
            else -> LogLevel.ERROR to "Http status code: $statusCode, error: $exception."
        }

        reportStatusToDs("Device failed to download \"$url\" from XTreme Hub \"$displayName\". $reason", McEvent.FILE_REDIRECT_FAILURE, level, numberOfRemainingFile)
    }

    private fun reportStatusToDs(message: String, event: McEvent, logLevel: LogLevel, numberOfRemainingFile: Int) {
        // Nothing is reported after cancellation.
        if (wasProcessingCancelled()) return

        // For example, 5 files at start and 2 remaining give " 3 of 5 files downloaded."
        val statsMessage = " ${originalDownloadSize - numberOfRemainingFile} of $originalDownloadSize files downloaded."
        messageBus.sendMessageSilently(
            dsMessageMaker.make("$message$statsMessage", event, logLevel)
        )
    }

    @VisibleForTesting
    fun sleepForSeconds(duration: Long) {
        try {
            LOGGER.debug("Sleeping for {} seconds", duration)
            Thread.sleep(duration.toDuration(DurationUnit.SECONDS).inWholeMilliseconds)
        } catch (ex: InterruptedException) {
            LOGGER.warn("Download retry thread interrupted")
            // Restoring the interrupt flag makes wasProcessingCancelled true, which ends the loop
            // in process.
            Thread.currentThread().interrupt()
        }
    }

    /**
     * True when the thread is interrupted or cancelProcessing cleared the flag; the lock makes the
     * latest isProcessing visible.
     */
    @Synchronized
    @VisibleForTesting
    fun wasProcessingCancelled() = Thread.currentThread().isInterrupted || !isProcessing

    companion object {
        private const val DEVICE_NAME_KEY_PREFIX = "Device"
        const val HOST_KEY_PREFIX = "Host"
        const val HOST_PLACEHOLDER = "%25HOST%25"
        private const val HTTP_TOO_EARLY = 425
        private const val TWO_MINUTES = 120000
        private val LOGGER: Logger = LoggerFactory.getLogger(FileRedirectProcessor::class.java)
        /**
         * Counts only entries with a URL, since script-only entries have nothing to download.
         */
        private fun Queue<FileRedirectInfo>.getDownloadSize() = filter { it.url.isNotEmpty() }.size

        /**
         * Outcome of one file download; only FAILED carries a cause, which reportError uses.
         */
        sealed class DownloadStatus {
            object SUCCESS : DownloadStatus()
            object CANCELLED : DownloadStatus()
            class FAILED(val exception: Exception) : DownloadStatus()
        }
    }
}

/**
 * Converts header pairs into the entries that fromHttpUriWithResume takes.
 */
private fun List<Pair<String, String>>.toListOfSimpleImmutableEntry() = map { AbstractMap.SimpleImmutableEntry(it.first, it.second) }
