package net.quaritor.mobicontrol.environment;

import java.io.File;
import java.io.IOException;

import net.quaritor.mobicontrol.util.FileRight;

/**
 * Grant methods report failure as false. Only grantPermissionForApkInstall signals failure by
 * throwing IOException.
 */
public interface FilePermissionsManager {
    boolean grantOwnership(String path, int uid, int gid);

    boolean grantOwnership(File file, String ownership);

    boolean grantPermissions(File file, int permissions);

    boolean grantPermissions(File file, FileRight right);

    /**
     * Call this method after file or folder has been created.
     *
     * @param filePath path to newly created file or folder
     * @throws IOException in case of any error
     */
    void grantPermissionForApkInstall(String filePath) throws IOException;
}
