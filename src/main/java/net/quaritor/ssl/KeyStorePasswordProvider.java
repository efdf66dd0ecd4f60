/*
 * Derives the keystore password from the site name and device class in ConnectionSettings: the
 * SHA1 digest of their bytes, fed in the order site, class, site, class, site, rendered as hex
 * text. The value is recomputed on every getPassword call rather than cached, so it follows
 * changes to the connection settings. It is null whenever either input is absent.
 */
package net.quaritor.ssl;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.quaritor.comm.connectionsettings.ConnectionSettings;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides the ssl keystore password.
 */
public class KeyStorePasswordProvider {
  private static final Logger LOGGER = LoggerFactory.getLogger(KeyStorePasswordProvider.class);

  private final ConnectionSettings connectionSettings;

  /**
   * Constructor
   *
   * @param connectionSettings MC connection settings
   */
  @Inject
  public KeyStorePasswordProvider(final ConnectionSettings connectionSettings) {
    this.connectionSettings = connectionSettings;
  }

  public char[] getPassword() {
    final Optional<String> o = Optional.fromNullable(getKeyStorePassword());
    return o.isPresent() ? o.get().toCharArray() : null;
  }

  /**
   * Checks only that both inputs are present and does not run the digest, so it can be true while
   * getPassword still returns null if the SHA1 algorithm is unavailable.
   */
  public boolean hasPassword() {
    final Optional<String> siteName = getSiteName();
    final Optional<String> deviceClass = connectionSettings.getDeviceClass();

    return siteName.isPresent() && deviceClass.isPresent();
  }

  private static String doCalculatePassword(final String siteName, final String deviceClass) throws NoSuchAlgorithmException {
    // getBytes uses the platform default charset, so the same names can give a different password
    // under another default charset. For site "A" and class "B" the digest input is the bytes of
    // "ABABA".
    final byte[] siteBytes = siteName.getBytes();
    final byte[] devClassBytes = deviceClass.getBytes();

    final MessageDigest hashGenerator = MessageDigest.getInstance("SHA1");

    hashGenerator.reset();

    hashGenerator.update(siteBytes);
    hashGenerator.update(devClassBytes);
    hashGenerator.update(siteBytes);
    hashGenerator.update(devClassBytes);
    hashGenerator.update(siteBytes);

    return StringUtils.byteArrayToHex(hashGenerator.digest());
  }

  private String getKeyStorePassword() {
    final Optional<String> siteName = getSiteName();
    final Optional<String> deviceClass = connectionSettings.getDeviceClass();

    if (siteName.isPresent() && deviceClass.isPresent()) {
      try {
        return doCalculatePassword(siteName.get(), deviceClass.get());
      } catch (final NoSuchAlgorithmException e) {
        LOGGER.error("Error calculating ssl store password:", e);
      }
    }

    return null;
  }

  private Optional<String> getSiteName() {
    return connectionSettings.getSiteName();
  }

}
