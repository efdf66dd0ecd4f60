/*
 * Template for the trust-dialog listeners: onClickYes encodes the accepted certificate, turns the
 * bytes into hex, passes them to the subclass's storeCertificate and only then calls
 * notifyOnCertificateAccepted. onClickNo only calls notifyOnCertificateRejected. Storing comes
 * before notification on every accept.
 */
package net.quaritor.ssl;

import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTrustDialogActionListener implements TrustDialogActionListener {

  private static final Logger LOGGER = LoggerFactory.getLogger(BaseTrustDialogActionListener.class);

  @Override
  public void onClickYes(final X509Certificate certificate) {
    LOGGER.debug("Certificate accepted");
    String certAsHex = StringUtils.byteArrayToHex(getEncodedCert(certificate));
    storeCertificate(certAsHex);
    notifyOnCertificateAccepted();
  }

  @Override
  public void onClickNo() {
    LOGGER.debug("Certificate rejected");
    notifyOnCertificateRejected();
  }

  protected abstract void notifyOnCertificateAccepted();

  protected abstract void notifyOnCertificateRejected();

  protected abstract void storeCertificate(final String certAsHex);

  /**
   * If encoding fails, the error is logged and an empty array is returned, so storeCertificate
   * still runs and the accept notification still fires.
   */
  private static byte[] getEncodedCert(Certificate cert) {
    try {
      return cert.getEncoded();
    } catch (CertificateEncodingException e) {
      LOGGER.error("", e);
      return new byte[0];
    }
  }
}
