/*
 * Persists the ids of the last batch of feature reports sent, as a count plus one string per
 * index, in the "ds_report_waiting" storage. A single-permit semaphore guards sending and
 * clearing. tryRunLocked makes a non-blocking attempt and callLocked a blocking one, while store
 * writes only when the permit is taken, so ids are recorded from inside a locked call.
 */
package net.quaritor.mobicontrol.reporting;

import com.google.inject.Inject;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stores ids of feature reports sent to DS in {@link net.quaritor.comm.CommScriptStatusMsg} messages.
 */
public class DsReportedIdStorage {

    private static final String PREF_NAME = "ds_report_waiting";
    private static final Logger LOGGER = LoggerFactory.getLogger(DsReportedIdStorage.class);

    private final PrefsStorage prefs;
    /**
     * One permit, so at most one locked call runs at a time. The semaphore is not reentrant, so a
     * locked callable must not call tryRunLocked, which would return false, or callLocked, which
     * would block.
     */
    private final Semaphore lock;

    @Inject
    public DsReportedIdStorage(final DeviceStorageProvider storageProvider) {
        this.prefs = storageProvider.getStorage(PREF_NAME);
        this.lock = new Semaphore(1);
    }

    /**
     * Returns false without running the callable when the permit is taken, false when the callable
     * throws, and otherwise the callable's own result.
     */
    boolean tryRunLocked(final Callable<Boolean> callable) {
        boolean result = false;
        if (lock.tryAcquire()) {
            try {
                result = callable.call();
            } catch (Exception e) {
                LOGGER.error("Exception in callable: ", e);
            } finally {
                lock.release();
            }
        }
        return result;
    }

    public void store(final Collection<String> ids) {
        // Writes nothing unless some caller holds the permit, so calls made outside tryRunLocked
        // or callLocked are silently dropped.
        if (lock.availablePermits() == 0) {
            final PrefsTransaction transaction = new PrefsTransaction(true);
            transaction.addInteger("count", ids.size());
            int i = 0;
            for (String id : ids) {
                // Example: ids {a, b} give count=2 plus id0 and id1; the collection's iteration
                // order decides which id gets which index.
                transaction.addString("id" + i++, id);
            }
            prefs.applyTransaction(transaction);
        }
    }

    public Collection<String> getIdsAndClearStorage() {
        // The read and the clear both run under the permit, so a tryRunLocked call at the same
        // moment gets false instead of sending in between; if an exception occurs, the empty set
        // is returned.
        return callLocked(new Callable<Collection<String>>() {
            @Override
            public Collection<String> call() {
                final Collection<String> ids = getIds();
                clean();
                return ids;
            }
        }, Collections.<String>emptySet());
    }

    public boolean isEmpty() {
        // A missing count reads as 0, so storage that was never written counts as empty.
        return prefs.getInt("count", 0) == 0;
    }

    public Collection<String> getIds() {
        final Collection<String> result = new HashSet<>();
        // Entries at or above count are never read, so leftover ids from a larger earlier batch
        // are ignored.
        final int count = prefs.getInt("count", 0);
        for (int i= 0; i< count; i++) {
            result.add(prefs.getString("id" + i, ""));
        }
        // Missing entries read as "" and are dropped here; the HashSet also merges duplicates, so
        // the result can be smaller than count.
        result.remove("");

        return result;
    }

    public void clean() {
        // Called without the permit from the submitter's wipe handling, and with it from
        // getIdsAndClearStorage.
        prefs.applyTransaction(new PrefsTransaction(true));
    }

    private <T> T callLocked(Callable<T> callable, T defaultValue) {
        // Blocks until the permit is free and ignores interrupts, unlike tryRunLocked; exceptions
        // are logged and replaced by defaultValue.
        lock.acquireUninterruptibly();
        try {
            return callable.call();
        } catch (Exception e) {
            LOGGER.error("Failed to run code locked", e);
        } finally {
            lock.release();
        }
        return defaultValue;
    }
}
