/*
 * Installs, finds and removes certificates through DevicePolicyManager calls made as the agent's
 * admin component. Install sends PKCS12 data to the key store and everything else to the CA store.
 * Looking up an alias first scans the CA store by parsing each installed certificate, then asks
 * the key store. Platform failures are logged and turned into FAILURE or false instead of being
 * thrown.
 */
package net.quaritor.mobicontrol.cert;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.AgentDeviceAdminReceiver;
import net.quaritor.mobicontrol.reporting.FeatureConfigurationStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * The device's credential storage through DevicePolicyManager (device or profile owner): a certificate goes to
 * the trusted CA store, a PKCS12 key pair to the key store under its alias. A CA certificate is found again
 * by the alias made from its subject and serial number. Client storage is the key store, the other the CA store.
 */
public class AndroidCredentialStorageManager implements CredentialStorageManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidCredentialStorageManager.class);

    private final DevicePolicyManager devicePolicyManager;
    private final ComponentName admin;

    @Inject
    public AndroidCredentialStorageManager(final Context context) {
        devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Every DevicePolicyManager call below passes this component as the admin acting on the
        // storage.
        admin = new ComponentName(context, AgentDeviceAdminReceiver.class);
    }

    @Override
    public FeatureConfigurationStatus installCertificate(final String alias, final byte[] rawData,
                                                         final CertificateType certType, final String password) {
        try {
            // Any type other than PKCS12 goes to the CA store as raw bytes.
            final boolean installed = certType == CertificateType.PKCS12
                    ? installKeyPair(alias, rawData, password)
                    : devicePolicyManager.installCaCert(admin, rawData);
            return installed ? FeatureConfigurationStatus.SUCCESS : FeatureConfigurationStatus.FAILURE;
        } catch (SecurityException | IllegalArgumentException e) {
            LOGGER.error("Failed to install certificate {}", alias, e);
            return FeatureConfigurationStatus.FAILURE;
        }
    }

    private boolean installKeyPair(final String alias, final byte[] rawData, final String password) {
        try {
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // A null password becomes an empty one, used both to open the file and to read the
            // key.
            final char[] secret = password == null ? new char[0] : password.toCharArray();
            keyStore.load(new ByteArrayInputStream(rawData), secret);
            final Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                final String entry = aliases.nextElement();
                // Only the first key entry is installed, and it goes under the caller's alias, not
                // the alias inside the file. Entries that hold only certificates are skipped.
                if (keyStore.isKeyEntry(entry)) {
                    final PrivateKey key = (PrivateKey) keyStore.getKey(entry, secret);
                    final Certificate[] chain = keyStore.getCertificateChain(entry);
                    // The final true asks the platform to grant the agent access to the installed
                    // key.
                    return devicePolicyManager.installKeyPair(admin, key, chain, alias, true);
                }
            }
            // Reached when the file holds no key entry, which leads to the false below.
            LOGGER.error("No key pair in PKCS12 data for {}", alias);
        } catch (Exception e) {
            LOGGER.error("Cannot read PKCS12 data for {}", alias, e);
        }
        return false;
    }

    @Override
    public boolean isCertificateInstalled(final String alias) {
        // The CA scan runs first; the key store is queried only when no CA certificate matches.
        return findCaCertificate(alias).isPresent() || devicePolicyManager.hasKeyPair(alias);
    }

    @Override
    public boolean removeCertificate(final String alias, final boolean useClientStorage) {
        try {
            // Client storage means the key store; the platform's result is returned as is.
            if (useClientStorage) {
                return devicePolicyManager.removeKeyPair(admin, alias);
            }
            final Optional<byte[]> caCertificate = findCaCertificate(alias);
            if (caCertificate.isPresent()) {
                devicePolicyManager.uninstallCaCert(admin, caCertificate.get());
                // uninstallCaCert returns nothing, so finding the certificate is taken as success.
                return true;
            }
        } catch (SecurityException e) {
            LOGGER.error("Failed to remove certificate {}", alias, e);
        }
        return false;
    }

    private Optional<byte[]> findCaCertificate(final String alias) {
        // The first match wins, and the cost grows with the number of installed CA certificates,
        // since each lookup parses them all.
        for (final byte[] installed : devicePolicyManager.getInstalledCaCerts(admin)) {
            // Each certificate is parsed without a password and its derived alias is compared.
            // Certificates that cannot be parsed are skipped.
            final Optional<CertificateMetadata> metadata = CertificateHelper.fromRawData(installed, null);
            if (metadata.isPresent() && metadata.get().getAlias().equals(alias)) {
                return Optional.of(installed);
            }
        }
        return Optional.absent();
    }
}
