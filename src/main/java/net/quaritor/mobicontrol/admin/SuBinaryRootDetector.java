package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import java.io.File;

/**
 * Counts a device as rooted when an "su" binary stands in one of the folders that hold it on rooted devices.
 */
public class SuBinaryRootDetector implements DeviceRootDetector {
    static final String[] SU_PATHS = {"/system/xbin/su", "/system/bin/su", "/sbin/su", "/system/sd/xbin/su"};

    private final String root;

    @Inject
    public SuBinaryRootDetector() {
        this("");
    }

    SuBinaryRootDetector(final String root) {
        this.root = root;
    }

    @Override
    public boolean isDeviceRooted() {
        for (final String path : SU_PATHS) {
            if (new File(root + path).exists()) {
                return true;
            }
        }
        return false;
    }
}
