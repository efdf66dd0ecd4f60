/*
 * Keeps the installed-applications list in step with package events from the message bus, and asks
 * the service to send device info after an app is added or removed. Startup and refresh launch a
 * full rebuild on appScope and return without waiting for it. The package handlers block the bus
 * thread until their list update finishes. A successful add or remove emits into a one-slot shared
 * flow, and the collector started in init debounces those signals, so a burst of installs yields a
 * single SEND_DEVICEINFO message.
 */
package net.quaritor.mobicontrol.appcontrol

import com.google.common.annotations.VisibleForTesting
import javax.inject.Inject
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.quaritor.kotlin.DispatcherProvider
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.messagebus.Subscribe
import net.quaritor.mobicontrol.messagebus.Subscriber
import net.quaritor.mobicontrol.messagebus.To
import net.quaritor.mobicontrol.service.ServiceCommand
import org.slf4j.Logger
import org.slf4j.LoggerFactory

@Subscriber
open class DefaultApplicationListCollector @Inject constructor(
    private val installedApplicationsList: InstalledApplicationsList,
    private val changedComponentsRetriever: MessageDataRetriever,
    private val messageBus: MessageBus,
    private val dispatcherProvider: DispatcherProvider,
    private val appScope: CoroutineScope
) : ApplicationListCollector {

    /**
     * With no replay and one slot that drops the oldest signal, tryEmit never suspends or fails. A
     * signal emitted while no collector is subscribed is simply discarded.
     */
    private val _debouncedSnapshotSender: MutableSharedFlow<Unit> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Trigger to send device info.
     *
     * Emits a debounced signal to avoid sending multiple snapshots in quick succession.
     */
    @VisibleForTesting
    val debouncedSnapshotSender: Flow<Unit> = _debouncedSnapshotSender.debounce(DEFAULT_DEBOUNCE_SECONDS)

    /**
     * Subscribes once, at construction, for the life of appScope. Each signal that survives the
     * debounce becomes one async SEND_DEVICEINFO message.
     */
    init {
        appScope.launch(dispatcherProvider.default()) {
            debouncedSnapshotSender.collect {
                messageBus.sendMessageAsync(ServiceCommand.SEND_DEVICEINFO.asMessage())
            }
        }
    }

    /**
     * Blocks the calling thread until the list has been read.
     */
    override fun getInstalledApplicationsInfo(): List<String> =
        runBlocking { installedApplicationsList.getAppInfoList() }

    @Subscribe(To("net.quaritor.mobicontrol.lifecycle.post_startup"))
    override fun initializeApplicationList() {
        // Returns as soon as the rebuild is launched, so the list may still be empty or stale
        // right after this call.
        collectInstalledApplications()
    }

    override fun refreshAllInstalledApplications() {
        collectInstalledApplications()
    }

    @Subscribe(To("Messages.Destinations.BROADCAST_PACKAGE_CHANGED"))
    @Throws(InterruptedException::class)
    fun onPackageChanged(message: Message) {
        LOGGER.debug("package changed")
        // A null result means the message named nothing to update, so the list is left untouched
        // and no snapshot is requested.
        val changedComponents = changedComponentsRetriever.getChangedComponents(message)
        changedComponents?.let {
            runBlocking {
                installedApplicationsList.updatePackages(changedComponents.asList())
            }
        }
    }

    @Subscribe(To("net.quaritor.mobicontrol.PACKAGE_CHANGED"))
    fun onPackageBlockInstallUninstallChanged(message: Message) {
        val packageName = message.extraData.getString("package_name")

        LOGGER.debug("updating package information [{}]", packageName)
        // Missing or blank names are skipped. Unlike add and remove, a successful update here
        // never requests a snapshot.
        if (!packageName.isNullOrBlank()) {
            runBlocking {
                installedApplicationsList.updatePackages(listOf(packageName))
            }
        }
    }

    @Subscribe(To("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED"))
    fun onPackageRemoved(message: Message) {
        val packageName = message.extraData.getString("package_name")
        val isReplacing = message.extraData.getBoolean("isReplacing")
        LOGGER.debug("Removing package {}, isReplacing {}", packageName, isReplacing)

        // Removal events that carry isReplacing=true are ignored, so the package stays in the list
        // while it is being replaced.
        if (!packageName.isNullOrBlank() && isReplacing.not()) {
            val removed = runBlocking { installedApplicationsList.removePackage(packageName) }
            // A snapshot is requested only when removePackage reports true. A false result is just
            // logged.
            if (removed) {
                sendSnapShot()
            } else {
                LOGGER.warn("{} not removed", packageName)
            }
        } else {
            LOGGER.debug("Skip removing package")
        }
    }

    @Subscribe(To("net.quaritor.mobicontrol.PACKAGE_INSTALLED"))
    fun onPackageAdded(message: Message) {
        val packageName = message.extraData.getString("package_name")
        LOGGER.debug("Adding package {}", packageName)
        if (!packageName.isNullOrBlank()) {
            val added = runBlocking { installedApplicationsList.addPackage(packageName) }
            // As with removal, only a successful add requests a snapshot.
            if (added) {
                sendSnapShot()
            } else {
                LOGGER.warn("{} not added", packageName)
            }
        }
    }

    private fun collectInstalledApplications() {
        appScope.launch(dispatcherProvider.default()) {
            LOGGER.info("Preparing application list")
            installedApplicationsList.initializeAppList()
            LOGGER.info("Filled application list")
        }
    }

    private fun sendSnapShot() {
        // For example, three installs two seconds apart emit three signals. The debounce waits ten
        // seconds after the last one, so one message goes out about fourteen seconds after the
        // first install.
        _debouncedSnapshotSender.tryEmit(Unit)
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(DefaultApplicationListCollector::class.java)

        @VisibleForTesting
        val DEFAULT_DEBOUNCE_SECONDS = 10.seconds

    }
}
