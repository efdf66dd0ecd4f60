package net.quaritor.ssl;

import javax.inject.Inject;

import net.quaritor.mobicontrol.messagebus.MessageBus;

/**
 * <p>
 * Certificate listener implementation for App Catalog.
 * </p>
 */
public class AppCatalogTrustDialogActionListener extends BaseTrustDialogActionListener {

  private final RootCertificateManager rootCertificateManager;
  private final MessageBus messageBus;

  /**
   * Creates new instance and injects listener dependencies
   *
   * @param rootCertificateManager Certificate manager needed to set certificate as user trusted
   * @param messageBus             Needed to request the app catalog download once the certificate is accepted
   */
  @Inject
  public AppCatalogTrustDialogActionListener(final RootCertificateManager rootCertificateManager, final MessageBus
      messageBus) {
    this.rootCertificateManager = rootCertificateManager;
    this.messageBus = messageBus;
  }

  @Override
  protected void notifyOnCertificateAccepted() {
    // The base class stores the certificate before calling this, so the catalog download runs with
    // the accepted certificate already in its store.
    this.messageBus.sendMessageSilently("net.quaritor.mobicontrol.appcatalog.APP_CATALOG_DOWNLOAD");
  }

  /**
   * Rejection sends nothing, so the catalog download is not requested.
   */
  @Override
  protected void notifyOnCertificateRejected() {

  }

  @Override
  protected void storeCertificate(String certificateAsHex) {
    // This also sets the shared user-trusted flag in root certificate storage.
    this.rootCertificateManager.storeAppCatalogUserTrustedCert(certificateAsHex);
  }
}
