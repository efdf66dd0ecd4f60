/*
 * Installs and removes stored VPN profiles through VpnSettingsManager instances, choosing each
 * manager by the VpnProfileMatcher built from the profile. doApply reads every profile from
 * VpnSettingsStorage and creates or updates it. It then passes the list to
 * scheduleDeleteOrphanedProfiles, and if anything failed it marks the settings pending and throws.
 * When the key store is locked, apply instead requests an unlock, marks the settings pending and
 * throws a recovery exception. receive retries the pending work once a password-set or
 * user-present message arrives and the store is unlocked. Wipe removes orphaned and stored
 * profiles, clears storage and cancels the unlock request.
 */
package net.quaritor.mobicontrol.vpn

import com.google.inject.Inject
import java.util.Collections
import kotlin.jvm.JvmStatic
import net.quaritor.mobicontrol.admin.AdminContext
import net.quaritor.mobicontrol.device.security.KeyStoreLockManager
import net.quaritor.mobicontrol.messagebus.Message
import net.quaritor.mobicontrol.messagebus.MessageBus
import net.quaritor.mobicontrol.messagebus.Subscribe
import net.quaritor.mobicontrol.messagebus.Subscriber
import net.quaritor.mobicontrol.messagebus.To
import net.quaritor.mobicontrol.pipeline.ExecutionPipeline
import net.quaritor.mobicontrol.processor.FeatureProcessorException
import net.quaritor.mobicontrol.processor.FeatureProcessorRecoveryException
import net.quaritor.mobicontrol.processor.ReportingFeatureTaskExecutor
import net.quaritor.mobicontrol.reporting.PayloadType
import org.slf4j.LoggerFactory

/**
 * Used for deploying/un-deploying VPN profiles.
 */
