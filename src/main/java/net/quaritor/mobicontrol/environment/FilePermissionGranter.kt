package net.quaritor.mobicontrol.environment

/**
 * The negative permission and uid values are sentinels meaning keep or reset, not literal modes;
 * check the returned code for failure.
 */
interface FilePermissionGranter {

    /**
     * Grant permissions [rw-r-xr-x] for a specified file.
     *
     * @param path file path
     * @param permissions -1, to keep the current permissions, -2 to reset them to "rwxr-xr-x", or standard chmod.
     * @param uid user id of the file or directory. -1 to leave unchanged.
     * @param gid group id of the file or directory.
     * @return -1 if there was a failure, or 0 if it was successful
     */
    fun grant(path: String, permissions: Int, uid: Int, gid: Int): Int
}
