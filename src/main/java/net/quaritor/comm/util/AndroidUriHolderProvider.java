/*
 * Wraps Android's Uri behind UriHolder, with each getter delegating to the parsed Uri on call.
 */
package net.quaritor.comm.util;

import android.net.Uri;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Parses URLs with Android's {@link Uri}; a null URL reads as an empty one.
 */
public class AndroidUriHolderProvider implements UriHolderProvider {

    @Nonnull
    @Override
    public UriHolder fromUrl(@Nullable final String url) {
        // Uri.parse rejects null, so null becomes the empty string; for it, getScheme and getHost
        // both return null.
        final Uri uri = Uri.parse(url == null ? "" : url);
        return new UriHolder() {
            @Nullable
            @Override
            public String getScheme() {
                return uri.getScheme();
            }

            @Nullable
            @Override
            public String getHost() {
                return uri.getHost();
            }

            @Override
            public String getSchemeSpecificPart() {
                return uri.getSchemeSpecificPart();
            }

            @Override
            public String toString() {
                return uri.toString();
            }
        };
    }
}
