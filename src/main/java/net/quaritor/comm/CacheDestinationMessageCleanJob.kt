package net.quaritor.comm

import kotlinx.coroutines.delay

// Once the timeout passes, the cached message is dropped and answered with a destination error
private suspend fun CommClient.cacheDestinationMessageCleanJob(timeout: Long, dest: String) {
    // delay is cancellable, so cancelling this job before the timeout leaves the cache untouched.
    delay(timeout)
    runSynchronized {
        val msg = messageCache.remove(dest)
        messageCacheCleanJobs.remove(dest)
        try {
            // If the entry was already gone, msg!! throws and the catch below logs it.
            val response = buildDestinationErrorMessage(msg!!)
            commMessageSender.sendMessage(response)
        } catch (ex: Exception) {
            CommClient.LOGGER.error("Can not send error response", ex)
        }
    }
}
