/*
 * Routes each script to the JavaScript executor or to the legacy executor, for both sync and async
 * calls. isJavaScriptScript treats a script as JavaScript when the source name ends in ".js" or
 * the text opens with a "#!/usr/bin/env js" line. The check runs after a leading "insideagent "
 * prefix is removed. The legacy executor is requested from its provider on each call.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chooses the matching executor.
 */
public class DefaultScriptExecutor extends BaseScriptExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultScriptExecutor.class);

    private static final String JS_FILE_NAME_SUFFIX = ".js";
    /**
     * \A pins the match to the very start of the text, and \s*\n requires that only whitespace
     * follow the shebang before a newline.
     */
    private static final Pattern JS_FILE_PATTERN = Pattern.compile("\\A^#!/usr/bin/env js\\s*\\n");

    private final Provider<LegacyScriptExecutor> legacyExecutorProvider;
    private final JavaScriptExecutor jsExecutor;

    @Inject
    public DefaultScriptExecutor(
            Provider<LegacyScriptExecutor> legacyExecutorProvider,
            JavaScriptExecutor jsExecutor) {
        this.legacyExecutorProvider = legacyExecutorProvider;
        this.jsExecutor = jsExecutor;
    }

    @Override
    public void executeAsync(String scriptText, ScriptExecutionOptions options) {
        if (isJavaScriptScript(scriptText, options.getSourceName())) {
            LOGGER.debug("javascript");
            jsExecutor.executeAsync(scriptText, options);
        } else {
            LOGGER.debug("legacy");
            // Whether get() returns a fresh instance or a shared one depends on the provider's
            // binding.
            legacyExecutorProvider.get().executeAsync(scriptText, options);
        }
    }

    @Override
    public ScriptResult execute(String scriptText, ScriptExecutionOptions options) {
        if (isJavaScriptScript(scriptText, options.getSourceName())) {
            return jsExecutor.execute(scriptText, options);
        } else {
            return legacyExecutorProvider.get().execute(scriptText, options);
        }
    }

    public static boolean isJavaScriptScript(final String scriptText, final String sourceName) {
        String trimmedScriptText = scriptText;

        if (scriptText.startsWith(INSIDE_AGENT_PREFIX)) {
            // if the script is marked for execution within the agent, strip the prefix so as not
            // to mislead the shebang detector
            LOGGER.debug("Trim only {} prefix from first line for javascript detection", INSIDE_AGENT_PREFIX);
            trimmedScriptText = scriptText.substring(INSIDE_AGENT_PREFIX.length());
        }
        // Example: "insideagent #!/usr/bin/env js\nrun()" with source "a.txt" counts as
        // JavaScript, because the prefix is removed before the pattern check.
        final boolean isJavaScriptScript = sourceName.endsWith(JS_FILE_NAME_SUFFIX)
                || JS_FILE_PATTERN.matcher(trimmedScriptText).find();
        return isJavaScriptScript;
    }
}
