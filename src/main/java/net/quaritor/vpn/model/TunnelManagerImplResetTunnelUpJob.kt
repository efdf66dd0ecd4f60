/*
 * Clears tunnelUpJob and the restart flag under tunnelMutex, only if job is still current.
 */
package net.quaritor.vpn.model

import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.withLock

suspend fun TunnelManagerImpl.resetTunnelUpJob(job: Job) {
    tunnelMutex.withLock {
        if (tunnelUpJob == job) {
            backend.isRestartPending = false
            tunnelUpJob = null
        }
    }
}
