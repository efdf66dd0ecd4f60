package net.quaritor.mobicontrol.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens named assets as streams; the caller owns and must close each returned stream.
 */
public interface StreamResourceAccessor {

    /**
     * Returns an input stream (method caller is responsible to close this stream) of given name.
     * @param name filename
     * @return input stream , throws IOException if file is not found
     * @throws java.io.IOException Exception thrown during stream retrieval
     */
    InputStream getStreamFromNamedAsset(String name) throws IOException;

}
