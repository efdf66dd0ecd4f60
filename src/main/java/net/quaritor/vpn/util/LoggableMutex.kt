package net.quaritor.vpn.util

import kotlin.DeprecationLevel
import kotlinx.coroutines.selects.SelectClause2
import kotlinx.coroutines.sync.Mutex
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * A debugging wrapper for the [true coroutine's mutex][Mutex].
 * Allows attaching a logger to each mutex instance and shows
 * when the mutex was used.
 *
 * <br>
 * <em>The tool for the application debugging process.
 * If you are not logging anything, <b>do not</b> use it.</em>
 */
class LoggableMutex(name: String, locked: Boolean = false) : Mutex {

    private val mutex = Mutex(locked)
    /**
     * The name sets the logger's name, so log filters can pick out one mutex.
     */
    private val logger: Logger = LoggerFactory.getLogger(name)

    init {
        logger.debug("init()")
    }

    /**
     * Index 4 skips the VM frame, getStackTrace, this getter and the Mutex method, which leaves
     * the caller. It only holds when read directly from lock, tryLock or unlock.
     */
    private val method: StackTraceElement get() = Thread.currentThread().stackTrace[4]

    @Deprecated(
        message = "Mutex.onLock deprecated without replacement. For additional details please refer to #2794",
        level = DeprecationLevel.WARNING
    )
    /**
     * Delegates to the wrapped mutex without logging, so selects that use it leave no trace.
     */
    override val onLock: SelectClause2<Any?, Mutex> = mutex.onLock

    /**
     * Every read logs, including reads made by logMutex.
     */
    override val isLocked: Boolean get() = mutex.isLocked.also {
        logger.debug("is locked {}", it)
    }

    override fun holdsLock(owner: Any): Boolean = mutex.holdsLock(owner)

    override suspend fun lock(owner: Any?) {
        // Logs before suspending, so the line can appear long before the lock is acquired.
        logger.debug("lock {}", method)
        mutex.lock(owner)
    }

    override fun tryLock(owner: Any?): Boolean {
        logger.debug("tryLock {}", method)
        return mutex.tryLock(owner)
    }

    override fun unlock(owner: Any?) {
        logger.debug("unlock {}", method)
        // Throws IllegalStateException if the mutex is not locked or the owner differs. The log
        // line is still written first.
        mutex.unlock(owner)
    }
}
