/*
 * Maintains two root stores filled from settings storage and two stores of certificates the user
 * accepted, plus a client-authentication store, all opened with the password from
 * KeyStorePasswordProvider. importCertificatesFromSettingsStorage rebuilds the root stores from
 * RootCertificateStorage and backs up the MCCAs and EntCAs sections. The user-trusted methods add
 * single accepted certificates and raise the userTrusted flag. onAgentWipe, triggered by the
 * agentWipe bus message, empties every store. restore writes the storage before the import it
 * calls, so the rebuilt stores reflect the restored data.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;

import java.security.cert.CertificateException;
import java.util.List;

import net.quaritor.mobicontrol.agent.config.ConnectionBackupStorage;
import net.quaritor.mobicontrol.connectionbackup.ConnectionSettingsBackupStorage;
import net.quaritor.mobicontrol.messagebus.Subscribe;
import net.quaritor.mobicontrol.messagebus.Subscriber;
import net.quaritor.mobicontrol.messagebus.To;
import net.quaritor.mobicontrol.util.StringUtils;
import net.quaritor.ssl.certificate.CertificateStore;
import net.quaritor.ssl.certificate.ClientAuthPKI;
import net.quaritor.ssl.certificate.DeploymentServerUserTrustedPKI;
import net.quaritor.ssl.certificate.EnterprisePKI;
import net.quaritor.ssl.certificate.MobiControlPKI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Root Certificate manager is responsible for work with certificates
 */
