package net.quaritor.mobicontrol.environment;

import android.system.ErrnoException;
import android.system.Os;

import java.io.File;
import java.io.IOException;

import net.quaritor.mobicontrol.util.FileRight;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Changes modes and owners of the agent's files with the system calls; the agent can only change its own files, and
 * only a privileged process may give a file away.
 */
public class AndroidFilePermissionsManager implements FilePermissionsManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AndroidFilePermissionsManager.class);

    @Override
    public boolean grantOwnership(final String path, final int uid, final int gid) {
        try {
            Os.chown(path, uid, gid);
            return true;
        } catch (ErrnoException e) {
            LOGGER.warn("could not give {} to {}:{}", path, uid, gid, e);
            return false;
        }
    }

    /**
     * @param ownership "uid:gid", or a uid alone to keep the group
     */
    @Override
    public boolean grantOwnership(final File file, final String ownership) {
        final String[] ids = ownership.split(":");
        try {
            return grantOwnership(file.getPath(), Integer.parseInt(ids[0].trim()),
                    ids.length > 1 ? Integer.parseInt(ids[1].trim()) : -1);
        } catch (NumberFormatException e) {
            LOGGER.warn("ownership {} is not uid:gid", ownership);
            return false;
        }
    }

    @Override
    public boolean grantPermissions(final File file, final int permissions) {
        try {
            Os.chmod(file.getPath(), permissions);
            return true;
        } catch (ErrnoException e) {
            LOGGER.warn("could not set mode {} on {}", Integer.toOctalString(permissions), file, e);
            return false;
        }
    }

    @Override
    public boolean grantPermissions(final File file, final FileRight right) {
        return grantPermissions(file, right.getPermission());
    }

    /**
     * The installer reads the APK: it becomes readable by all.
     */
    @Override
    public void grantPermissionForApkInstall(final String filePath) throws IOException {
        final File apk = new File(filePath);
        if (!apk.isFile()) {
            throw new IOException("no file " + filePath);
        }
        if (!apk.setReadable(true, false)) {
            throw new IOException("could not make " + filePath + " readable");
        }
    }
}
