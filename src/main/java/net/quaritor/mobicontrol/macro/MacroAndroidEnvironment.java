/*
 * Resolves a file path in three steps: the base AndroidEnvironment resolves it, the injected
 * folder macro items are expanded, and the result is normalized to a Unix-style path. The folder
 * items are indexed once, at construction, into an immutable map keyed by lower-cased identifier.
 * Both getRealPath and getMapping read that map. getMapping reports the base mapping plus each
 * folder macro's value, computed anew on every call.
 */
package net.quaritor.mobicontrol.macro;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import net.quaritor.mobicontrol.environment.AndroidEnvironment;
import net.quaritor.mobicontrol.environment.DirectoryPathRetriever;
import net.quaritor.mobicontrol.util.ApplicationInfoAccessor;
import net.quaritor.mobicontrol.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class understands system folder macros but does not know anything about
 * MC-defined properties
 */
public class MacroAndroidEnvironment extends AndroidEnvironment {
    private static final Logger LOGGER = LoggerFactory.getLogger(MacroAndroidEnvironment.class);

    private final ImmutableMap<String, MacroItem> folderItemsMacroIdentifierMap;

    @Inject
    public MacroAndroidEnvironment(final DirectoryPathRetriever directoryPathRetriever, @FolderMacroItems final Set<MacroItem> macroItems, final ApplicationInfoAccessor appInfoAccessor) {
        super(directoryPathRetriever, appInfoAccessor);

        // ImmutableMap.Builder.build rejects duplicate keys. Two folder items whose identifiers
        // differ only in case therefore make construction fail.
        folderItemsMacroIdentifierMap = MacroUtils.initMacroIdentifierMap(macroItems);
    }

    private String processFolderMacros(final String input) {
        return MacroUtils.processMacro(input, folderItemsMacroIdentifierMap);
    }

    @Override
    public String getRealPath(final String filePath) {
        // Macros are expanded after the base resolution, so the text they insert is also
        // normalized by the next step.
        String processedFilePath = processFolderMacros(super.getRealPath(filePath));
        processedFilePath = FileUtils.makeProperUnixPath(processedFilePath);
        LOGGER.debug("{} => {}", filePath, processedFilePath);
        return processedFilePath;
    }

    @Override
    public Map<String, String> getMapping() {
        // start with the mapping of super.getMapping()
        final Map<String, String> r = new ConcurrentHashMap<>(super.getMapping());

        // now adding the folder macros
        for (final MacroItem i : folderItemsMacroIdentifierMap.values()) {
            final String value = i.getValue();
            // ConcurrentHashMap rejects null values, so a macro without a value is left out
            // instead of added.
            if (value != null) {
                // Keyed by the macro text, for example "%model%". An entry with the same key from
                // the base mapping is overwritten.
                r.put(i.getMacro(), value);
            }
        }
        return Collections.unmodifiableMap(r);
    }

}
