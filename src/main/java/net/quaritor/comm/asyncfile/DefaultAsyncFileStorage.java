/*
 * Routes incoming file-block messages to one FileSaver per temporary file name. The first block
 * for a name creates the saver and stores it in the map, and later blocks with that name reuse it.
 * Each new saver gets its own file manager, the first message and the shared map itself. clear
 * interrupts every saver and then empties the map, so a later block for a cleared name starts a
 * fresh saver.
 */
package net.quaritor.comm.asyncfile;

import com.google.inject.Inject;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

import net.quaritor.comm.CommFileBlockMsg;
import net.quaritor.comm.CommMessageSender;
import net.quaritor.mobicontrol.contentlibrary.ContentLibraryDownloader;
import net.quaritor.mobicontrol.contentlibrary.ContentLibraryUtils;
import net.quaritor.mobicontrol.environment.Environment;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.strings.StringRetriever;

public class DefaultAsyncFileStorage implements AsyncFileStorage {

    /**
     * Keyed by temporary file name; this same map object is handed to every FileSaver created
     * below.
     */
    private final Map<String, FileSaver> fileSaverMap = new ConcurrentHashMap<String, FileSaver>();

    private final StringRetriever stringRetriever;
    private final Environment environment;
    private final SettingsStorage storage;
    private final EventJournal journal;
    private final MessageBus messageBus;
    private final CommMessageSender commMessageSender;
    private final FileSaverHelper fileSaverHelper;
    private final ContentLibraryDownloader contentLibraryDownloader;
    private final ContentLibraryUtils contentLibraryUtils;

    @Inject
    public DefaultAsyncFileStorage(final StringRetriever stringRetriever, final Environment environment, final SettingsStorage storage,
                            final EventJournal journal, final MessageBus messageBus, final CommMessageSender commMessageSender,
                            final FileSaverHelper fileSaverHelper, final ContentLibraryDownloader contentLibraryDownloader,
                            final ContentLibraryUtils contentLibraryUtils) {
        this.stringRetriever = stringRetriever;
        this.environment = environment;
        this.storage = storage;
        this.journal = journal;
        this.messageBus = messageBus;
        this.commMessageSender = commMessageSender;
        this.fileSaverHelper = fileSaverHelper;
        this.contentLibraryDownloader = contentLibraryDownloader;
        this.contentLibraryUtils = contentLibraryUtils;
    }

    /**
     * Synchronized so that two first blocks for the same name cannot both miss the lookup and
     * create two savers writing one temporary file.
     */
    @Override
    public synchronized void add(final CommFileBlockMsg msg) throws AsyncFileStorageException {
        final String tmpFileName = msg.getTmpFileName();
        FileSaver fs;

        if (fileSaverMap.containsKey(tmpFileName)) {
            fs = fileSaverMap.get(tmpFileName);
        } else {
            // The saver is built from the first block's message, yet that block still goes through
            // addFileChunk below, like every later block.
            fs = new FileSaver(stringRetriever, environment, storage, journal, messageBus, commMessageSender, fileSaverHelper,
                    getRandomAccessFileManager(tmpFileName), fileSaverMap, msg, contentLibraryDownloader, contentLibraryUtils);
            fileSaverMap.put(tmpFileName, fs);
        }
        fs.addFileChunk(msg);
    }

    /**
     * Synchronized with add, so no block can register a new saver while the map is being emptied.
     */
    @Override
    public synchronized void clear() {
        for (FileSaver fileSaver : fileSaverMap.values()) {
            fileSaver.interrupt();
        }
        fileSaverMap.clear();
    }

    /**
     * Ignores the name and returns a new manager on each call; being protected, it can be
     * overridden by a subclass.
     */
    protected RandomAccessFileManager getRandomAccessFileManager(final String tmpFileName) {
        return new DefaultRandomAccessFileManager();
    }
}
