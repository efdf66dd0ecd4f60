/*
 * Drives installation of a priority-ordered configuration one bucket at a time, a bucket being a
 * run of consecutive installables with equal priority and no dependency still UNDEFINED. The
 * constructor finds the first failed blocker from recorded statuses and opens the bucket at the
 * first incomplete installable. install() starts that bucket, while status and download callbacks
 * update it and advance past completed buckets. After a blocker fails, only NO_PRIORITY
 * installables are still reached. A null currentBucket means nothing is left to install.
 */
package net.quaritor.mobicontrol.script.priorityprofile

import net.quaritor.mobicontrol.installconfig.InstallationStatus
import net.quaritor.mobicontrol.installconfig.InstallationType
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Installer which iterates over all the installables and installs them based on [PriorityInstallable.priority].
 * Consecutive installables with the same priority level form a single installation bucket.
 * All the installables of a bucket are handed to their respective installers, except those with failed dependencies,
 * which are marked as failed.
 * Once the current bucket is complete, then the next bucket is taken and the same process continues.
 */
class PriorityConfigurationInstaller(
        private val priorityInstallerFactory: PriorityInstallerFactory,
        val configuration: PriorityInstallationConfiguration) {

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(PriorityConfigurationInstaller::class.java)
    }

    /**
     * Set only while null, so the first failing blocker is kept; once it is set, bucket
     * advancement skips prioritized runs.
     */
    var failedBlocker: PriorityInstallable? = null
        private set

    private var currentBucket: PriorityBucket? = null
    val isComplete: Boolean
        get() = currentBucket == null

    /**
     * Lists only the UNDEFINED members of the current bucket, not pending or deferred ones, and is
     * null once complete.
     */
    val unfinishedInstallables: List<PriorityInstallable>?
        get() = currentBucket?.unfinishedInstallables

    init {
        // Must come before the index lookup, which reads failedBlocker.
        failedBlocker = findFailedBlocker()
        val firstIncompleteInstallableIndex = firstIncompleteInstallableIndex
        currentBucket = if (firstIncompleteInstallableIndex == -1) null else PriorityBucket(firstIncompleteInstallableIndex)
    }

    /**
     * Initiates the installation process by triggering installation of all the payloads that belong to the current installation bucket.
     */
    @Synchronized
    fun install() {
        currentBucket?.install()
    }

    @Synchronized
    fun onInstallationStatusChanged(type: InstallationType, id: String, status: InstallationStatus) {
        // Records the status, then advances if that finished the bucket; with a null bucket it
        // only logs.
        currentBucket?.apply {
            onInstallationStatusChanged(type, id, status)
            promoteToNextBucketIfComplete()
        } ?: LOGGER.error("CurrentBucket should not be null")
    }

    /**
     * Triggers installation of the downloaded package if its installation status is still undefined.
     */
    @Synchronized
    fun onFileDownloadComplete(packageId: String) {
        LOGGER.debug("begin -")
        // Only the current bucket is searched, and the UNDEFINED check keeps an installable that
        // is already pending, deferred or finished from being installed again.
        currentBucket?.find { installable -> installable.ids.contains(packageId) }?.apply payload@{
            if (status == InstallationStatus.UNDEFINED) {
                val installer = getInstaller(this@payload)
                installer.install(this)
            }
        }
    }

    /**
     * Looks for next available installation bucket when once current bucket is completely processed.
     */
    @Synchronized
    private fun promoteToNextBucketIfComplete() {
        if (currentBucket?.isComplete == true) {
            var b = currentBucket
            // Skips buckets that are already complete, e.g. ones whose members all failed through
            // dependencies; a null from next() marks the whole configuration complete.
            while (b != null && b.isComplete) {
                b = b.next()
            }
            currentBucket = b
            currentBucket?.install()
        }
    }

    /**
     * Records the first failed blocker payload
     *
     * @param installable the failed payload
     */
    private fun updateFailedBlockerIfNeeded(installable: PriorityInstallable) {
        if (failedBlocker == null && installable.isBlocker) {
            failedBlocker = installable
        }
    }

    /**
     * Returns a bucket at the first NO_PRIORITY installable at or after startIndex, or null if
     * there is none.
     */
    private fun findNoPriorityBucket(startIndex: Int): PriorityBucket? {
        var i = startIndex
        for (installable in configuration.subList(startIndex, configuration.size)) {
            if (installable.priority == PriorityInstallable.NO_PRIORITY) {
                return PriorityBucket(i)
            }
            i++
        }
        return null
    }

    private fun getInstaller(installable: PriorityInstallable): PriorityInstaller {
        return priorityInstallerFactory.getInstaller(installable)
    }

    private fun findFailedBlocker(): PriorityInstallable? {
        return configuration.installables
                .find { installable -> installable.status == InstallationStatus.FAILURE && installable.isBlocker }
    }

    private val firstIncompleteInstallableIndex: Int
        get() {
            var i = 0
            for (installable in configuration.installables) {
                // With a failed blocker only NO_PRIORITY installables qualify; e.g. [blocker
                // FAILURE at 1.0, UNDEFINED at 2.0, UNDEFINED at NO_PRIORITY] gives index 2.
                if (!installable.isComplete && (failedBlocker == null || installable.priority == PriorityInstallable.NO_PRIORITY)) {
                    return i
                }
                i++
            }
            return -1
        }

    inner class PriorityBucket(start: Int) {

        private val currentPriority: Double
        private val end: Int
        private val bucket: List<PriorityInstallable>

        val isComplete: Boolean
            get() {
                // An empty bucket, as when the start installable itself is blocked, counts as
                // complete; otherwise every member must be SUCCESS or FAILURE.
                if (bucket.isEmpty()) return true

                return bucket.find { installable -> !installable.isComplete } == null
            }

        val unfinishedInstallables: List<PriorityInstallable>
            get() {
                return bucket.filter { installable -> installable.status == InstallationStatus.UNDEFINED }
            }

        init {
            currentPriority = configuration.get(start).priority

            var i = start
            // Stops at a priority change or at an installable still waiting on an UNDEFINED
            // dependency; e.g. priorities [1, 1, 2] from 0 give end 2, but if the second waits on
            // the first, end is 1.
            while (i < configuration.size &&
                    configuration.get(i).priority == currentPriority &&
                    !configuration.get(i).isInstallationBlocked) {
                i++
            }
            end = i
            bucket = configuration.subList(start, end)
            val ids = bucket.map { it.ids }
            PriorityConfigurationInstaller.LOGGER.debug("bucket: {}", ids)
        }

        operator fun next(): PriorityBucket? {
            return when {
                end == configuration.size -> null
                // After a blocker failure a new priority jumps to the next NO_PRIORITY run; an
                // equal priority means a dependency cut the bucket, so it resumes at end.
                failedBlocker != null && configuration.get(end).priority != currentPriority -> findNoPriorityBucket(end)
                else -> PriorityBucket(end)
            }
        }

        fun install() {
            bucket.forEach { installable ->

                if (!installable.hasFailedDependency) {
                    when {
                        // Only the first id's status is checked here.
                        installable.hasPendingActionOrDeferredStatus() ->
                            PriorityConfigurationInstaller.LOGGER.debug("Skipped pending user action installation for {}", installable.ids)
                        else -> {
                            PriorityConfigurationInstaller.LOGGER.debug("installing {}", installable.ids)
                            getInstaller(installable).install(installable)
                        }
                    }

                } else {
                    val ids = installable.ids
                    val depIds = installable.blockedBy.map { installable -> installable.ids }
                    PriorityConfigurationInstaller.LOGGER.debug("installation skipped for {} and status set to FAILURE as it has one or more failed blockedBy entries from {}", ids, depIds)

                    // No installer call follows, so no callback will report this installable;
                    // promotion is tried here, from inside this loop.
                    installable.updateInstallationStatus(InstallationStatus.FAILURE)

                    updateFailedBlockerIfNeeded(installable)
                    promoteToNextBucketIfComplete()
                }
            }
        }

        fun onInstallationStatusChanged(type: InstallationType, id: String, status: InstallationStatus) {
            // Picks the first member matching type and id whose entry is still UNDEFINED,
            // PENDING_USER_ACTION or DEFERRED; reports for ids that are already finished or
            // awaiting restart are dropped.
            bucket.find { installable -> installable.matchesTypeAndId(type, id) && installable.requiresStatusUpdate(id) }?.apply {

                updateInstallationStatus(id, status)
                if (status == InstallationStatus.FAILURE) {
                    updateFailedBlockerIfNeeded(this)
                }
            }
        }

        fun find(predicate: (PriorityInstallable) -> Boolean): PriorityInstallable? {
            return this.bucket.find(predicate)
        }
    }
}
