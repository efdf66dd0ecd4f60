/*
 * Disables or restores the logcat chatty filter on the device by running logcat as a child
 * process. Disable reads the current filter with logcat -p, saves it under a settings key, then
 * clears it with logcat -P and an empty value; restore reapplies the saved filter and deletes the
 * key once that works. The saved key is the only state shared by the two paths.
 */
package net.quaritor.mobicontrol.script.command;

import com.google.inject.Inject;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.quaritor.mobicontrol.script.ScriptCommand;
import net.quaritor.mobicontrol.script.ScriptResult;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.settings.StorageValue;
import net.quaritor.mobicontrol.util.IOUtils;
import net.quaritor.mobicontrol.util.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChattyFilterCommand implements ScriptCommand {

    public static final String NAME = "chattyfilter";

    private static final String DISABLE_CHATTY = "disable";
    private static final String RESTORE_CHATTY = "restore";
    private static final String FORCE_FLAG = "--force";

    private static final Logger LOGGER = LoggerFactory.getLogger(ChattyFilterCommand.class);

    private static final StorageKey PREVIOUS_SETTING = StorageKey.forSectionAndKey("ChattyFilterCommand", "Filter");

    private final SettingsStorage storage;

    @Inject
    public ChattyFilterCommand(final SettingsStorage storage) {
        this.storage = storage;
    }

    @Override
    public ScriptResult execute(final String[] args) {
        boolean success = false;
        // Gives the position of the subcommand word: 1 when the first argument is --force, else 0.
        // For example, '--force disable' gives offset 1 and a forced disable, while '--force'
        // alone fails the length check below.
        final int forceFlagArgumentOffset = args.length > 0 && FORCE_FLAG.equals(args[0]) ? 1 : 0;
        if (args.length <= forceFlagArgumentOffset) {
            LOGGER.error("Invalid arguments");
        } else if (DISABLE_CHATTY.equals(args[forceFlagArgumentOffset])) {
            success = saveAndDisableChattyFilter(forceFlagArgumentOffset != 0);
        } else if (RESTORE_CHATTY.equals(args[forceFlagArgumentOffset])) {
            success = restoreChatty();
        } else {
            LOGGER.error("Invalid arguments");
        }

        return success ? ScriptResult.OK : ScriptResult.FAILED;
    }

    private static boolean applyChattyFilter(final String filter) {
        boolean success = false;
        try {
            final Runtime runtime = Runtime.getRuntime();
            // Passing an argument array keeps the empty filter as its own argument, whereas a
            // single command string split on whitespace would drop it.
            final Process process = runtime.exec(new String[]{"logcat", "-P", filter});
            try {
                final String errorMessage = IOUtils.readToString(process.getErrorStream(), "UTF-8");
                // Success is judged only by an empty error stream; the exit code is not checked.
                success = StringUtils.isEmpty(errorMessage);
            } finally {
                process.destroy();
            }
        } catch (InterruptedIOException e) {
            LOGGER.warn("Thread interrupted while setting filter", e);
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            LOGGER.error("Failed to disable chatty", e);
        }
        return success;
    }

    private static String getCurrentChattyFilter() throws IOException {
        final Runtime runtime = Runtime.getRuntime();
        // Trimmed so trailing newlines are not saved as part of the filter.
        final Process process = runtime.exec("logcat -p");
        try {
            return IOUtils.readToString(process.getInputStream(), "UTF-8").trim();
        } finally {
            process.destroy();
        }
    }

    private boolean restoreChatty() {
        final String previousFilter = storage.getValue(PREVIOUS_SETTING).getString().orNull();
        if (previousFilter == null) {
            LOGGER.warn("Previous filter not found");
            return false;
        }
        if (applyChattyFilter(previousFilter)) {
            storage.deleteKey(PREVIOUS_SETTING);
            return true;
        }

        return false;
    }

    private boolean saveAndDisableChattyFilter(final boolean forced) {
        try {
            // Without --force an existing saved value is kept and the call returns false, so
            // repeating disable cannot overwrite the original filter with the already cleared one.
            if (forced || storage.getValue(PREVIOUS_SETTING).isEmpty()) {
                storage.setValue(PREVIOUS_SETTING, StorageValue.fromString(getCurrentChattyFilter()));
                // The filter is saved before clearing, so if the clear fails the value stays
                // stored and the next unforced disable returns false.
                return applyChattyFilter("");
            }

        } catch (InterruptedIOException e) {
            LOGGER.warn("Thread interrupted while getting filter", e);
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            LOGGER.error("IOException thrown", e);
        }
        return false;
    }
}
