/*
 * Wraps an injected Quarantine so callers can neutralize, restore, list, look up and clear
 * quarantined items through one object. The three mutating calls catch any RuntimeException from
 * the delegate, log it and rethrow it as a checked MobiControlException with the original as its
 * cause. Lookups pass straight through without that wrapping. The only state is the delegate
 * itself, and every operation is protected, so only subclasses or classes in this package can call
 * them.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.shield.antivirus.MalwareItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuarantineManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(QuarantineManager.class);

    /**
     * The single collaborator; every method forwards to it and adds nothing but error translation.
     */
    private final Quarantine quarantine;

    @Inject
    public QuarantineManager(Quarantine quarantine) {
        this.quarantine = quarantine;

    }

    protected void startQuarantine(MalwareItem item, QuarantineListener quarantineListener) throws MobiControlException {
        try {
            quarantine.neutralize(item, quarantineListener);
        } catch (RuntimeException runtimeException) {
            LOGGER.error("- Error in running quarantine, ", runtimeException);
            throw new MobiControlException("Error in running quarantine", runtimeException);
        }
    }

    protected void startRestore(QuarantinedItem item, RestoreListener restoreListener) throws MobiControlException {
        try {
            quarantine.restore(item, restoreListener);
        } catch (RuntimeException runtimeException) {
            LOGGER.error("- Error in start restore quarantine, ", runtimeException);
            // Both this path and startQuarantine use the same exception message, so only the
            // logged text tells a restore failure apart from a quarantine failure.
            throw new MobiControlException("Error in running quarantine", runtimeException);
        }
    }

    /**
     * Unlike the mutating calls, a RuntimeException from these lookups reaches the caller
     * unwrapped and is not logged here.
     */
    protected List<QuarantinedApplication> findApplications() throws MobiControlException {
        return quarantine.getQuarantinedApps();
    }

    protected List<QuarantinedFile> findFiles() throws MobiControlException {
        return quarantine.getQuarantinedFiles();
    }

    protected QuarantinedApplication findApplication(String packageName) throws MobiControlException {
        return quarantine.getQuarantinedApp(packageName);
    }

    protected QuarantinedFile findFile(String filePath) throws MobiControlException {
        return quarantine.getQuarantinedFile(filePath);
    }

    /**
     * The log tag differs from the method name, so search the log for the message text rather than
     * the tag.
     */
    protected void clear() throws MobiControlException {
        try {
            quarantine.clear();
        } catch (RuntimeException runtimeException) {
            LOGGER.error("[processQuarantine] - Error in running quarantine, ", runtimeException);
            throw new MobiControlException("Error in clear quarantine", runtimeException);
        }
    }
}
