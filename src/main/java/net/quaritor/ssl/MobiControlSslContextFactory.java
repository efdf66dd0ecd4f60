/*
 * Builds a fresh TLS SSLContext for each getContext call. Each context pairs one trust manager,
 * made by TrustManagerProvider for the given server and strategy, with the client keys from
 * ClientCertificateStorage. The singleton keeps no per-call state, so contexts are not shared
 * between servers. Both the missing-algorithm failure and the init failure are wrapped in
 * SslContextFactoryException.
 */
package net.quaritor.ssl;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import net.quaritor.mobicontrol.security.ClientCertificateStorage;
import net.quaritor.tls.TrustManagerProvider;

/**
 * The default implementation for the {@link SslContextFactory}
 */
@Singleton
public class MobiControlSslContextFactory implements SslContextFactory {
  private final TrustManagerProvider tlsTrustManagerProvider;
  private final ClientCertificateStorage clientCertificateStorage;

  /**
   * Creates a new instance of {@link MobiControlSslContextFactory}.
   *
   * @param tlsTrustManagerProvider    the trust manager provider to use to retrieve trust managers.
   * @param clientCertificateStorage the client cert store
   */
  @Inject
  public MobiControlSslContextFactory(final TrustManagerProvider tlsTrustManagerProvider,
                                      final ClientCertificateStorage clientCertificateStorage) {
    this.tlsTrustManagerProvider = tlsTrustManagerProvider;
    this.clientCertificateStorage = clientCertificateStorage;
  }

  @Override
  public SSLContext getContext(final String server, final TrustManagerStrategy strategy) throws SslContextFactoryException {
    final SSLContext sslContext;
    try {
      sslContext = SSLContext.getInstance("TLS");
    } catch (NoSuchAlgorithmException e) {
      throw new SslContextFactoryException(e);
    }
    try {
      // With the PERMISSIVE strategy the client certificate storage is not consulted; the null
      // makes SSLContext.init fall back to the provider's default key managers instead of the
      // stored client keys.
      final KeyManager[] keyManager = strategy == TrustManagerStrategy.PERMISSIVE ? null : clientCertificateStorage.getKeyManagers();
      final TrustManager[] trustManager = new TrustManager[] {tlsTrustManagerProvider.create(server, strategy)};
      sslContext.init(keyManager, trustManager, new SecureRandom());
      return sslContext;
    } catch (final KeyManagementException e) {
      throw new SslContextFactoryException(e);
    }
  }
}