@Subscriber
public class RootCertificateManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(RootCertificateManager.class);

  private final RootCertificateStorage rootCertificateStorage;
  private final KeyStorePasswordProvider keyStorePasswordProvider;
  private final CertificateStore dsUserTrustedKeyStore;
  private final CertificateStore appCatalogUserTrustedKeyStore;
  private final CertificateStore mobiControlKeyStore;
  private final CertificateStore enterpriseKeyStore;
  private final CertificateStore clientAuthKeyStore;
  private final ConnectionSettingsBackupStorage connectionSettingsBackupStorage;

  /**
   * Initializes root certificate manager.
   *
   * @param rootCertificateStorage     root certificate storage
   * @param keyStorePasswordProvider   keystore provider
   * @param dsUserTrustedKeyStore      user trusted DS keystore
   * @param appCatalogUserTrustedKeyStore appCatalog user trusted
   * @param mobiControlKeyStore        SOTI keystore
   * @param enterpriseKeyStore         enterprise keystore
   * @param clientAuthKeyStore         client authentication keystore
   * @param connectionSettingsBackupStorage backup storage
   */
  @Inject
  public RootCertificateManager(final RootCertificateStorage rootCertificateStorage, final KeyStorePasswordProvider keyStorePasswordProvider,
                                @DeploymentServerUserTrustedPKI final CertificateStore dsUserTrustedKeyStore,
                                @AppCatalogUserTrustedPKI final CertificateStore appCatalogUserTrustedKeyStore,
                                @MobiControlPKI final CertificateStore mobiControlKeyStore,
                                @EnterprisePKI final CertificateStore enterpriseKeyStore,
                                @ClientAuthPKI final CertificateStore clientAuthKeyStore,
                                final ConnectionSettingsBackupStorage connectionSettingsBackupStorage
                                ) {
    this.rootCertificateStorage = rootCertificateStorage;
    this.keyStorePasswordProvider = keyStorePasswordProvider;
    this.dsUserTrustedKeyStore = dsUserTrustedKeyStore;
    this.appCatalogUserTrustedKeyStore = appCatalogUserTrustedKeyStore;
    this.mobiControlKeyStore = mobiControlKeyStore;
    this.enterpriseKeyStore = enterpriseKeyStore;
    this.clientAuthKeyStore = clientAuthKeyStore;
    this.connectionSettingsBackupStorage = connectionSettingsBackupStorage;
  }

  /**
   * Stores provided certificate as a User Trusted certificate to the DS store.
   *
   * @param certificate
   *     Certificate as a hex string
   */
  public void storeDsUserTrustedCert(final String certificate) {
    LOGGER.debug("{}", certificate);

    // The userTrusted flag is set only after storeCertificate returns; on CertificateException the
    // error is logged, the flag keeps its prior value and the caller is not told.
    try {
      // getPassword is null when the site name or device class is missing, and that null is passed
      // to the store unchanged.
      final char[] certStorePassword = keyStorePasswordProvider.getPassword();
      this.dsUserTrustedKeyStore.storeCertificate(certificate, certStorePassword);
      rootCertificateStorage.setUserTrusted(true);
    } catch (CertificateException e) {
      LOGGER.error("Exception", e);
    }
  }

  /**
   * Stores provided certificate as a User Trusted certificate to the App Catalog store.
   *
   * @param certificate
   *     Certificate as a hex string
   */
  public void storeAppCatalogUserTrustedCert(final String certificate) {
    // Same sequence as storeDsUserTrustedCert, and both write the one shared userTrusted flag, so
    // the flag does not tell which store holds an accepted certificate.
    try {
      final char[] certStorePassword = keyStorePasswordProvider.getPassword();
      this.appCatalogUserTrustedKeyStore.storeCertificate(certificate, certStorePassword);
      rootCertificateStorage.setUserTrusted(true);
    } catch (CertificateException e) {
      LOGGER.error("Exception", e);
    }
  }

  /**
   * Stores Mobicontrol and Enterprise Root certificates to their key stores.
   * Certificates are taken from the settings storage.
   */
  public void importCertificatesFromSettingsStorage() {
    // Without both site name and device class no password can be derived, so the stores are left
    // untouched rather than reset.
    if (!keyStorePasswordProvider.hasPassword()) {
      return;
    }

    final List<String> enterpriseRootCertsFromStorage = rootCertificateStorage.getEnterpriseRootCertsFromStorage();
    final List<String> mcRootCertsFromStorage = rootCertificateStorage.getMcRootCertsFromStorage();

    // A non-empty root CA string from here is appended to the MC list, so that list must be
    // modifiable; for example two stored MC roots plus this value give three MC certificates to
    // store.
    final String rootCaAndDelete = rootCertificateStorage.getRootCaAndDelete();
    if (!StringUtils.isEmpty(rootCaAndDelete)) {
      mcRootCertsFromStorage.add(rootCaAndDelete);
    }

    // When nothing at all is found, the existing stores, including user-accepted certificates, are
    // kept. Otherwise resetKeyStores first empties all four trust stores and clears the
    // userTrusted flag, so any accepted DS or App Catalog certificate has to be accepted again.
    if (!StringUtils.isEmpty(rootCaAndDelete) ||
            !mcRootCertsFromStorage.isEmpty() ||
            !enterpriseRootCertsFromStorage.isEmpty()) {

      resetKeyStores();
      // Each store is filled in its own try block, so a bad MC certificate does not stop the
      // Enterprise import, and both sections are backed up even after a logged failure.
      try {
        storeMcCerts(mcRootCertsFromStorage);
      } catch (CertificateException e) {
        LOGGER.error("Error importing MC Certs", e);
      }
      try {
        storeEnterpriseCerts(enterpriseRootCertsFromStorage);
      } catch (CertificateException e) {
        LOGGER.error("Error importing Enterprise Certs", e);
      }

      connectionSettingsBackupStorage.backupSection("MCCAs");
      connectionSettingsBackupStorage.backupSection("EntCAs");
    }
  }

  public void removeBackupCertificates() {
    connectionSettingsBackupStorage.deleteFromBackup("MCCAs");
    connectionSettingsBackupStorage.deleteFromBackup("EntCAs");
  }

  @Subscribe(@To("net.quaritor.mobicontrol.agentWipe"))
  public void onAgentWipe() {
    LOGGER.debug("begin");

    // Unlike an import, a wipe also resets the client-authentication store, then clears
    // RootCertificateStorage itself.
    resetKeyStores();
    resetClientCertificateKeyStore();

    rootCertificateStorage.clear();
  }

  public void restore(final ConnectionBackupStorage backupStorage) {
    rootCertificateStorage.restore(backupStorage);
    // importCertificatesFromSettingsStorage is overridable, so a subclass override such as the
    // profile-agent copy also runs on restore.
    importCertificatesFromSettingsStorage();
  }

  public void backup(final ConnectionBackupStorage backupStorage) {
    // Only RootCertificateStorage is written; the key stores themselves are not backed up and are
    // rebuilt from it by restore.
    rootCertificateStorage.backup(backupStorage);
  }

  private void storeEnterpriseCerts(final List<String> certificates) throws CertificateException {
    this.enterpriseKeyStore.storeCertificates(certificates, keyStorePasswordProvider.getPassword());
  }

  private void storeMcCerts(List<String> certificates) throws CertificateException {
    this.mobiControlKeyStore.storeCertificates(certificates, keyStorePasswordProvider.getPassword());
  }

  private void resetKeyStores() {
    // The password is fetched once and used for all four resets; the client-auth store is not
    // among them and is reset only by onAgentWipe.
    final char[] certStorePassword = keyStorePasswordProvider.getPassword();

    this.mobiControlKeyStore.resetKeyStore(certStorePassword);
    this.enterpriseKeyStore.resetKeyStore(certStorePassword);
    this.dsUserTrustedKeyStore.resetKeyStore(certStorePassword);
    this.appCatalogUserTrustedKeyStore.resetKeyStore(certStorePassword);

    rootCertificateStorage.setUserTrusted(false);
  }

  private void resetClientCertificateKeyStore() {
    LOGGER.debug("begin");

    char[] certStorePassword = keyStorePasswordProvider.getPassword();
    this.clientAuthKeyStore.resetKeyStore(certStorePassword);

    LOGGER.debug("end");
  }
}
