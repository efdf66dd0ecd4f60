/*
 * Carries out device-level actions for the agent. Reboot and screen lock go through the system
 * PowerManager and DevicePolicyManager, and a refused permission is turned into
 * DeviceManagerException. The other methods check the REBOOT permission, read the SELinux policy
 * version file and the external storage state, and map emulated-storage paths to their form in
 * recovery. The methods share no state but the context.
 */
package net.quaritor.mobicontrol.device;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.PowerManager;

import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Device control through {@link PowerManager} and {@link DevicePolicyManager}; the SELinux policy version from
 * the selinux file system.
 */
public class AndroidDeviceManager implements DeviceManager {
    private static final File SELINUX_POLICY_VERSION = new File("/sys/fs/selinux/policyvers");
    private static final String EMULATED_STORAGE = "/storage/emulated/";
    private static final String RECOVERY_EMULATED_STORAGE = "/data/media/";

    private final Context context;

    @Inject
    public AndroidDeviceManager(final Context context) {
        this.context = context;
    }

    @Override
    public void reboot(final String reason) throws DeviceManagerException {
        try {
            ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).reboot(reason);
        } catch (SecurityException e) {
            // The platform throws SecurityException when the caller lacks the REBOOT permission;
            // isRebootSupported checks that same permission beforehand.
            throw new DeviceManagerException("Agent may not reboot the device", e);
        }
    }

    @Override
    public boolean isRebootSupported() {
        return context.checkSelfPermission(Manifest.permission.REBOOT) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void lockScreen() throws DeviceManagerException {
        try {
            ((DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE)).lockNow();
        } catch (SecurityException e) {
            throw new DeviceManagerException("Agent may not lock the device", e);
        }
    }

    /**
     * Null when the device has no readable selinux policy version.
     */
    @Override
    public String getSELinuxPolicyVersion() throws DeviceManagerException {
        // canRead is false both for a missing file and for an unreadable one, so either case gives
        // null instead of an exception.
        if (!SELINUX_POLICY_VERSION.canRead()) {
            return null;
        }
        try {
            // trim drops the trailing newline that sysfs files usually end with.
            return new String(Files.readAllBytes(SELINUX_POLICY_VERSION.toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new DeviceManagerException("Failed to read the SELinux policy version", e);
        }
    }

    /**
     * Recovery sees the emulated shared storage under /data/media; other paths are the same there.
     */
    @Override
    public String getPathInRecoveryMode(final String filename) {
        if (filename != null && filename.startsWith(EMULATED_STORAGE)) {
            // Example: "/storage/emulated/0/a.apk" becomes "/data/media/0/a.apk". A null filename,
            // or any other path, is returned unchanged.
            return RECOVERY_EMULATED_STORAGE + filename.substring(EMULATED_STORAGE.length());
        }
        return filename;
    }

    @Override
    public boolean isExternalStoragePresent() {
        // Only a read-write mount counts; a storage that is mounted read-only or is being checked
        // reports as absent.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
