/*
 * Static checks for Samsung's legacy enterprise API: one probes whether the platform class can be
 * loaded, the other asks whether any active MDM lists SAMSUNG_MDM4 as supported. The constructor
 * throws, so the class is never instantiated.
 */
package net.quaritor.mobicontrol.configuration;

import java.util.Set;

public final class SamsungLegacyDetectionHelper {

    private static final String SAMSUNG_LEGACY_ENTERPRISE_DEVICE_MANAGER = "android.app.enterprise.EnterpriseDeviceManager";

    private SamsungLegacyDetectionHelper() {
        throw new IllegalStateException("Should not instantiate this class");
    }

    static boolean hasSamsungLegacyApi() {
        try {
            // Loading the class by name is the probe itself; only ClassNotFoundException maps to
            // false.
            Class.forName(SAMSUNG_LEGACY_ENTERPRISE_DEVICE_MANAGER);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean areActiveMdmsCompatibleWithSamsungLegacy(final Set<Mdm> activeMdms) {
        // An empty set gives false; the loop stops at the first match.
        for (Mdm mdm : activeMdms) {
            if (mdm.listSupportedMdms().contains(Mdm.SAMSUNG_MDM4)) {
                return true;
            }
        }
        return false;
    }
}
