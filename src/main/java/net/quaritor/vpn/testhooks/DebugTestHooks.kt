package net.quaritor.vpn.testhooks

import android.content.Context
import org.slf4j.LoggerFactory

private val logger = LoggerFactory.getLogger("DebugTestHooks")

const val SETSTATE_FAILURE_MARKER = "debug-setstate-failures"
const val ESTABLISH_DELAY_MARKER = "debug-establish-delay-seconds"

/** Stages named in [consumeDebugSetStateFailure]. */
const val FAIL_AFTER_ESTABLISH = "after-establish"
const val FAIL_BEFORE_ESTABLISH = "before-establish"

const val RETRY_DELAY_MARKER = "debug-retry-delay-ms"

/**
 * Says whether the setState() call at [stage] must fail. Never fails in this build.
 */
fun consumeDebugSetStateFailure(context: Context, stage: String): Boolean {
    return false
}

fun debugRetryDelayMs(context: Context): Long = 0L

/**
 * Seconds to pause between opening the tunnel and programming the peer. Always 0 in this build.
 */
fun debugEstablishDelaySeconds(context: Context): Int = 0

/**
 * Holds the pre-establish window open for [debugEstablishDelaySeconds]. A no-op when the delay is
 * not positive.
 */
fun awaitDebugEstablishDelay(context: Context) {
    val seconds = debugEstablishDelaySeconds(context)
    // Zero and negative delays both return at once.
    if (seconds <= 0) {
        return
    }
    logger.warn("holding the pre-establish window open for ${seconds}s")
    try {
        // Seconds are widened to Long before multiplying, so 5 gives 5000 ms and large values
        // don't overflow Int. This blocks the calling thread.
        Thread.sleep(seconds * 1_000L)
    } catch (e: InterruptedException) {
        // Preserve the interrupt status for the caller.
        Thread.currentThread().interrupt()
        logger.warn("pre-establish window interrupted")
        return
    }
    logger.warn("pre-establish window closed")
}
