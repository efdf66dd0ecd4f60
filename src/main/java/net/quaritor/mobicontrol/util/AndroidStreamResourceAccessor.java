/*
 * Reads files packaged in the app's assets through the injected Context's AssetManager; each call
 * opens a new stream that the caller must close.
 */
package net.quaritor.mobicontrol.util;

import android.content.Context;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the agent's packaged assets; a missing asset throws {@link java.io.FileNotFoundException}.
 */
public class AndroidStreamResourceAccessor implements StreamResourceAccessor {
    private final Context context;

    @Inject
    public AndroidStreamResourceAccessor(final Context context) {
        this.context = context;
    }

    @Override
    public InputStream getStreamFromNamedAsset(final String name) throws IOException {
        return context.getAssets().open(name);
    }
}
