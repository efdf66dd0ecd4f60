/*
 * Classifies why a server certificate chain failed by checking only its first (leaf) certificate
 * against the current time with checkValidity. getCertificateValidationErrorType tries the
 * not-yet-valid test before the expired test and falls back to GENERAL_CERT_ERROR, so its Optional
 * is always present. A null or empty chain, or a leaf that is inside its validity period, also
 * maps to the general error.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertVerifier {
  private static final Logger LOGGER = LoggerFactory.getLogger(CertVerifier.class);

  public boolean isCertificateChainTimeInvalid(X509Certificate[] cert) {
    return isNotEmpty(cert) && isCertificateTimeInvalid(cert[0]);
  }

  public boolean isCertificateChainExpired(X509Certificate[] cert) {
    return isNotEmpty(cert) && isCertificateExpired(cert[0]);
  }

  Optional<CertificateValidationErrorType> getCertificateValidationErrorType(X509Certificate[] chain) {

    if (isCertificateChainTimeInvalid(chain)) {
      return Optional.of(CertificateValidationErrorType.CERT_TIME_IS_NOT_VALID);
    }
    if (isCertificateChainExpired(chain)) {
      return Optional.of(CertificateValidationErrorType.CERT_EXPIRED);
    }
    return Optional.of(CertificateValidationErrorType.GENERAL_CERT_ERROR);
  }

  private static boolean isNotEmpty(X509Certificate[] cert) {
    return cert != null && cert.length > 0;
  }

  /**
   * For a leaf whose notAfter has passed, this method sees CertificateExpiredException in its
   * generic branch, logs it and returns false; isCertificateExpired then returns true, giving
   * CERT_EXPIRED.
   */
  private static boolean isCertificateTimeInvalid(X509Certificate cert) {
    try {
      cert.checkValidity();
    } catch (CertificateNotYetValidException e) {
      return true;
    } catch (CertificateException e) {
      LOGGER.error("", e);
    }
    return false;
  }

  private static boolean isCertificateExpired(X509Certificate cert) {
    try {
      cert.checkValidity();
    } catch (CertificateExpiredException e) {
      return true;
    } catch (CertificateException e) {
      LOGGER.error("", e);
    }
    return false;
  }

}
