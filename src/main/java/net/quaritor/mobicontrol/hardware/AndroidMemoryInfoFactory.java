package net.quaritor.mobicontrol.hardware;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.google.inject.Inject;

import java.io.File;

/**
 * Storage sizes from {@link StatFs} over the system, data (internal storage) and external storage directories; RAM from
 * {@link ActivityManager}; SD card from the first removable external files directory (0 when there is none).
 */
public class AndroidMemoryInfoFactory implements MemoryInfoFactory {
    private final Context context;

    @Inject
    public AndroidMemoryInfoFactory(final Context context) {
        this.context = context;
    }

    @Override
    public MemoryInfo get() {
        final long[] system = sizes(Environment.getRootDirectory());
        final long[] data = sizes(Environment.getDataDirectory());
        final long[] external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? sizes(Environment.getExternalStorageDirectory()) : new long[]{0, 0};
        final long[] sd = sizes(findRemovableStorage());

        final ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            activityManager.getMemoryInfo(memory);
        }
        return new MemoryInfo(system[0], system[1], data[0], data[1], external[0], external[1],
                memory.totalMem, memory.availMem, sd[1], sd[0]);
    }

    private File findRemovableStorage() {
        final File[] dirs = context.getExternalFilesDirs(null);
        for (final File dir : dirs) {
            if (dir != null && Environment.isExternalStorageRemovable(dir)
                    && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                return dir;
            }
        }
        return null;
    }

    /**
     * Total and free bytes of the file system holding the path; zeros when it can't be read.
     */
    private static long[] sizes(final File path) {
        if (path == null) {
            return new long[]{0, 0};
        }
        try {
            final StatFs statFs = new StatFs(path.getPath());
            return new long[]{statFs.getTotalBytes(), statFs.getAvailableBytes()};
        } catch (IllegalArgumentException e) {
            return new long[]{0, 0};
        }
    }
}
