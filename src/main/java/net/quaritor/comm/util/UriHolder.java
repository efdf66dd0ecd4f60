package net.quaritor.comm.util;

import javax.annotation.Nullable;

/**
 * Abstraction of a URI.
 */
public interface UriHolder {

    /**
     * Gets the scheme of this URI.
     *
     * @return The scheme component of this URI, or {@code null} if
     *         the scheme is undefined
     */
    @Nullable
    String getScheme();

    /**
     * Gets the host for this URI.
     *
     * @return The host for this URI, if defined
     */
    @Nullable
    String getHost();

    /**
     * Gets a String representation of the scheme specific part.
     *
     * @return The scheme specific part for this URI
     */
    String getSchemeSpecificPart();

    @Override
    String toString();
}
