/*
 * Writes to or deletes from sectioned settings storage based on how many positional arguments a
 * script line supplies: section, key and value. execute reads each argument through
 * getArgumentValue, picks the operation with getCommandType and applies it. On success it
 * broadcasts an async change message and, for a few section names, an extra silent notification.
 * Both helpers rely on ARGUMENT_INDEX_MAP, filled in a static block, to turn an argument type into
 * an array position.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import java.util.Arrays;
import java.util.EnumMap;

import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.reporting.DeleteSectionFeatureReportCleaner;
import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WriteProfStringCommand implements ScriptCommand {
    public static final String NAME = "writeprivateprofstring";

    private static final Logger LOGGER = LoggerFactory.getLogger(WriteProfStringCommand.class);

    private static final int SECTION_NAME_INDEX = 0;
    private static final int KEY_NAME_INDEX = 1;
    private static final int VALUE_INDEX = 2;

    private final SettingsStorage storage;
    private final DeleteSectionFeatureReportCleaner deleteSectionFeatureReportCleaner;
    private final MessageBus messageBus;

    /**
     * Maps each argument type to its array index; every ArgumentType value is put in the static
     * block, so lookups never return null.
     */
    private static final EnumMap<ArgumentType, Integer> ARGUMENT_INDEX_MAP = new EnumMap<>(ArgumentType.class);

    @Inject
    WriteProfStringCommand(
            SettingsStorage storage,
            DeleteSectionFeatureReportCleaner deleteSectionFeatureReportCleaner,
            MessageBus messageBus) {
        this.storage = storage;
        this.deleteSectionFeatureReportCleaner = deleteSectionFeatureReportCleaner;
        this.messageBus = messageBus;
    }

    static {
        // Runs after the map's field initializer above, because static initializers execute in
        // textual order.
        ARGUMENT_INDEX_MAP.put(ArgumentType.SECTION_NAME, SECTION_NAME_INDEX);
        ARGUMENT_INDEX_MAP.put(ArgumentType.KEY_NAME, KEY_NAME_INDEX);
        ARGUMENT_INDEX_MAP.put(ArgumentType.VALUE, VALUE_INDEX);
    }

    enum ArgumentType {
        SECTION_NAME,
        KEY_NAME,
        VALUE
    }

    enum CommandType {
        INVALID,
        SET_VALUE,
        DELETE_SECTION,
        DELETE_KEY
    }

    @Override
    public ScriptResult execute(String[] args) {
        // Absent arguments come back as empty strings, so the later comparisons and
        // value.isEmpty() never see null.
        final String sectionName = getArgumentValue(args, ArgumentType.SECTION_NAME);
        final String keyName = getArgumentValue(args, ArgumentType.KEY_NAME);
        final String value = getArgumentValue(args, ArgumentType.VALUE);

        CommandType commandType = getCommandType(args);
        if (commandType == CommandType.SET_VALUE) {
            storage.setValue(
                    StorageKey.forSectionAndKey(sectionName, keyName),
                    StorageValue.fromString(value));
        } else if (commandType == CommandType.DELETE_KEY) {
            storage.deleteKey(
                    StorageKey.forSectionAndKey(sectionName, keyName));
        } else if (commandType == CommandType.DELETE_SECTION) {
            LOGGER.debug("Deleting section {}", sectionName);
            storage.deleteSection(sectionName);
            // Besides removing the stored section, pending feature reports tied to that section
            // are cleared.
            deleteSectionFeatureReportCleaner.cleanPendingFeaturesForSection(sectionName);
        } else {
            LOGGER.error("privateProcessWriteProfileString failed. params= {}", Arrays.toString(args));
            return ScriptResult.FAILED;
        }

        // Sent after every successful write or delete, before the section-specific notifications
        // below.
        messageBus.sendMessageAsync("net.quaritor.mobicontrol.script.command.WriteProfStringCommand");

        // Section names match case-insensitively. Kiosk triggers only when the key is Enabled and
        // a non-empty value is set, so deleting that key, where value is empty, sends nothing
        // extra.
        if("CustomAttr".equalsIgnoreCase(sectionName)) {
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.customattr.UPDATE");
        } else if ("SharedDevice".equalsIgnoreCase(sectionName)) {
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.multiuser.configuration_written");
        }
        else if ("Kiosk".equalsIgnoreCase(sectionName)
                && "Enabled".equalsIgnoreCase(keyName) && !value.isEmpty()) {
            messageBus.sendMessageSilently("net.quaritor.mobicontrol.lockdown.configuration.in.progress");
        }
        return ScriptResult.OK;
    }

    /**
     * Returns the unquoted argument at the type's index, or an empty string when the array is null
     * or too short.
     */
    static String getArgumentValue(String[] args, ArgumentType argumentType) {
        if (!isArgumentAvailable(args, argumentType)) {
            return "";
        }

        return StringUtils.removeQuotes(args[getIndexForArgument(argumentType)]);
    }

    static int getIndexForArgument(ArgumentType argumentType) {
        return ARGUMENT_INDEX_MAP.get(argumentType);
    }

    /**
     * The highest available position wins: three or more arguments set a value, exactly two delete
     * the key, exactly one deletes the whole section, and none or a null array is INVALID. For
     * example, Kiosk and Enabled alone yield DELETE_KEY.
     */
    static CommandType getCommandType(String[] args) {
        CommandType commandType = CommandType.INVALID;
        if (isArgumentAvailable(args, ArgumentType.VALUE)) {
            commandType = CommandType.SET_VALUE;
        } else if (isArgumentAvailable(args, ArgumentType.KEY_NAME)) {
            commandType = CommandType.DELETE_KEY;
        } else if (isArgumentAvailable(args, ArgumentType.SECTION_NAME)) {
            commandType = CommandType.DELETE_SECTION;
        }
        return commandType;
    }

    /**
     * An argument counts as present when the array is longer than its index, so VALUE at index 2
     * needs a length of three or more.
     */
    private static boolean isArgumentAvailable(String[] args, ArgumentType argumentType) {
        return args != null && args.length > ARGUMENT_INDEX_MAP.get(argumentType);
    }
}
