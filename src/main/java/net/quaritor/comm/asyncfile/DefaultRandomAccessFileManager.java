/*
 * Writes blocks at given offsets into one read-write RandomAccessFile, syncs it to disk and closes
 * it. createRandomAccessFile must run first, because writeFileBlock and sync use the file field
 * directly; only createRandomAccessFile reads its name argument.
 */
package net.quaritor.comm.asyncfile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes chunks of file.
 */

public class DefaultRandomAccessFileManager implements RandomAccessFileManager {

    private static final String READ_WRITE_MODE = "rw";
    
    private RandomAccessFile randomAccessFile;

    @Override
    public void createRandomAccessFile(final String tmpFileName) throws FileNotFoundException {
        // Only the first call opens a file; later calls, even with another name, keep it.
        if (randomAccessFile == null) {
            randomAccessFile = new RandomAccessFile(tmpFileName, READ_WRITE_MODE);
        }
    }

    @Override
    public void writeFileBlock(final String tmpFileName, final long offset, final byte[] buffer, final int srcOffset, final int size) throws IOException {
        randomAccessFile.seek(offset);
        randomAccessFile.write(buffer, srcOffset, size);
    }

    @Override
    public void sync(final String tmpFileName) throws IOException {
        randomAccessFile.getFD().sync();
    }

    @Override
    public void close(final String tmpFileName) throws IOException {
        if (randomAccessFile != null) {
            randomAccessFile.close();
        }
    }
}
