package net.quaritor.mobicontrol.hardware;

import android.os.StatFs;

/**
 * Free bytes of the file system holding a path, from {@link StatFs}; 0 when the path can't be read.
 */
public class AndroidFreeSpaceChecker implements FreeSpaceChecker {
    @Override
    public long getStorageFreeByPath(final String path) {
        try {
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
}
