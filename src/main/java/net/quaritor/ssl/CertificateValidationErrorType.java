package net.quaritor.ssl;

import net.quaritor.mobicontrol.strings.SystemString;

/**
 * Various types of certificate validation errors types.
 * In case no chain exists errors we map to a general cert error.
 */
public enum CertificateValidationErrorType {
  /**
   * Each constant maps to the user-facing text. GENERAL_CERT_ERROR is used when no time-related
   * cause is found.
   */
  GENERAL_CERT_ERROR(SystemString.SSL_CANT_VERIFY_IDENTITY),
  CERT_TIME_IS_NOT_VALID(SystemString.SSL_CERT_VALID_FROM_DATE_IN_FUTURE),
  CERT_EXPIRED(SystemString.SSL_CERT_EXPIRED);

  private final SystemString systemString;

  CertificateValidationErrorType(final SystemString messageToRetrieve) {
    this.systemString = messageToRetrieve;
  }

  SystemString getSystemString() {
    return systemString;
  }
}
