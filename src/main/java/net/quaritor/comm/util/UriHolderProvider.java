package net.quaritor.comm.util;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides access to {@link UriHolder} implementations.
 */
public interface UriHolderProvider {

    /**
     * Creates a {@link UriHolder} from URL.
     *
     * @param url - url string
     * @return - created holder
     */
    @Nonnull
    UriHolder fromUrl(@Nullable String url);
}
