/*
 * Chooses and builds a ResourceManager for a URI by its scheme. fromString parses the text,
 * fromUri maps the scheme through ProtocolType, and HTTP or HTTPS go through fromHttpUri while FTP
 * gets an FtpResourceManager. Every manager gets the free-space checker and network info. HTTP
 * managers also get the settings storage and a TLS socket factory whose trust manager is made for
 * the URI's host. A scheme that ProtocolType does not map, or maps to an unhandled type, yields a
 * NoopResourceManager.
 */
package net.quaritor.mobicontrol.resource;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.X509TrustManager;

import net.quaritor.mobicontrol.hardware.FreeSpaceChecker;
import net.quaritor.mobicontrol.network.NetworkInfo;
import net.quaritor.mobicontrol.security.TLSSocketFactory;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.ssl.TrustManagerStrategy;
import net.quaritor.tls.TrustManagerProvider;

/**
 * Produces ResourceManager based on supplied URI. URIs of different types require different ResourceManager implementations.
 */
public class ResourceManagerProcessor {

  private final TrustManagerProvider tlsTrustManagerProvider;
  private final FreeSpaceChecker freeSpaceChecker;
  private final NetworkInfo networkInfo;
  private final SettingsStorage storage;

  @Inject
  public ResourceManagerProcessor(final TrustManagerProvider tlsTrustManagerProvider,
                                  final FreeSpaceChecker freeSpaceChecker,
                                  final NetworkInfo networkInfo,
                                  final SettingsStorage storage) {
    this.tlsTrustManagerProvider = tlsTrustManagerProvider;
    this.freeSpaceChecker = freeSpaceChecker;
    this.networkInfo = networkInfo;
    this.storage = storage;
  }

  /**
   * Build and return a resource manager for the URL string given.
   *
   * @param url the URL string to create a manager for.
   * @return the resource manager capable of retrieving the given URL.
   * @throws java.net.URISyntaxException if the URL string is invalid.
   */
  public ResourceManager fromString(final String url) throws URISyntaxException {
    // URI parsing throws URISyntaxException on malformed text before any manager is built; a valid
    // URI goes on to fromUri with both FTP flags false.
    return fromUri(new URI(url));
  }

  public ResourceManager fromUri(final URI uri, final boolean isPermissive, final boolean isActiveModeOn) {
    // Default result, kept when the scheme is absent from ProtocolType or reaches the default
    // branch.
    ResourceManager resourceManager = new NoopResourceManager(uri, freeSpaceChecker, networkInfo);
    Optional<ProtocolType> resourceType = ProtocolType.forName(uri.getScheme());
    if (resourceType.isPresent()) {
      switch (resourceType.get()) {
      case HTTP:
      case HTTPS:
        // HTTP and HTTPS share one branch that passes permissive as false and no extra headers, so
        // isPermissive and isActiveModeOn reach only the FTP manager.
        resourceManager = fromHttpUri(uri, false, Collections.<AbstractMap.SimpleImmutableEntry<String, String>>emptyList());
        break;

      case FTP:
        resourceManager = new FtpResourceManager(uri, freeSpaceChecker, networkInfo, isPermissive, isActiveModeOn);
        break;
      default:
        break;
      }
    }
    return resourceManager;
  }

  public ResourceManager fromUri(final URI uri) {
    return fromUri(uri, false, false);
  }

  public HttpResourceManager fromHttpUri(final URI uri, final boolean permissive, final List<AbstractMap.SimpleImmutableEntry<String, String>> headers) {
    final TLSSocketFactory factory = createTLSSocketFactory(uri, permissive);
    return new HttpResourceManager(uri, freeSpaceChecker, networkInfo, factory, storage, headers);
  }

  /**
   * Same socket-factory setup as fromHttpUri, but it returns the download-resume variant; the
   * headers list is handed on as given.
   */
  public HttpResourceManager fromHttpUriWithResume(final URI uri, final boolean permissive, final List<AbstractMap.SimpleImmutableEntry<String, String>> headers) {
    final TLSSocketFactory factory = createTLSSocketFactory(uri, permissive);
    return new HttpResourceManagerWithDownloadResume(uri, freeSpaceChecker, networkInfo, factory, storage, headers);
  }

  private TLSSocketFactory createTLSSocketFactory(final URI uri, final boolean permissive) {
    final String host = uri.getHost();
    // permissive true selects PERMISSIVE_WITH_NOTIFY_MESSAGE and false selects APP_CATALOG; the
    // provider then builds a trust manager for this host and strategy, so each factory is bound to
    // one host.
    final TrustManagerStrategy trustManagerStrategy = permissive ? TrustManagerStrategy.PERMISSIVE_WITH_NOTIFY_MESSAGE : TrustManagerStrategy.APP_CATALOG;
    final X509TrustManager trustManager = tlsTrustManagerProvider.create(host, trustManagerStrategy);
    return new TLSSocketFactory(trustManager);
  }

}
