package net.quaritor.mobicontrol.util;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;

/**
 * Class wraps around {@link BufferedReader}and provides two extra methods called {@link #hasNextLine()} and
 * {@link #getNextLine()}. This class is Similar to the old Scanner class.
 */
public final class BufferedReaderHolder implements Closeable {

    /**
     * Holds one line read ahead; nextLine is only valid while doesNextLineNeedToBeUpdated is
     * false.
     */
    private final BufferedReader bufferedReader;
    private String nextLine;
    /**
     * Starts as true so the first call reads from the reader.
     */
    private boolean doesNextLineNeedToBeUpdated = true;

    private BufferedReaderHolder(final BufferedReader bufferedReader) {
        this.bufferedReader = bufferedReader;
    }

    /**
     * Creates {@link BufferedReaderHolder} instance used to hold given {@link BufferedReader}.
     *
     * @param bufferedReader
     *         {@link BufferedReader} around which this class is wrapping the functionality.
     * @return Instance of this class.
     */
    public static BufferedReaderHolder withBufferedReader(final BufferedReader bufferedReader) {
        return new BufferedReaderHolder(bufferedReader);
    }

    /**
     * Determines if the next line exists without moving ahead. The ahead is removed when {@link #getNextLine()} method
     * is called.
     *
     * @return Returns true if next line exists.
     * @throws IOException
     *         If an I/O error occurs
     */
    public synchronized boolean hasNextLine() throws IOException {
        // Repeated calls read at most one line and consume nothing.
        updateNextLine();
        return nextLine != null;
    }

    /**
     * Gets the line and moves ahead so that the same line won't be returned again.
     *
     * @return The next line
     * @throws IOException
     *         If an I/O error occurs
     */
    public synchronized String getNextLine() throws IOException {
        // Returns null once the reader is exhausted.
        updateNextLine();
        final String next = this.nextLine;
        // Clearing the cache here makes the next call read a fresh line, so no line is returned
        // twice.
        doesNextLineNeedToBeUpdated = true;
        return next;
    }

    /**
     * Updating the next line if required.
     *
     * @throws IOException
     *         If an I/O error occurs
     */
    private void updateNextLine() throws IOException {
        if (doesNextLineNeedToBeUpdated) {
            nextLine = bufferedReader.readLine();
            doesNextLineNeedToBeUpdated = false;
        }
    }

    /**
     * Closes the {@link BufferedReader} held by this {@link BufferedReaderHolder}.
     *
     * @throws IOException
     *         If an I/O error occurs
     */
    @Override
    public synchronized void close() throws IOException {
        bufferedReader.close();
    }
}
