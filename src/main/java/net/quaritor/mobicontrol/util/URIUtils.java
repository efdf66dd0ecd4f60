package net.quaritor.mobicontrol.util;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Helpers for building URIs.
 */
public final class URIUtils {

    private URIUtils() {
    }

    /**
     * The same URI (scheme, user info, host, port, query, fragment) with its path replaced.
     */
    public static URI fromURIAndPath(final URI uri, final String path) throws URISyntaxException {
        return new URI(uri.getScheme(), uri.getUserInfo(), uri.getHost(), uri.getPort(), path,
                uri.getQuery(), uri.getFragment());
    }
}
