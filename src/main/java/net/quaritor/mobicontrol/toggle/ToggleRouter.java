/*
 * Answers whether a named toggle is enabled by checking a static set of instrumentation toggles
 * first, then the storage controller, and drives syncing of the toggle stores. A static instance
 * lets code without injection query toggles; the static checks return false until setToggleRouter
 * has stored one. When a sync reports a change, or toggles are present at restart, the process
 * ends with System.exit(0).
 */
package net.quaritor.mobicontrol.toggle;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToggleRouter {
    private static ToggleRouter toggleRouter;
    private static final Logger LOGGER = LoggerFactory.getLogger(ToggleRouter.class);
    private static Set<String> instrumentationToggles = new HashSet<String>();
    private final ToggleStorageController toggleStorageController;

    @Inject
    public ToggleRouter(ToggleStorageController toggleStorageController){
        this.toggleStorageController = toggleStorageController;
    }

    public static ToggleRouter getToggleRouter() {
        return toggleRouter;
    }

    public static synchronized void setToggleRouter(final ToggleRouter toggleRouter) {
        ToggleRouter.toggleRouter = toggleRouter;
    }

    static synchronized void setInstrumentationToggle(Set<String> instrumentationToggles) {
        ToggleRouter.instrumentationToggles = instrumentationToggles;
    }

    public boolean isEnabled(String toggleName) {
        boolean enabled = isEnabledWithoutLogging(toggleName);
        LOGGER.debug("toggleName = '{}', isEnabled = '{}'", toggleName, enabled);
        return enabled;
    }

    public boolean isEnabledWithoutLogging(String toggleName) {
        // Storage is read on every call unless the name is in the instrumentation set, which
        // short-circuits.
        return instrumentationToggles.contains(toggleName) || toggleStorageController.findAllToggles().contains(toggleName);
    }

    public static boolean isEnabledStatic(String toggleName) {
        // False when no router has been registered yet, even for toggles present in storage.
        return toggleRouter != null && toggleRouter.isEnabled(toggleName);
    }

    public static boolean isEnabledStaticWithoutLogging(String toggleName) {
        return toggleRouter != null && toggleRouter.isEnabledWithoutLogging(toggleName);
    }

    public void updateTogglesAndExit() {
        // When the sync reports a change the process exits, so active toggles are logged only when
        // nothing changed.
        if (updateToggleStoresAndCheckReboot()) {
            LOGGER.warn("toggles updated, exiting");
            rebootProcess();
        }
        fetchAndPrintActiveToggles();
    }

    public void fetchAndPrintActiveToggles(){
        Set<String> toggleSet = toggleStorageController.findAllToggles();
        LOGGER.debug("active toggles: '{}'", Arrays.toString(toggleSet.toArray()));
    }

    public boolean updateToggleStoresAndCheckReboot() {
        return toggleStorageController.updateToggleStores();
    }

    public void restartIfTogglesArePresent(){
        Set<String> toggleSet = toggleStorageController.findAllToggles();
        String activeToggles = StringUtils.joinAppendLast(toggleSet, ",");
        // Any stored toggle ends the process, so the debug log below runs only for an empty set.
        if (!toggleSet.isEmpty()) {
            LOGGER.warn("restarting Toggles[{}]",activeToggles);
            rebootProcess();
        }
        LOGGER.debug("active toggles: '{}'", activeToggles);
    }

    public void rebootProcess() {
        // Ends the whole JVM with status 0; callers must do any cleanup before calling this.
        System.exit(0);
    }

    /**
     * Called by the injector: once the toggle source has been read, the toggles come from the settings database.
     */
    @Inject
    void setToggleDatabaseStorage(final ToggleDatabaseStorage toggleDatabaseStorage) {
        toggleStorageController.setToggleDatabaseStorage(toggleDatabaseStorage);
    }

    /**
     * Sets the given toggles and updates the toggle stores
     * @param toggles:- comma separated toggles string
     */
    public void injectTogglesFromIntent(String toggles) {
        // For "a,b" each name is set without syncing, then one sync runs. Its change result is
        // ignored, so no restart follows here. Empty input does nothing.
        if (!StringUtils.isEmpty(toggles)) {
            FIterable.of(toggles.split(",")).apply(new F<Void, String>() {
				@Override
				public Void f(final String toggle) {
					toggleStorageController.setToggleSilently(toggle);
					return null;
				}
			});
            toggleStorageController.updateToggleStores();
        }
    }

}
