/*
 * Wraps DevicePolicyManager for the agent's device admin component. Each query reads
 * getStorageEncryptionStatus afresh and checks it against an AndroidEncryptionValues table filled
 * once in the constructor. The setter asks the system to switch encryption and turns failures into
 * EncryptionException. Nothing is cached, so every answer reflects the status at call time.
 */
package net.quaritor.mobicontrol.encryption.android;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.encryption.AndroidEncryptionValues;
import net.quaritor.mobicontrol.encryption.EncryptionException;
import net.quaritor.mobicontrol.encryption.InternalEncryptionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The internal storage's encryption as DevicePolicyManager reports and sets it for the agent's admin.
 */
public class DevicePolicyInternalEncryptionManager implements InternalEncryptionManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DevicePolicyInternalEncryptionManager.class);

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;
    private final AndroidEncryptionValues encryptionValues = new AndroidEncryptionValues();

    @Inject
    public DevicePolicyInternalEncryptionManager(final Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
        // Three status codes are registered as active and one as default-key. A device reporting
        // ACTIVE_DEFAULT_KEY is therefore in both lists, while ACTIVE or ACTIVE_PER_USER is in the
        // active list only.
        encryptionValues.addActiveEncryptionValue(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE);
        encryptionValues.addActiveEncryptionValue(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY);
        encryptionValues.addActiveEncryptionValue(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_PER_USER);
        encryptionValues.addDefaultEncryptionValue(DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE_DEFAULT_KEY);
    }

    @Override
    public boolean isInternalStorageEncrypted() {
        return encryptionValues.isActiveEncryptionValue(devicePolicyManager.getStorageEncryptionStatus());
    }

    @Override
    public boolean isInternalStorageEncryptedWithDefaultKey() {
        return encryptionValues.isDefaultEncryptionValue(devicePolicyManager.getStorageEncryptionStatus());
    }

    @Override
    public boolean isInternalStorageEncryptionSupported() {
        // Every status other than UNSUPPORTED counts as supported, including INACTIVE and
        // ACTIVATING.
        return devicePolicyManager.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
    }

    @Override
    public void setInternalStorageEncryption(final boolean enable) throws EncryptionException {
        final int status;
        try {
            // A SecurityException from the system is rethrown as EncryptionException, so callers
            // handle a single exception type.
            status = devicePolicyManager.setStorageEncryption(admin, enable);
        } catch (final SecurityException e) {
            throw new EncryptionException(e);
        }
        LOGGER.debug("storage encryption {} requested, status {}", enable, status);
        // Only UNSUPPORTED is treated as failure. Any other returned status, such as INACTIVE
        // right after enabling, returns normally and is only logged.
        if (status == DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED) {
            throw new EncryptionException("Storage encryption is not supported");
        }
    }
}
