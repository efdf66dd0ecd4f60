/*
 * Drives one priority installation configuration at a time: install() or startup recovery builds a
 * configuration installer, subscribes to download-complete and installation-status messages, and
 * starts an interval timer. Each incoming message is forwarded to the installer and its status
 * persisted, and then the processor checks whether the installer reports completion. On completion
 * it unsubscribes, cleans the stored records, and drops the installer and timer. The installer
 * field doubles as the in-progress flag, and the public entry points and receive() are
 * synchronized on this instance. While items are pending, the timer posts a warning listing them,
 * and a failed blocker is reported only while the stored flag is unset.
 */
package net.quaritor.mobicontrol.script.priorityprofile

import com.google.inject.Inject
import com.google.inject.Singleton
import java.io.File
import net.quaritor.comm.McEvent
import net.quaritor.kotlin.timer.IntervalTimer
import net.quaritor.kotlin.timer.TimerFactory
import net.quaritor.mobicontrol.ds.message.DsMessageMaker
import net.quaritor.mobicontrol.ds.message.LogLevel
import net.quaritor.mobicontrol.environment.Environment
import net.quaritor.mobicontrol.installconfig.InstallationStatus
import net.quaritor.mobicontrol.installconfig.InstallationType
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.messagebus.MessageListener
import net.quaritor.mobicontrol.messagebus.Subscribe
import net.quaritor.mobicontrol.messagebus.Subscriber
import net.quaritor.mobicontrol.messagebus.To
import net.quaritor.mobicontrol.strings.StringRetriever
import net.quaritor.mobicontrol.strings.SystemString
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Singleton
@Subscriber
class PriorityInstallationProcessor @Inject constructor(
    private val storage: PriorityConfigurationStorage,
    private val priorityInstallerFactory: PriorityInstallerFactory,
    private val priorityConfigurationFactory: PriorityConfigurationFactory,
    private val messageBus: MessageBus,
    private val environment: Environment,
    private val dsMessageMaker: DsMessageMaker,
    private val stringRetriever: StringRetriever,
    private val timerFactory: TimerFactory,
    private val settingsStorage: PriorityProfileStorage
) :
    MessageListener {

    /**
     * Non-null from startInstallation() until finishInstallation(); isInstallationInProgress and
     * every forwarded message depend on it.
     */
    private var installer: PriorityConfigurationInstaller? = null
    /**
     * Created together with the installer and stopped and cleared together with it.
     */
    private var intervalTimer: IntervalTimer? = null

    /**
     * Reads and writes go to storage instead of a backing field, so the flag lives wherever that
     * storage keeps it rather than in this object.
     */
    private var blockerFailureReported: Boolean
        get() = storage.blockerFailureReportedStatus
        set(value) {
            storage.updateFailedBlockerReportedStatus(value)
        }

    val isInstallationInProgress: Boolean
        get() = installer != null

    @Synchronized
    fun install(configurationId: String): Boolean {
        LOGGER.debug("begin")

        // Only one configuration may run at a time; a second request is rejected and logged with
        // the id that is already running.
        if (isInstallationInProgress) {
            LOGGER.error(
                "Priority installation of {} failed, as another installation of {} is in progress",
                configurationId,
                storage.currentConfigurationId
            )

            return false
        }

        // Result.onFailure is inline, so the return false inside it returns from install() itself.
        // A configuration that is fetched but empty starts nothing, leaves currentConfigurationId
        // unchanged and still yields true.
        priorityConfigurationFactory.fetchConfigurationDetails(configurationId).onSuccess { configuration ->
            if (!configuration.isEmpty) {
                storage.currentConfigurationId = configurationId
                startInstallation(configuration)
            }
            LOGGER.debug("end")
        }.onFailure { e ->
            LOGGER.error(
                "Priority installation of {} failed: {}",
                configurationId,
                e.message
            )

            return false
        }

        return true
    }

    @Synchronized
    fun stop() {
        // The guard means that calling stop with nothing running neither unregisters listeners nor
        // touches stored records.
        if (isInstallationInProgress) {
            finishInstallation()
        }
    }

    @Subscribe(To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    @Synchronized
    fun onLifecyclePostStartup() {
        LOGGER.debug("onLifecyclePostStartup")
        // Resumes a configuration kept in storage, resetting each installable's needs-restart
        // status before the installer is built from it.
        priorityConfigurationFactory.getStoredConfiguration().onSuccess { storedConfiguration ->
            storedConfiguration?.let {
                storedConfiguration.installables.forEach(PriorityInstallable::resetNeedsRestartStatus)
                startInstallation(storedConfiguration)
            }
        }.onFailure { e ->
            LOGGER.error(
                "Priority installation failed: {}",
                e.message
            )
        }

        // Runs even when nothing was stored; with a null installer the check is false and nothing
        // happens, otherwise an installer that is already complete is finished at once.
        checkInstallationComplete()
    }

    @Subscribe(To("net.quaritor.mobicontrol.agentWipe"))
    fun onAgentWipe() {
        LOGGER.debug("begin")
        stop()
        LOGGER.debug("end")
    }

    @Synchronized
    override fun receive(message: Message) {
        LOGGER.debug("{}", message)
        // Any other destination is ignored; only the two registered in startInstallation() are
        // handled.
        when (message.destination) {
            "net.quaritor.mobicontrol.FILE_DOWNLOAD_COMPLETE" -> handleFileDownloadCompleteMessage(message)
            "net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED" -> handleInstallationStatusChangedMessage(
                message
            )
        }
    }

    private fun startInstallation(configuration: PriorityInstallationConfiguration) {
        // Listeners are registered before install() runs, so the processor is already subscribed
        // when the installer begins work.
        messageBus.registerListener("net.quaritor.mobicontrol.FILE_DOWNLOAD_COMPLETE", this)
        messageBus.registerListener("net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED", this)

        installer = priorityInstallerFactory.getInstaller(configuration)
        installer?.install()

        // The timer is given reportInstallationTimeoutWarningMessage as its callback, with the
        // initial and recurrence delays taken from settingsStorage.
        intervalTimer = timerFactory.create(
            this::reportInstallationTimeoutWarningMessage,
            settingsStorage.initialTimeoutInMillis,
            settingsStorage.recurrenceTimeoutInMillis
        )
        intervalTimer?.start()
    }

    private fun handleFileDownloadCompleteMessage(message: Message) {
        val filePath = message.getExtraData().getString("filePath")

        with(LOGGER) { debug("FILE_DOWNLOAD_COMPLETE, file: {}", filePath) }

        when {
            // Only .pcg files directly inside the agent packages folder count; for example,
            // pkg/sub/a.pcg has parent sub and is skipped. The package id is the file name without
            // its last extension, so a.b.pcg gives a.b.
            filePath?.endsWith(".pcg") == true && filePath.isInsideAgentPackagesFolder() -> {
                val packageName = File(filePath).name.substringBeforeLast(".")
                installer?.onFileDownloadComplete(packageId = packageName)
            }
        }
        // Runs for every download message, including ones skipped by the check above.
        checkInstallationComplete()
    }

    private fun handleInstallationStatusChangedMessage(message: Message) {
        val options = message.getExtraData()
        // Type and status arrive as ordinals and are mapped by their position in the enum
        // declaration, so reordering InstallationType or InstallationStatus changes their meaning.
        val type = InstallationType.values()[options.getInt("type")]
        val installationId = options.getString("ID")
        // A missing id returns before the installer, the storage or the completion check sees the
        // message.
        if (installationId == null) {
            LOGGER.warn("Got Null payload ID, this might cause hanging priority installation.")
            return
        }
        val status = InstallationStatus.values()[options.getInt("status")]

        LOGGER.debug("INSTALLATION_STATUS_CHANGED for id: {}, status: {}", installationId, status)
        // The order is: installer first, then the persisted status, then blocker reporting (which
        // reads the installer's failedBlocker), then the completion check.
        installer?.onInstallationStatusChanged(type, installationId, status)
        storage.updateInstallationStatus(installationId, status)
        reportFailedBlockerIfNeeded()
        // A completed installation has already stopped and cleared the timer in
        // finishInstallation(); otherwise the timer is restarted after this status change.
        if (!checkInstallationComplete()) {
            intervalTimer?.restart()
        }
    }

    @Synchronized
    private fun reportFailedBlockerIfNeeded() {
        // Once the flag is set, later blocker failures are not reported; only the first id of the
        // failed blocker appears in the message.
        if (!blockerFailureReported) {
            val blocker = installer?.failedBlocker
            if (blocker != null) {
                reportBlockerFailure(blocker.type, blocker.ids.first())
            }
        }
    }

    private fun checkInstallationComplete(): Boolean {
        // With no installer, isComplete is null, which is not true, so this returns false.
        if (installer?.isComplete == true) {
            finishInstallation()
            return true
        }
        return false
    }

    private fun finishInstallation() {
        messageBus.unregisterListener("net.quaritor.mobicontrol.FILE_DOWNLOAD_COMPLETE", this)
        messageBus.unregisterListener("net.quaritor.mobicontrol.installconfig.INSTALLATION_STATUS_CHANGED", this)
        // cleanupRecords() reads installer.configuration, so it must run before installer is set
        // to null, or no records would be cleaned.
        cleanupRecords()
        installer = null
        intervalTimer?.stop()
        intervalTimer = null
    }


    private fun cleanupRecords() {
        installer?.configuration?.let {
            storage.cleanup(it)
        }
    }

    /**
     * Compares canonical paths, so relative and linked forms resolve before matching; a path with
     * no parent yields null and never matches.
     */
    private fun String.isInsideAgentPackagesFolder() =
        File(environment.appDataPkgFolder).canonicalPath == File(this).parentFile?.canonicalPath

    private fun reportBlockerFailure(type: InstallationType, id: String) {
        // Any type other than PACKAGE uses the payload template.
        val template =
            if (type == InstallationType.PACKAGE) {
                SystemString.BLOCKER_PACKAGE_INSTALLATION_FAILED
            } else {
                SystemString.BLOCKER_PAYLOAD_INSTALLATION_FAILED
            }

        messageBus.sendMessageSilently(
            dsMessageMaker.make(
                stringRetriever.getSystemString(template, id),
                McEvent.CUSTOM_MESSAGE,
                LogLevel.WARN
            )
        )
        LOGGER.warn("The installation of blocker {} '{}' failed.", type.name.lowercase(), id)
        // Set after the message is sent, which stops reportFailedBlockerIfNeeded from reporting
        // again.
        blockerFailureReported = true
    }


    /**
     * Elapsed milliseconds are floored to whole minutes, so 150000 gives 2. Pending items are
     * joined as "TYPE: ids, " and the final two characters are trimmed, so two items read
     * "PAYLOAD: ids, PACKAGE: ids". A null installer or an empty pending list only logs.
     */
    fun reportInstallationTimeoutWarningMessage(elapsedTime: Long) {
        val pendingInstallables = installer?.unfinishedInstallables?.takeIf { it.isNotEmpty() }
        if (pendingInstallables != null) {
            val minutes = elapsedTime / MILLISECONDS_IN_A_MINUTE
            val pendingIds = StringBuilder()
            for (installable in pendingInstallables) {
                pendingIds.append("${installable.type.name}: ${installable.ids}, ")
            }
            if (pendingIds.isNotEmpty()) {
                pendingIds.delete(pendingIds.length - 2, pendingIds.length)
            }
            val systemString = stringRetriever.getSystemString(
                SystemString.INSTALLATION_NOT_COMPLETED,
                minutes,
                pendingIds.toString()
            )
            messageBus.sendMessageSilently(
                dsMessageMaker.make(
                    systemString,
                    McEvent.CUSTOM_MESSAGE,
                    LogLevel.WARN
                )
            )
            LOGGER.warn("Reporting pending installations, {}", systemString)
        } else {
            LOGGER.warn("No pending installations to report")
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(PriorityInstallationProcessor::class.java)
        private const val MILLISECONDS_IN_A_MINUTE = 60 * 1000
    }

}
