/*
 * Writes process lifecycle events to the SLF4J log: a start line with this process's identity and
 * age, and, on Android 11 and newer, the platform's exit records for this package. logExitReasons
 * reads the retained records, keeps only those newer than a timestamp cursor stored in private
 * preferences, and prints them oldest first, adding a capped trace dump for ANR exits.
 * recordStateSummary hands the platform a short byte summary that later returns as lastKnownState
 * in the record of this process's next exit. The preferences cursor is the only state kept between
 * calls and process runs.
 */
package net.quaritor.vpn.logging

import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Process
import android.os.SystemClock
import androidx.annotation.RequiresApi
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Logs this process's lifecycle.
 *
 * - [logProcessStart] prints the process id, uid and process name, so a
 *   restart shows up as a changed process id.
 * - On Android 11 and newer [logExitReasons] prints the exit history that
 *   [ActivityManager] keeps for this package.
 *
 * The class keeps its own cursor in private [SharedPreferences], holding the
 * timestamp of the last reported exit, and only prints records it has not
 * reported before. The cursor is advanced only after the record has been
 * written out.
 */
@Singleton
class ProcessLifecycleLogger @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    /**
     * A getter, so each access calls getSharedPreferences again. On failure it yields null: the
     * cursor then reads as 0 and nothing is saved, so every retained record is printed on each
     * call.
     */
    private val preferences: SharedPreferences?
        get() = try {
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        } catch (exception: Exception) {
            logger.error("Failed to open process lifecycle preferences", exception)
            null
        }

    /** Logs the identity of this process and how long it has been running. */
    fun logProcessStart() {
        // Time between process start and this call, for example 500000 - 498800 = 1200 ms. The
        // value -1 means the platform below Android 7 cannot report it.
        val startedWhileAlreadyRunningForMs = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
        } else {
            -1L
        }
        logger.info(
            "PROCESS START pid={} uid={} process={} sinceBoot={}ms alreadyRunningFor={}ms",
            Process.myPid(),
            Process.myUid(),
            currentProcessName(),
            SystemClock.elapsedRealtime(),
            startedWhileAlreadyRunningForMs,
        )
    }

    /**
     * Prints every exit of this package recorded since the previous
     * call of this method.
     *
     * Below Android 11 the exit history is not available and the method only
     * says so.
     */
    fun logExitReasons() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            logger.info("PROCESS EXIT history is not available below API ${Build.VERSION_CODES.R}")
            return
        }
        logExitReasonsApi30()
    }

    /**
     * Saves a short description of the current state, truncated to
     * [MAX_STATE_SUMMARY_BYTES] bytes, for the platform to attach to the next
     * exit of this process.
     */
    fun recordStateSummary(summary: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return
        }
        try {
            val bytes = summary.toByteArray(Charsets.UTF_8)
                .let { if (it.size > MAX_STATE_SUMMARY_BYTES) it.copyOf(MAX_STATE_SUMMARY_BYTES) else it }
            // If the service lookup returns null, nothing is recorded and nothing is logged.
            activityManager()?.setProcessStateSummary(bytes)
        } catch (exception: Exception) {
            logger.error("Failed to record process state summary", exception)
        }
    }

    private fun logExitReasonsApi30() {
        // A pid of 0 and a maximum of 0 ask for records of every process of the package, with no
        // count limit. On an exception the method returns before the cursor is read or changed.
        val exitReasons = try {
            activityManager()?.getHistoricalProcessExitReasons(context.packageName, ANY_PID, ALL_RECORDS)
        } catch (exception: Exception) {
            logger.error("Failed to read historical process exit reasons", exception)
            return
        }

        // Null comes back when ActivityManager is unavailable, and is reported the same way as an
        // empty history.
        if (exitReasons.isNullOrEmpty()) {
            logger.info("PROCESS EXIT history is empty")
            return
        }

        // The default of 0 makes the first run, or a run after preferences were cleared, report
        // every retained record.
        val lastReportedTimestamp = preferences?.getLong(KEY_LAST_REPORTED_EXIT, 0L) ?: 0L
        // Strictly newer records only, so the last reported one is not repeated. They are sorted
        // ascending so the cursor only moves forward. With cursor 1000 and records at 900, 1200
        // and 1100, records 1100 and 1200 are printed and the cursor ends at 1200.
        val newRecords = exitReasons
            .filter { it.timestamp > lastReportedTimestamp }
            .sortedBy { it.timestamp }

        if (newRecords.isEmpty()) {
            logger.info("PROCESS EXIT history has no new records since {}", formatTimestamp(lastReportedTimestamp))
            return
        }

        logger.info("PROCESS EXIT history: {} new record(s) of {} retained", newRecords.size, exitReasons.size)
        for (exitInfo in newRecords) {
            logExitReason(exitInfo)
            // Saved after each record rather than once after the loop. If a later record throws,
            // the ones already printed are not printed again. commit writes synchronously, and its
            // boolean result is ignored.
            preferences?.edit()?.putLong(KEY_LAST_REPORTED_EXIT, exitInfo.timestamp)?.commit()
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun logExitReason(exitInfo: ApplicationExitInfo) {
        logger.info(
            "PROCESS EXIT at=${formatTimestamp(exitInfo.timestamp)} pid=${exitInfo.pid} " +
                "process=${exitInfo.processName} " +
                "reason=${exitInfo.reason.reasonName()}(${exitInfo.reason}) status=${exitInfo.status} " +
                "importance=${exitInfo.importance.importanceName()}(${exitInfo.importance}) " +
                "pss=${exitInfo.pss}kB rss=${exitInfo.rss}kB " +
                "lastKnownState='${exitInfo.processStateSummary?.toString(Charsets.UTF_8).orEmpty()}' " +
                "description='${exitInfo.description.orEmpty()}'",
        )
        // Only ANR exits carry a trace worth dumping here. Other reasons print just the summary
        // line.
        if (exitInfo.reason == ApplicationExitInfo.REASON_ANR) {
            logAnrTrace(exitInfo)
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun logAnrTrace(exitInfo: ApplicationExitInfo) {
        val trace = try {
            // A single read may return fewer bytes than asked for, so the loop keeps reading until
            // the buffer is full or the stream ends (-1). use closes the stream either way, and a
            // null stream leaves trace null.
            exitInfo.traceInputStream?.use { stream ->
                val buffer = ByteArray(MAX_TRACE_BYTES)
                var readBytes = 0
                while (readBytes < buffer.size) {
                    val read = stream.read(buffer, readBytes, buffer.size - readBytes)
                    if (read < 0) {
                        break
                    }
                    readBytes += read
                }
                // Decodes only the bytes actually read, not the whole zero-filled buffer.
                String(buffer, 0, readBytes, Charsets.UTF_8)
            }
        } catch (exception: Exception) {
            logger.error("Failed to read ANR trace", exception)
            return
        }
        if (trace.isNullOrBlank()) {
            logger.info("PROCESS EXIT ANR trace is not available")
        } else {
            // The header always states the cap, even when the trace was shorter than
            // MAX_TRACE_BYTES.
            logger.info("PROCESS EXIT ANR trace (first {} bytes):\n{}", MAX_TRACE_BYTES, trace)
        }
    }

    private fun activityManager(): ActivityManager? =
        context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

    /**
     * Below Android 9 the package name is logged instead, which differs from the real name in any
     * secondary process.
     */
    private fun currentProcessName(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            context.packageName
        }

    /**
     * A new formatter is created per call, so no SimpleDateFormat instance is shared. It uses the
     * device's default time zone, and a cursor of 0 prints as the epoch in that zone.
     */
    private fun formatTimestamp(timestampMs: Long): String =
        SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).format(Date(timestampMs))

    /**
     * Codes with no entry here print as UNMAPPED. The caller still prints the numeric code beside
     * the name.
     */
    private fun Int.reasonName(): String = when (this) {
        ApplicationExitInfo.REASON_UNKNOWN -> "UNKNOWN"
        ApplicationExitInfo.REASON_EXIT_SELF -> "EXIT_SELF"
        ApplicationExitInfo.REASON_SIGNALED -> "SIGNALED"
        ApplicationExitInfo.REASON_LOW_MEMORY -> "LOW_MEMORY"
        ApplicationExitInfo.REASON_CRASH -> "CRASH"
        ApplicationExitInfo.REASON_CRASH_NATIVE -> "CRASH_NATIVE"
        ApplicationExitInfo.REASON_ANR -> "ANR"
        ApplicationExitInfo.REASON_INITIALIZATION_FAILURE -> "INITIALIZATION_FAILURE"
        ApplicationExitInfo.REASON_PERMISSION_CHANGE -> "PERMISSION_CHANGE"
        ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE -> "EXCESSIVE_RESOURCE_USAGE"
        ApplicationExitInfo.REASON_USER_REQUESTED -> "USER_REQUESTED"
        ApplicationExitInfo.REASON_USER_STOPPED -> "USER_STOPPED"
        ApplicationExitInfo.REASON_DEPENDENCY_DIED -> "DEPENDENCY_DIED"
        ApplicationExitInfo.REASON_OTHER -> "OTHER"
        REASON_FREEZER -> "FREEZER"
        REASON_PACKAGE_STATE_CHANGE -> "PACKAGE_STATE_CHANGE"
        REASON_PACKAGE_UPDATED -> "PACKAGE_UPDATED"
        REASON_MEMORY_LIMITER -> "MEMORY_LIMITER"
        REASON_ANOMALY -> "ANOMALY"
        else -> "UNMAPPED"
    }

    /**
     * Maps the importance the process had when it exited. The suppression covers deprecated
     * importance constants.
     */
    @Suppress("DEPRECATION")
    private fun Int.importanceName(): String = when (this) {
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND -> "FOREGROUND"
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE -> "FOREGROUND_SERVICE"
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_TOP_SLEEPING -> "TOP_SLEEPING"
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE -> "VISIBLE"
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE -> "PERCEPTIBLE"
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_CANT_SAVE_STATE -> "CANT_SAVE_STATE"
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE -> "SERVICE"
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED -> "CACHED"
        ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE -> "GONE"
        else -> "UNMAPPED"
    }

    /**
     * Names and limits shared by the methods above. The preference key holds the cursor as a
     * millisecond timestamp.
     */
    private companion object {
        const val PREFERENCES_NAME = "PREF_PROCESS_LIFECYCLE"
        const val KEY_LAST_REPORTED_EXIT = "LAST_REPORTED_EXIT"
        const val ANY_PID = 0
        const val ALL_RECORDS = 0
        /**
         * 32 * 1024 = 32768 bytes, which is the buffer size and the most trace text logged per
         * ANR.
         */
        const val MAX_TRACE_BYTES = 32 * 1024
        const val MAX_STATE_SUMMARY_BYTES = 128
        /**
         * Reason codes matched in reasonName as plain integers declared here rather than taken
         * from ApplicationExitInfo.
         */
        const val REASON_FREEZER = 14
        const val REASON_PACKAGE_STATE_CHANGE = 15
        const val REASON_PACKAGE_UPDATED = 16
        const val REASON_MEMORY_LIMITER = 17
        const val REASON_ANOMALY = 18
        const val TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS"
    }
}
