/*
 * Creates a watcher for one folder, file name and Runnable action.
 */
package net.quaritor.mobicontrol.device;

public interface FileCreatedOrMovedToWatcherFactory {
    FileCreatedOrMovedToWatcher get(String watchedFolder,
                                    String filenameToWatchFor, Runnable action);
}
