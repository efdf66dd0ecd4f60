package net.quaritor.mobicontrol.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Interface to provide file methods and related functionality.
 */
public interface FileUtilityProvider {
    /**
     * Read and return file content as a Reader object reference.
     *
     * @param filePath - file path to read
     * @return File content in a Reader object
     */
    public Reader readFile(String filePath) throws FileNotFoundException;

    /**
     * Copy file content to output stream.
     *
     * @param filePath - file path
     * @param output - Output stream to copy file content
     * @throws IOException - IO exception if any
     */
    public void copyToStream(File filePath, OutputStream output) throws IOException;
}