@Subscriber
open class VpnSettingsProcessor @Inject
constructor(
    clientVpnManagers: Map<VpnProfileMatcher, @JvmSuppressWildcards VpnSettingsManager>,
    private val messageBus: MessageBus,
    private val vpnSettingsStorage: VpnSettingsStorage,
    private val vpnDsErrorFactory: VpnDsErrorFactory,
    adminContext: AdminContext,
    executionPipeline: ExecutionPipeline,
    private val keyStoreLockManager: KeyStoreLockManager,
    reportingFeatureTaskExecutor: ReportingFeatureTaskExecutor)
    : BaseVpnSettingsFeatureProcessor(adminContext, executionPipeline, reportingFeatureTaskExecutor, vpnSettingsStorage) {

    // A read-only view of the injected map. A profile whose matcher has no entry here is reported
    // as an error on apply and skipped on wipe.
    val clientVpnManagers: Map<VpnProfileMatcher, VpnSettingsManager> = Collections.unmodifiableMap(clientVpnManagers)

    @Subscribe(To("net.quaritor.mobicontrol.agentWipe"))
    override fun wipe() {
        super.wipe()
    }

    override fun doRollback() {}

    @Subscribe(value = [
        To("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET"),
        To("net.quaritor.mobicontrol.BroadcastReceiver.USER_PRESENT"),
        To("net.quaritor.mobicontrol.cert.CREDENTIAL_PASSWORD_SET")
    ])
    fun receive(message: Message) {
        LOGGER.debug("Got message: {}", message)
        // Both checks are needed: while the store is locked the apply would fail again, and
        // without pending settings there is nothing to retry. A FeatureProcessorException is only
        // logged, so it does not leave the message handler.
        if (keyStoreLockManager.isKeyStoreUnlocked && vpnSettingsStorage.hasPendingVpnSettings()) {
            try {
                applyWithReporting()
            } catch (e: FeatureProcessorException) {
                LOGGER.error("Failed applying pended VPN settings", e)
            }

        }
    }

    override fun getPayloadType() = PayloadType.VPN

    // doApply and doWipe lock the same monitor, so apply and wipe never run over the stored
    // profiles at the same time.
    @Synchronized
    override fun doApply() {
        if (keyStoreLockManager.isKeyStoreUnlocked) {
            val vpnProfileList = this.readProfiles()
            doApplyInternal(vpnProfileList)
            LOGGER.debug("[apply] VPN accounts in storage = {}, successfully read accounts = {}",
                vpnSettingsStorage.accountCount, vpnProfileList.size)
            // A mismatch means readProfiles skipped an entry. For example, 3 stored accounts with
            // 2 read throws even if both of those were installed.
            if (vpnSettingsStorage.accountCount != vpnProfileList.size) {
                throw getVpnProfileException()
            }
        } else {
            // The pending flag is set before the throw so that a later receive call picks the work
            // up once the store unlocks.
            keyStoreLockManager.requestUnlock(false)
            vpnSettingsStorage.updatePendingVpnSettings(true)
            sendPendingInstallationStatus()
            LOGGER.warn("[apply] Cannot apply as credential storage is not usable!")
            throw getVpnRecoveryException()
        }
    }

    @Synchronized
    override fun doWipe() {
        val vpnProfileList = this.readProfiles()
        // Managers are cleaned up before clearAll, because the profile list comes from the storage
        // that clearAll empties.
        doWipeInternal(vpnProfileList)
        vpnSettingsStorage.clearAll()
        keyStoreLockManager.cancelUnlock()
    }

    private fun doApplyInternal(vpnProfileList: Collection<VpnProfile>) {
        val updateStatus = createOrUpdateProfiles(vpnProfileList)

        // Orphans are handled even when some profiles failed, before the pending flag is set and
        // the exception is thrown.
        scheduleDeleteOrphanedProfiles(vpnProfileList)
        if (!updateStatus) {
            vpnSettingsStorage.updatePendingVpnSettings(true)
            throw getVpnProfileException()
        }
        // Cleared only when every profile was configured, so receive stops retrying.
        vpnSettingsStorage.updatePendingVpnSettings(false)
    }

    private fun doWipeInternal(currentVpnSettingsList: Collection<VpnProfile>) {

        deleteOrphanedProfiles(currentVpnSettingsList)

        for (vpnProfile in currentVpnSettingsList) {
            // A profile with no matching manager is skipped here without any report.
            val vpnSettingManager = clientVpnManagers[VpnProfileMatcher.fromProfile(vpnProfile)]
            vpnSettingManager?.deleteProfile(getContainerIdForProfile(vpnProfile), vpnProfile.profileName)
        }
    }

    // The container id passed to the managers when setting or deleting a stored profile. It is 0
    // unless a subclass overrides it, while orphan lookup and deletion always use container 0.
    protected open fun getContainerIdForProfile(vpnProfile: VpnProfile) = 0

    // Returns true only if every profile was set. For example, 3 profiles with one lacking a
    // manager give 2 against 3, so false. Each failure is posted as an error and the loop goes on.
    private fun createOrUpdateProfiles(vpnProfileList: Collection<VpnProfile>): Boolean {
        val totalSettings = vpnProfileList.size
        var profilesConfigured = 0

        vpnProfileList.forEach {
            try {
                val vpnSettingManager = clientVpnManagers[VpnProfileMatcher.fromProfile(it)]
                if (vpnSettingManager != null) {
                    if (vpnSettingManager.setProfile(getContainerIdForProfile(it), it)) {
                        profilesConfigured++
                        notifyVpnCreated(it)
                    } else {
                        LOGGER.error("Failed configuring profile {manager={}} ", vpnSettingManager.javaClass.simpleName)
                        notifyVpnError(it.profileName, "unknown")
                    }
                } else {
                    notifyVpnError(it.profileName, "unknown")
                }
            } catch (e: FeatureProcessorException) {
                LOGGER.error("Failed to configure VPN profile: {}", it.profileName, e)
                notifyVpnError(it.profileName, e.message)
            }
        }
        return profilesConfigured == totalSettings
    }

    override fun deleteOrphanedProfiles(currentVpnSettingsList: Collection<VpnProfile>) {
        LOGGER.debug("- begin")

        val orphanedProfiles = findOrphanedProfiles(currentVpnSettingsList)

        LOGGER.debug("- orphanedProfiles: {}", orphanedProfiles)

        for (orphanedProfile in orphanedProfiles) {
            deleteProfile(orphanedProfile)
        }

        LOGGER.debug("- end")
    }

    private fun deleteProfile(orphanedProfile: String) {
        this.clientVpnManagers.values.forEach {
            try {
                // Every manager that lists the name in container 0 deletes it. An exception is
                // logged per manager, so the remaining managers are still tried.
                if (it.getManagedProfiles(0).contains(orphanedProfile)) {
                    it.deleteProfile(0, orphanedProfile)
                }
            } catch (ex: Exception) {
                LOGGER.debug("with exceptions ", ex)
            }
        }
    }

    // A set difference. Managed {A, B, C} minus stored {A, C} leaves {B}, which is then deleted.
    private fun findOrphanedProfiles(currentVpnSettingsList: Collection<VpnProfile>): Set<String> = findManagedProfiles() - toProfileNames(currentVpnSettingsList).toSet()

    private fun findManagedProfiles(): Set<String> {
        val managedProfiles = mutableSetOf<String>()

        this.clientVpnManagers.values
            .forEach {
                // Unavailable managers add no names, so their profiles are never treated as
                // orphans.
                if (it.isAvailable(0)) {
                    try {
                        val managerProfileNames = it.getManagedProfiles(0)
                        managedProfiles.addAll(managerProfileNames)
                    } catch (ex: Exception) {
                        LOGGER.debug("with exceptoin: ", ex)
                    }
                }
            }
        return managedProfiles
    }

    private fun notifyVpnError(profileName: String, reason: String?) {
        messageBus.sendMessageAsync(vpnDsErrorFactory.createVpnExceptionMessage(profileName, reason))
    }

    private fun notifyVpnCreated(vpnProfile: VpnProfile) {
        messageBus.sendMessageAsync(vpnDsErrorFactory.createVpnCreatedMessage(vpnProfile))
    }

    private fun getVpnProfileException() = FeatureProcessorException("vpn", vpnDsErrorFactory.createVpnExceptionMessage())

    // !! throws if createVpnExceptionMessage returns null, unlike getVpnProfileException, which
    // passes the value through.
    private fun getVpnRecoveryException() = FeatureProcessorRecoveryException("vpn", vpnDsErrorFactory.createVpnExceptionMessage()!!)

    /**
     * Reads profiles which have been previously extracted from policy and persisted on device.
     *
     * @return list of [VpnProfile] items.
     */
    fun readProfiles(): List<VpnProfile> {
        val vpnProfileList = ArrayList<VpnProfile?>()
        val accountCount = vpnSettingsStorage.accountCount

        // Indices run from 0 until accountCount. A failed read is reported by profile name and
        // skipped, so the result can be shorter than accountCount, which doApply checks.
        for (accountIndex in 0 until accountCount) {
            //As long as this method doesn't throw an exception, we still want to proceed
            //with everything else that we can normally do, but exception is what it is,
            //so report it to the user.
            try {
                vpnProfileList.add(vpnSettingsStorage.read(accountIndex))
            } catch (vse: VpnSettingsStorageException) {
                LOGGER.error("Failed to read VPN profile at index {} from storage", accountIndex, vse)
                notifyVpnError(vpnSettingsStorage.readProfileName(accountIndex), "Failed to read VPN Profile")
            }

        }
        // Null results from read are dropped as well, which also shortens the list.
        return vpnProfileList.filterNotNull()
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(VpnSettingsProcessor::class.java)

        /**
         * Duplicate names are kept, and findOrphanedProfiles turns the result into a set.
         */
        @JvmStatic
        fun toProfileNames(currentVpnSettingsList: Collection<VpnProfile>): Collection<String> =
            currentVpnSettingsList
                .map { it.profileName }
    }
}
