/*
 * Holds the application's ApplicationStateWrapper in a static field guarded by STATE_LOCK, and
 * exposes its injector operations to the rest of the program. setState must run first, because
 * every method except getInjector and getState fails through assertState while the state is null.
 * getInjector blocks until the injector exists, so it refuses to run on the main thread before
 * initialisation finishes. rollbackAndRestart runs rollback and termination on a new thread, then
 * ends the process.
 */
package net.quaritor.mobicontrol;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.bootstrap.InjectorCallback;
import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.util.Assert;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread (injector) safe access.
 */
public final class InjectorUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(InjectorUtils.class);

    /**
     * 2 * 1000 = 2000 ms, the pause between termination and process exit.
     */
    private static final int PRE_TERMINATE_PROCESS_TIMEOUT = 2 * 1000;

    private static ApplicationStateWrapper state;

    private static MainThreadChecker mainThreadChecker;

    private static final Object STATE_LOCK = new Object();

    /**
     * Provides an accurate information about the current thread.
     */
    public interface MainThreadChecker {

        /**
         * Checks if the current thread is the application main thread.
         *
         * @return true if it is the main thread.
         */
        boolean check();
    }

    static {
        // The default checker always answers false, so the main-thread assertion never fires until
        // setMainThreadChecker installs a real checker.
        mainThreadChecker = () -> false;
    }

    private InjectorUtils() {
    }

    public static void assertCallingThreadIsNotMain() {
        // Fails only when both conditions hold. Once the injector is ready, the main thread may
        // call getInjector. isInjectorReady also fails first if the state was never set.
        if (!isInjectorReady() && mainThreadChecker.check()) {
            Preconditions.fail("getInjector must not be called from main thread while the injector has not finished its initialization!");
        }
    }

    public static Injector getInjector() {
        assertCallingThreadIsNotMain();
        return getState().getInjector();
    }

    public static ApplicationStateWrapper getState() {
        synchronized (STATE_LOCK) {
            return state;
        }
    }

    public static void setState(final ApplicationStateWrapper state) {
        synchronized (STATE_LOCK) {
            InjectorUtils.state = state;
        }
    }

    public static void assertState() {
        Assert.state(getState() != null, "application state can't be null");
    }

    public static boolean hasInjector() {
        assertState();
        return getState().hasInjector();
    }

    public static boolean isInjectorReady() {
        assertState();
        return getState().isInjectorReady();
    }

    public static void getInjectorAsync(final InjectorCallback injectorCallback) {
        assertState();
        Assert.notNull(injectorCallback, "injectorCallback parameter can't be null.");

        getState().getInjectorAsync(injectorCallback);
    }

    /**
     * Rolls back, terminates the application state and then exits the process
     * after a short delay, on a separate thread.
     */
    public static void rollbackAndRestart() {
        // Runs on its own thread because onRollback and onTerminate block while waiting for the
        // injector.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InjectorUtils.getState().onRollback();
                    InjectorUtils.getState().onTerminate();
                    Thread.sleep(PRE_TERMINATE_PROCESS_TIMEOUT);
                } catch (InterruptedException e) {
                    LOGGER.error("graceful termination failed!", e);
                    // Restores the interrupt flag. The process still exits below.
                    Thread.currentThread().interrupt();
                }
                LOGGER.warn("terminating process now...");
                // Exits with status 0 whether termination finished or was interrupted.
                System.exit(0);
            }
        }).start();
    }

    public static void setMainThreadChecker(final MainThreadChecker mainThreadChecker) {
        InjectorUtils.mainThreadChecker = mainThreadChecker;
    }
}
