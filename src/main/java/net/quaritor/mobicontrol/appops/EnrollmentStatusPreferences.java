/*
 * Records the enrollment time. The message bus calls setEnrollTime on either an enrollment-success
 * message or a provisioning-complete message, which stores the current wall-clock time in its own
 * preference store. getEnrollTime reads that time back, and both methods synchronize on the
 * instance.
 */
package net.quaritor.mobicontrol.appops;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsStorage;
import net.quaritor.mobicontrol.util.PrefsTransaction;

@Subscriber
public class EnrollmentStatusPreferences {
    private static final String PREFS_NAME = "enroll-status-prefs";
    private static final String ENROLL_TIME = "enrollTime";

    private final PrefsStorage storage;

    @Inject
    public EnrollmentStatusPreferences(DeviceStorageProvider deviceStorageProvider) {
        this.storage = deviceStorageProvider.getStorage(PREFS_NAME);
    }

    @Subscribe({
            @To(value = "net.quaritor.mobicontrol.COMMMGR_ENROLLMENT_OK"),
            @To("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE")
    })
    public synchronized void setEnrollTime() {
        // Each matching message overwrites the earlier value, so the stored time, in milliseconds
        // since the epoch, belongs to the latest message handled.
        storage.applyTransaction(new PrefsTransaction(false).addLong(ENROLL_TIME, System.currentTimeMillis()));
    }

    public synchronized long getEnrollTime() {
        // Returns 0 when no enrollment message has been handled since the store was created.
        return storage.getLong(ENROLL_TIME, 0L);
    }
}
