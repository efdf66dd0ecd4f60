/*
 * Turns custom data configurations into values by picking a reader for each configuration's scheme
 * from the injected scheme-to-reader map. readFromUri handles one name and URI. readAll and
 * readAllWithoutReportingErrors take every stored configuration, group the configurations by file
 * path, skip files that do not exist and read the rest file by file into shared result holders.
 * Failures are always logged. readFromUri and readAll also send each failure through the message
 * bus as its own asynchronous DEVICE_ERROR message at WARN level.
 */
package net.quaritor.mobicontrol.customdata;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.quaritor.comm.McEvent;
import net.quaritor.mobicontrol.ds.message.DsMessageMaker;
import net.quaritor.mobicontrol.ds.message.LogLevel;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads custom data values described by <code>CustomDataConfig</code> using the reader registered for its scheme,
 * and reports read failures.
 */
public class DefaultCustomDataManager implements CustomDataManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultCustomDataManager.class);
    /**
     * Keyed by the string from CustomDataConfig.getScheme(). A scheme with no entry here makes
     * every read of that configuration fail with an "Unsupported custom data scheme" error.
     */
    private final Map<String, CustomDataReader> readers;
    private final CustomDataStorage customDataStorage;
    private final DsMessageMaker dsMessageMaker;
    private final MessageBus messageBus;

    @Inject
    public DefaultCustomDataManager(final Map<String, CustomDataReader> readers,
                                    final CustomDataStorage customDataStorage,
                                    final DsMessageMaker dsMessageMaker,
                                    final MessageBus messageBus) {
        this.readers = readers;
        this.customDataStorage = customDataStorage;
        this.dsMessageMaker = dsMessageMaker;
        this.messageBus = messageBus;
    }

    @Override
    public CustomData readFromUri(final String name, final String uri) {
        try {
            // Parsing and reading share one catch, so a bad URI and a failing reader both end in
            // the same logged and reported fallback rather than an exception to the caller.
            final CustomDataConfig config = CustomDataConfigParser.parse(name, uri);
            return lookupReader(config.getScheme()).read(config);
        } catch (CustomDataException e) {
            LOGGER.error("Failed to read custom data value from Uri!", e);
            reportFailure(e.getMessage());
            // The fallback keeps the name and holds an empty value.
            return new DefaultCustomData(name, "");
        }
    }

    /**
     * Read all custom data values from registered path. If file does not exist, no data returned from that file.
     *
     * @return collections of custom data values.
     */
    @Override
    public List<CustomData> readAll() {
        // Errors are reported only after every file has been processed, one bus message per
        // collected error. For example, two missing files produce two separate messages.
        final CustomDataProcessingResults results = readAllCustomDataConfigs();
        reportFailures(results.errors);
        return results.successes;
    }

    /**
     * Read all custom data values from registered path without reporting errors. If file does not exist, no data returned from that file.
     *
     * @return collections of custom data values.
     */
    @Override
    public List<CustomData> readAllWithoutReportingErrors() {
        // Same traversal as readAll: errors still reach the log, but the collected messages are
        // dropped instead of being sent.
        return readAllCustomDataConfigs().successes;
    }

    private CustomData readCustomData(final CustomDataConfig customDataConfig) throws CustomDataException {
        return lookupReader(customDataConfig.getScheme()).read(customDataConfig);
    }

    private CustomDataReader lookupReader(final String scheme) throws CustomDataException {
        if (!readers.containsKey(scheme)) {
            throw new CustomDataException("Unsupported custom data scheme " + scheme);
        }
        return readers.get(scheme);
    }

    private void reportFailures(final Iterable<String> errorMessages) {
        for (final String error : errorMessages) {
            reportFailure(error);
        }
    }

    private void reportFailure(final String errorMessage) {
        // Only the message text is sent, with no exception detail, and the bus call does not wait
        // for delivery.
        messageBus.sendMessageAsync(dsMessageMaker.make(errorMessage, McEvent.DEVICE_ERROR, LogLevel.WARN));
    }

    private CustomDataProcessingResults readAllCustomDataConfigs() {
        final CustomDataProcessingResults results = new CustomDataProcessingResults();

        // ArrayListMultimap keeps each file's configurations in the order storage returned them.
        // Its keys sit in a HashMap, so the order in which files are visited is unspecified.
        final Multimap<String, CustomDataConfig> customDataByFile = getCustomDataByFile();
        for (final String fileName : customDataByFile.keySet()) {
            // A missing file yields no values, only an error message.
            if (FileUtils.isExists(fileName)) {
                results.merge(readAllCustomDataConfigForSingleFile(fileName, customDataByFile.get(fileName)));
            } else {
                final String errorMessage = String.format("Unable to read file at specified path: %s", fileName);
                LOGGER.error(errorMessage);
                results.errors.add(errorMessage);
            }
        }
        return results;
    }

    private CustomDataProcessingResults readAllCustomDataConfigForSingleFile(final String path, final Collection<CustomDataConfig> configs) {
        final CustomDataProcessingResults results = new CustomDataProcessingResults();
        final List<String> failedConfigErrors = new ArrayList<>();
        for (final CustomDataConfig customDataConfig : configs) {
            try {
                results.successes.add(readCustomData(customDataConfig));
            } catch (final CustomDataException e) {
                LOGGER.error("Failed to read custom data value!", e);
                failedConfigErrors.add(e.getMessage());
            }
        }

        // When every configuration of a file failed, one summary for the path replaces the
        // per-configuration messages; otherwise each failure keeps its own message. For example,
        // three configurations with three failures report one "Failed to fetch anything" line,
        // while one failure out of three reports only that reader's message alongside two
        // successes.
        if (failedConfigErrors.size() == configs.size()) {
            final String errorMessage = String.format("Failed to fetch anything from: %s", path);
            LOGGER.error(errorMessage);
            results.errors.add(errorMessage);
        } else {
            results.errors.addAll(failedConfigErrors);
        }
        return results;
    }

    /**
     * Grouping by getPath() means a file holding several values is checked for existence once and
     * summarized as a unit.
     */
    private Multimap<String, CustomDataConfig> getCustomDataByFile() {
        final Multimap<String, CustomDataConfig> results = ArrayListMultimap.create();
        for (final CustomDataConfig customDataConfig : customDataStorage.readAll()) {
            results.put(customDataConfig.getPath(), customDataConfig);
        }
        return results;
    }

    /**
     * Wrapper class for merging custom data processing results, for example so that all success values may be reported
     * even if some were errors.
     */
    private static class CustomDataProcessingResults {
        /**
         * The outer class reads and fills these lists directly. merge appends another holder's
         * entries, so successes from earlier files are kept when later files fail.
         */
        List<CustomData> successes = new ArrayList<>();
        List<String> errors = new ArrayList<>();

        public void merge(final CustomDataProcessingResults otherResults) {
            successes.addAll(otherResults.successes);
            errors.addAll(otherResults.errors);
        }
    }
}
