package net.quaritor.mobicontrol.device;

import android.os.FileObserver;

import java.io.File;

/**
 * Watches a folder with Android's {@link FileObserver} and runs the action when the file of the given name is
 * created in it or moved into it. A folder that does not exist is not watched.
 */
public class AndroidFileCreatedOrMovedToWatcherFactory implements FileCreatedOrMovedToWatcherFactory {

    @Override
    public FileCreatedOrMovedToWatcher get(final String watchedFolder, final String filenameToWatchFor, final Runnable action) {
        final FileObserver observer = new FileObserver(new File(watchedFolder), FileObserver.CREATE | FileObserver.MOVED_TO) {
            @Override
            public void onEvent(final int event, final String path) {
                if (filenameToWatchFor.equals(path)) {
                    action.run();
                }
            }
        };
        return new FileCreatedOrMovedToWatcher() {
            @Override
            public void startWatching() {
                if (new File(watchedFolder).isDirectory()) {
                    observer.startWatching();
                }
            }

            @Override
            public void stopWatching() {
                observer.stopWatching();
            }
        };
    }
}
