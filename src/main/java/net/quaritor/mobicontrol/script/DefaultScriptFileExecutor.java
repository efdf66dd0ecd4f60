/*
 * Resolves a script path, reads the file into a string and passes it to ScriptExecutor with
 * options that name the source and the result handler. The synchronous path returns the executor's
 * ScriptResult. The async paths pass the handler along, and a read failure is reported to that
 * handler at once, on the calling thread. The on-reboot hooks only check and log: preprocessing
 * returns the resolved path of an existing file, and postprocessing writes a debug line.
 */
package net.quaritor.mobicontrol.script;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.quaritor.mobicontrol.environment.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs script files through the script executor. A path that is not absolute is taken in the
 * agent's script folder. The file's name is the source name, so a ".js" file runs as JavaScript.
 * A file that cannot be read fails without running.
 */
public class DefaultScriptFileExecutor implements ScriptFileExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultScriptFileExecutor.class);

    private final ScriptExecutor scriptExecutor;
    private final Environment environment;

    @Inject
    public DefaultScriptFileExecutor(final ScriptExecutor scriptExecutor, final Environment environment) {
        this.scriptExecutor = scriptExecutor;
        this.environment = environment;
    }

    @Override
    public ScriptResult executeFromScriptFolder(final String scriptPath) {
        final File scriptFile = toScriptFile(scriptPath);
        final Optional<String> script = read(scriptFile);
        if (!script.isPresent()) {
            return ScriptResult.FAILED;
        }
        return scriptExecutor.execute(script.get(), optionsFor(scriptFile, NoopScriptResultHandler.INSTANCE));
    }

    @Override
    public void executeAsyncFromScriptFolder(final String scriptPath) {
        executeAsyncFromScriptFolder(scriptPath, NoopScriptResultHandler.INSTANCE);
    }

    @Override
    public void executeAsyncFromScriptFolder(final String scriptPath, final ScriptResultHandler resultHandler) {
        executeAsync(toScriptFile(scriptPath), resultHandler);
    }

    @Override
    public void executeAsync(final File scriptFile) {
        executeAsync(scriptFile, NoopScriptResultHandler.INSTANCE);
    }

    @Override
    public void onRebootScriptPostprocessing(final String scriptFilePath) {
        LOGGER.debug("On-reboot script {} started", scriptFilePath);
    }

    /**
     * The on-reboot script runs only if its file is there to read.
     */
    @Override
    public Optional<String> onRebootScriptPreprocessing(final String scriptFilePath) {
        final File scriptFile = toScriptFile(scriptFilePath);
        // isFile is false for a folder as well as for a missing path. Only the resolved path is
        // returned, not the file's contents.
        if (!scriptFile.isFile()) {
            LOGGER.error("On-reboot script {} not found", scriptFile);
            return Optional.absent();
        }
        return Optional.of(scriptFile.getPath());
    }

    private void executeAsync(final File scriptFile, final ScriptResultHandler resultHandler) {
        final Optional<String> script = read(scriptFile);
        if (script.isPresent()) {
            scriptExecutor.executeAsync(script.get(), optionsFor(scriptFile, resultHandler));
        } else {
            // The handler receives FAILED here before this method returns, so it must cope with
            // being called on the caller's thread.
            resultHandler.onScriptFinished(ScriptResult.FAILED);
        }
    }

    private File toScriptFile(final String scriptPath) {
        final File file = new File(scriptPath);
        // For example, run.js becomes run.js inside the script folder, while /data/x/run.js is
        // used as it is.
        return file.isAbsolute() ? file : new File(environment.getScriptFolder(), scriptPath);
    }

    private static Optional<String> read(final File scriptFile) {
        try {
            // The whole file is read into memory and decoded as UTF-8. Malformed byte sequences
            // become replacement characters rather than errors, so only I/O errors, such as a
            // missing file, lead to absent.
            return Optional.of(new String(Files.readAllBytes(scriptFile.toPath()), StandardCharsets.UTF_8));
        } catch (final IOException e) {
            LOGGER.error("Cannot read script file {}", scriptFile, e);
            return Optional.absent();
        }
    }

    private static ScriptExecutionOptions optionsFor(final File scriptFile, final ScriptResultHandler resultHandler) {
        // Only the last part of the name is kept, so /a/b/run.js and /c/run.js both get the source
        // name run.js.
        return new ScriptExecutionOptions.Builder()
                .withSourceName(scriptFile.getName())
                .withScriptResultHandler(resultHandler)
                .build();
    }
}
