/*
 * Maps an exception to a Win32 error code by testing its type against four exception classes in
 * order; instanceof also matches subclasses, and the first match wins.
 */
package net.quaritor.mobicontrol.util;

import java.io.FileNotFoundException;
import java.io.InterruptedIOException;

/**
 *
 * Maps exceptions to Win32 error codes.
 *
 */
public final class Win32ErrorCodeUtils {

    private Win32ErrorCodeUtils() {
    }

    public static int exceptionToWin32Error(final Exception exception) {
        if (exception != null) {
            if (exception instanceof SecurityException) {
                return 5;
            }
            if (exception instanceof IllegalArgumentException) {
                return 87;
            }
            if (exception instanceof FileNotFoundException) {
                return 2;
            }
            if (exception instanceof InterruptedIOException) {
                return 1223;
            }
        }
        // Null, or any unmatched type such as other IOException subclasses, yields -1.
        return -1;
    }
}
