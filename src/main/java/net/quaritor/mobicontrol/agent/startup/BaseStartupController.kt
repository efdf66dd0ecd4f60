/*
 * Runs agent startup. If the dependency injector already exists, startup runs at once. Otherwise
 * injector creation on the IO dispatcher and the subclass's splash animation on the main
 * dispatcher run at the same time, and both must finish before the animation is stopped and
 * startup runs on the main thread. Startup injects this object's members, installs the
 * uncaught-exception handler, then hands off to the subclass's readSettingsAndStart. Any failure
 * during initialization stops the animation and is rethrown to the caller.
 */
package net.quaritor.mobicontrol.agent.startup

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import net.quaritor.android.IHandler
import net.quaritor.mobicontrol.InjectorUtils
import net.quaritor.mobicontrol.MobiControlUncaughtExceptionHandler
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class BaseStartupController protected constructor(
        protected val handler: IHandler,
        private val dispatcherIo: CoroutineDispatcher
) : StartupController {

    /**
     * Stays null unless a subclass sets it; stopping the animation then does nothing.
     */
    protected var splashAnimator: SplashAnimator? = null

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(BaseStartupController::class.java)
        private fun configureUncaughtExceptionHandler() {
            val systemDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
            // The type check means repeated startups wrap the prior default handler only once, so
            // the custom handler never wraps itself.
            if (systemDefaultHandler !is MobiControlUncaughtExceptionHandler) {
                val injector = InjectorUtils.getInjector()
                val uncaughtExceptionHandler: MobiControlUncaughtExceptionHandler = injector.getInstance(MobiControlUncaughtExceptionHandler::class.java)
                uncaughtExceptionHandler.setOriginalDefaultUncaughtExceptionHandler(systemDefaultHandler)
                Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler)
                LOGGER.debug("Configured custom uncaught exception handler")
            }
        }
    }

    override suspend fun start() = coroutineScope {
        if (InjectorUtils.hasInjector()) {
            LOGGER.debug("Injector already initialized, starting")
            performStartup()
        } else {
            LOGGER.debug("Initializing UI and Guice")
            try {
                // awaitAll throws on the first failure, and the enclosing scope cancels the other
                // task.
                listOf(
                        async(dispatcherIo) { initializeState() },
                        async(Dispatchers.Main) { initializeUiAnimation() }
                ).awaitAll()

                withContext(Dispatchers.Main) {
                    stopAnimatorIfExist()
                    performStartup()
                }
            } catch (e: Exception) {
                LOGGER.error("Error encountered", e)
                // Stops the animation on failure as well, so the splash does not keep running
                // after the exception propagates.
                stopAnimatorIfExist()
                throw e
            }
        }
    }

    override fun stop() {
        stopAnimatorIfExist()
    }


    protected open fun performStartup() {
        LOGGER.debug("Starting up")
        // Needs a ready injector, which is why this runs only after initializeState finishes or
        // when hasInjector already holds.
        InjectorUtils.getInjector().injectMembers(this)
        configureUncaughtExceptionHandler()
        readSettingsAndStart()
    }

    internal suspend fun initializeState() {
        // Suspends until the async injector callback fires; if the coroutine was cancelled in the
        // meantime, the callback leaves it alone.
        suspendCancellableCoroutine<Unit> { continuation ->
            InjectorUtils.getInjectorAsync {
                LOGGER.debug("InjectorAsync created")
                if (!continuation.isCancelled) {
                    continuation.resume(Unit)
                }
            }
        }
    }

    protected abstract suspend fun initializeUiAnimation()

    protected abstract fun readSettingsAndStart()

    protected open fun stopAnimatorIfExist() {
        splashAnimator?.stopAnimate()
    }
}
