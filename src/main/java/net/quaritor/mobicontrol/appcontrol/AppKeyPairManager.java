package net.quaritor.mobicontrol.appcontrol;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Grants an app the use of an installed key pair, or takes it back, as the device's admin. The key pair is the one
 * of the certificate that the agent installed, found by its issuer and serial number.
 */
public class AppKeyPairManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AppKeyPairManager.class);

    private final Context context;
    private final CertificateMetadataStorage certificateMetadataStorage;

    @Inject
    public AppKeyPairManager(final Context context, final CertificateMetadataStorage certificateMetadataStorage) {
        this.context = context;
        this.certificateMetadataStorage = certificateMetadataStorage;
    }

    /**
     * @throws SecurityException if the agent is not allowed to manage the key pair
     */
    public boolean grantKeyPair(final String packageId, final String serialNumber, final String issuer) {
        final Optional<String> alias = findAlias(serialNumber, issuer);
        if (!alias.isPresent() || !isSupported()) {
            return false;
        }
        LOGGER.debug("Granting key pair {} to {}", alias.get(), packageId);
        return getDevicePolicyManager().grantKeyPairToApp(getAdmin(), alias.get(), packageId);
    }

    /**
     * @throws SecurityException if the agent is not allowed to manage the key pair
     */
    public boolean revokeKeyPair(final String packageId, final String serialNumber, final String issuer) {
        final Optional<String> alias = findAlias(serialNumber, issuer);
        if (!alias.isPresent() || !isSupported()) {
            return false;
        }
        LOGGER.debug("Revoking key pair {} from {}", alias.get(), packageId);
        return getDevicePolicyManager().revokeKeyPairFromApp(getAdmin(), alias.get(), packageId);
    }

    private Optional<String> findAlias(final String serialNumber, final String issuer) {
        // The metadata storage looks certificates up by issuer common name, then serial number.
        final Optional<String> alias = certificateMetadataStorage.findAlias(issuer, serialNumber);
        if (!alias.isPresent()) {
            LOGGER.error("No installed certificate with issuer {} and serial number {}", issuer, serialNumber);
        }
        return alias;
    }

    private static boolean isSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            LOGGER.error("Key pair grants need Android 12");
            return false;
        }
        return true;
    }

    private DevicePolicyManager getDevicePolicyManager() {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    private ComponentName getAdmin() {
        return new ComponentName(context, AgentDeviceAdminReceiver.class);
    }
}
