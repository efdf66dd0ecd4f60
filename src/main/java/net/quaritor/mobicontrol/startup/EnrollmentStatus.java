/*
 * Keeps a persisted enrolled flag in device storage. As a message-bus subscriber it sets the flag
 * true when the device-ready config message arrives and false on agent wipe, and a static check
 * reads it back. Reads and saves are static synchronized methods, so they share the class lock.
 */
package net.quaritor.mobicontrol.startup;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.DeviceStorageProvider;
import net.quaritor.mobicontrol.util.PrefsTransaction;

/**
 * Contains information about enrollment status (MCM enrolled or not).
 */
@Subscriber
public class EnrollmentStatus {
    private static final String PREF_NAME = "enrollment_status";
    private static final String IS_ENROLLED_KEY = "is_enrolled";

    private final DeviceStorageProvider deviceStorageProvider;

    @Inject
    public EnrollmentStatus(DeviceStorageProvider deviceStorageProvider) {
        this.deviceStorageProvider = deviceStorageProvider;
    }

    /**
     * Sets the flag from the event alone; no payload is read.
     */
    @Subscribe(@To(value = "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY"))
    public void onDeviceConfigMessage() {
        saveEnrollState(deviceStorageProvider, true);
    }

    @Subscribe(@To(value = "net.quaritor.mobicontrol.agentWipe"))
    public void onWipe() {
        saveEnrollState(deviceStorageProvider, false);
    }

    /**
     * Defaults to false when nothing is stored yet, so a device that never received device-ready
     * reports not enrolled.
     */
    public static synchronized boolean isEnrolled(DeviceStorageProvider deviceStorageProvider) {
        return deviceStorageProvider.getStorage(PREF_NAME).getBoolean(IS_ENROLLED_KEY, false);
    }

    /**
     * Builds a single-boolean transaction and applies it to the same named storage that the
     * enrollment check reads.
     */
    private static synchronized void saveEnrollState(DeviceStorageProvider deviceStorageProvider, boolean enrolled) {
        PrefsTransaction transaction = new PrefsTransaction(false);

        transaction.addBoolean(IS_ENROLLED_KEY, enrolled);
        deviceStorageProvider.getStorage(PREF_NAME).applyTransaction(transaction);
    }
}
