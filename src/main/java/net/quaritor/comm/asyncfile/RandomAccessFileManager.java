/*
 * Declares file access keyed by path name: open, write a byte range at an offset, flush to storage
 * and close, called in that order per transfer.
 */
package net.quaritor.comm.asyncfile;

import java.io.FileNotFoundException;
import java.io.IOException;

public interface RandomAccessFileManager {
    void createRandomAccessFile(String fileName) throws FileNotFoundException;

    void writeFileBlock(String fileName, long offset, byte[] buffer, int start,
                        int numBytes) throws IOException;

    void close(String fileName) throws IOException;

    void sync(String fileName) throws IOException;
}
